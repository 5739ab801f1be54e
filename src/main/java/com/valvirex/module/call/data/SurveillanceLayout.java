/*
 * Pairs a surveillance status list with the layout data for its views; both are set once at
 * construction and are not checked for null.
 */
package com.valvirex.module.call.data;

import com.valvirex.module.call.video.layout.LayoutData;

public class SurveillanceLayout {
  /**
   * 远程看护状态列表
   */
  public final SurveillanceStatusList surveillanceStatus;

  /**
   * 远程看护layout视方数据
   */
  public final LayoutData layoutData;

  public SurveillanceLayout(SurveillanceStatusList surveillanceStatus,
                            LayoutData layoutData) {
    this.surveillanceStatus = surveillanceStatus;
    this.layoutData = layoutData;
  }
}
