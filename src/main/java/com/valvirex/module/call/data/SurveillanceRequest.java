/*
 * Carries the list of surveillance sources to request, keeping the caller's list as given.
 */
package com.valvirex.module.call.data;

import android.support.annotation.Keep;

import java.util.List;

@Keep
public class SurveillanceRequest {
  public final List<SurveillanceInfo> ipcList;

  public SurveillanceRequest(List<SurveillanceInfo> list) {
    this.ipcList = list;
  }
}
