package com.jalrovik.flo.activity.selftest;

import android.content.Context;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalrovik.flo.R;

/**
 * Base class of a self test item
 * <p/>
 * Each cycle of a selftest item involves 3 steps.
 * <ol>
 * <li>start the test of the item, show the loading icon in {@link #showLoading()}</li>
 * <li>show up the result of this test, with result info in {@link #showResult(boolean)}.</li>
 * <li>reset the item, inorder to prepare to start a next cycle, do in {@link #reset()}.</li>
 * </ol>
 *
 * <p>Subclass should provide a name to show in {@link #getTitle()}.</p>.
 * <p>Subclass override the three methods: {@link #showLoading()}, {@link #showResult(boolean)}
 * and {@link #reset()} for extra view processing in different steps, for example {@link MicTestItem}
 * and {@link NetworkTestItem}.</p>
 *
 */
public abstract class SelfTestItem {

  protected Animation loadingAnimation;
  protected TextView titleView;
  protected TextView resultView;
  protected ImageView statusView;
  protected Context context;

  /**
   * The parent must hold views with the ids title, result and status, because the subclass title
   * is set before the constructor returns.
   */
  public SelfTestItem(View parent) {
    context = parent.getContext();
    loadingAnimation = AnimationUtils.loadAnimation(context, R.anim.animator_loading);
    titleView = (TextView) parent.findViewById(R.id.title);
    resultView = (TextView) parent.findViewById(R.id.result);
    statusView = (ImageView) parent.findViewById(R.id.status);

    // This calls the abstract getTitle before any subclass constructor body runs, so getTitle may
    // only use the context and never subclass fields.
    updateTitle();
  }

  public void updateTitle() {
    titleView.setText(getTitle());
  }

  /**
   * return the title of this item.
   *
   * @return the name of this item
   */
  abstract String getTitle();

  /**
   * sub class can override this method to update their process.
   *
   * @param process process of this cycle.
   */
  void onProgress(int process) {

  }

  /**
   * Clear all the displayed info or status.
   */
  public void reset() {
    // The animation is cleared before the image is dropped so the loading spin does not carry over
    // into the next cycle.
    statusView.clearAnimation();
    resultView.setText("");
    statusView.setImageDrawable(null);
  }

  /**
   * Show result of this test with the specified flag. {@code true} means success or {@code false}
   * represent failed.
   *
   * <p>Subclass should call super first then do their extra logic to show status for a different
   * item.</p>.
   *
   * @param success {@code true} for success, {@code false} for failed.
   */
  public void showResult(final boolean success) {
    // The image is swapped before the spin is stopped, so the item never shows a still loading
    // icon in between.
    statusView.setImageResource(success ? R.drawable.ic_diagnose_success : R.drawable.ic_diagnose_failed);
    statusView.clearAnimation();

    resultView.setVisibility(View.VISIBLE);
    resultView.setText(success ? R.string.diagnose_normal : R.string.diagnose_error);
    resultView.setTextColor(context.getResources().getColor(success ? R.color.blue : R.color.red));
  }

  /**
   * Show the loading icon to indicate the item is testing now.
   * <p/>
   * Subclass should call super first then do their extra logic to show the loading state for a different
   * item.
   */
  public void showLoading() {
    // The text and the icon are both set here, so reset must clear both to leave an empty row.
    resultView.setText(context.getString(R.string.diagnosing));
    resultView.setVisibility(View.VISIBLE);
    resultView.setTextColor(context.getResources().getColor(R.color.blue));

    statusView.setImageResource(R.drawable.ic_diagnose_loading);
    // The one Animation instance of this item is reused on every cycle.
    statusView.startAnimation(loadingAnimation);
  }

}
