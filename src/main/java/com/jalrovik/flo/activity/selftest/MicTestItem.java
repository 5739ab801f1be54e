package com.jalrovik.flo.activity.selftest;

import android.view.View;
import android.view.ViewStub;

import com.jalrovik.flo.R;

/**
 * Mic self test item.
 * <p/>
 * <p>Keeps the status icon visible when the result is shown, so override the
 * related method. </p>
 *
 */
public class MicTestItem extends SelfTestItem {

  /**
   * The stub is looked up but never inflated, so the progress view stays hidden.
   */
  public MicTestItem(View parent) {
    super(parent);
    ViewStub detailViewStub = (ViewStub) parent.findViewById(R.id.progressbar);
  }

  @Override
  void onProgress(int process) {

  }

  @Override
  public void showResult(boolean success) {
    super.showResult(success);
    // The status icon is shown again here because another item may have hidden it, as
    // NetworkTestItem.showQuality does.
    statusView.setVisibility(View.VISIBLE);
  }

  @Override
  String getTitle() {
    return context.getString(R.string.mic);
  }

  @Override
  public void reset() {
    super.reset();
  }

  /**
   * 当麦克风不可用时显示的界面
   */
  void showUnavailable() {
    resultView.setTextColor(context.getResources().getColor(R.color.red));
    resultView.setText(context.getString(R.string.mic_unavailable));
    // The status icon is shown explicitly so the failed icon is seen even if it was hidden before.
    statusView.setVisibility(View.VISIBLE);
    statusView.setImageResource(R.drawable.ic_diagnose_failed);
    statusView.clearAnimation();
    resultView.setVisibility(View.VISIBLE);
  }
}
