/*
 * Binds IncomingCallActivity's views from a source view. Three fields are filled from views found
 * by id, and the answer and hang-up views get debounced click listeners that call onClickAnswer
 * and onClickHangup. unbind nulls the target and those fields and removes both listeners. Calling
 * it a second time throws IllegalStateException, because the target is already null.
 */
package com.jalrovik.flo.activity.incomingcall;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.jalrovik.flo.R;

public class IncomingCallActivity_ViewBinding implements Unbinder {
  private IncomingCallActivity target;

  /**
   * Kept so that unbind can detach the click listener.
   */
  private View answerView;

  private View hangupView;

  public IncomingCallActivity_ViewBinding(final IncomingCallActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws, naming the field or method, when no view with that id exists in the
    // source.
    target.mCircleView = Utils.findRequiredView(source, R.id.circle, "field 'mCircleView'");
    target.mProfile = Utils.findRequiredViewAsType(source, R.id.profile, "field 'mProfile'", ImageView.class);
    target.mDisplayName = Utils.findRequiredViewAsType(source, R.id.displayName, "field 'mDisplayName'", TextView.class);
    view = Utils.findRequiredView(source, R.id.answer, "method 'onClickAnswer'");
    answerView = view;
    // The debouncing listener drops clicks that arrive in quick succession before the first is
    // handled.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickAnswer();
      }
    });
    view = Utils.findRequiredView(source, R.id.hangup, "method 'onClickHangup'");
    hangupView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickHangup();
      }
    });
  }

  @Override
  public void unbind() {
    IncomingCallActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mCircleView = null;
    target.mProfile = null;
    target.mDisplayName = null;

    answerView.setOnClickListener(null);
    answerView = null;
    hangupView.setOnClickListener(null);
    hangupView = null;
  }
}
