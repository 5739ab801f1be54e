package com.jalrovik.flo.activity.selftest;

import android.view.View;

import com.jalrovik.flo.R;

/**
 * Camera self test item.
 * <p/>
 * <p>Adds {@link #showDetail(String)} to show the camera name in the title and
 * {@link #showUnavailable()} for a camera that can not be used.</p>
 *
 */
public class CameraTestItem extends SelfTestItem {

  public CameraTestItem(View parent) {
    super(parent);
  }

  @Override
  String getTitle() {
    return context.getString(R.string.camera);
  }

  /**
   * 当摄像头不可用时显示的UI
   */
  void showUnavailable() {
    // Unlike showResult, this never shows the success icon, and the result text names the camera.
    resultView.setTextColor(context.getResources().getColor(R.color.red));
    resultView.setText(context.getString(R.string.camera_unavailable));
    statusView.setImageResource(R.drawable.ic_diagnose_failed);
    statusView.clearAnimation();
    resultView.setVisibility(View.VISIBLE);
  }

  void showDetail(String name) {
    // For example, "Camera ( USB Cam )". Calling updateTitle restores the plain title.
    titleView.setText(String.format("%s ( %s )", this.getTitle(), name));
  }

}
