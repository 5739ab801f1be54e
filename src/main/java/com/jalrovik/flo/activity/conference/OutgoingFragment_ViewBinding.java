/*
 * Attaches OutgoingFragment's name, profile and circle views by id and routes clicks on the hangup
 * view to onClick through a debouncing listener; unbind nulls those fields and removes the
 * listener.
 */
package com.jalrovik.flo.activity.conference;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;

import com.jalrovik.flo.R;

public class OutgoingFragment_ViewBinding implements Unbinder {
  private OutgoingFragment target;

  private View hangupView;

  public OutgoingFragment_ViewBinding(final OutgoingFragment target, View source) {
    this.target = target;

    View view;
    target.mDisplayName = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.displayName, "field 'mDisplayName'", TextView.class);
    target.mProfile = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.profile, "field 'mProfile'", ImageView.class);
    target.mCircle = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.circle, "field 'mCircle'", ImageView.class);
    // The hangup view is kept so unbind can remove its click listener later.
    view = butterknife.internal.Utils.findRequiredView(source, R.id.hangup, "method 'onClick'");
    hangupView = view;
    view.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
      @Override public void doClick(View v) {
        target.onClick();
      }
    });
  }

  @Override
  public void unbind() {
    OutgoingFragment target = this.target;
    // Nulling target makes a second unbind fail with IllegalStateException instead of clearing
    // twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mDisplayName = null;
    target.mProfile = null;
    target.mCircle = null;

    hangupView.setOnClickListener(null);
    hangupView = null;
  }
}
