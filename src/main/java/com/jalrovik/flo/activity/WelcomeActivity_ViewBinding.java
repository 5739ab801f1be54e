/*
 * Connects WelcomeActivity's four view fields to views found in a source view. It wires debounced
 * click listeners on the experience and skip views to experience() and skip(). Both clicked views
 * are kept so that unbind can remove their listeners as well as clear the fields; skip has no
 * field of its own.
 */
package com.jalrovik.flo.activity;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.jalrovik.flo.R;

public class WelcomeActivity_ViewBinding implements Unbinder {

  private WelcomeActivity activity;

  private View experienceView;

  private View skipView;

  public WelcomeActivity_ViewBinding(WelcomeActivity activity, View source) {
    this.activity = activity;
    activity.mDeviceInfo = Utils.findRequiredViewAsType(source, R.id.device_number, "field 'mDeviceInfo'", TextView.class);
    activity.mWelcomeTip = Utils.findRequiredViewAsType(source, R.id.welcome_tip, "field 'mWelcomeTip'", TextView.class);
    activity.mWelcomeDescribe = Utils.findRequiredViewAsType(source, R.id.welcome_desc, "field 'mWelcomeDescribe'", TextView.class);
    View view;
    view = Utils.findRequiredView(source, R.id.experience, "field 'mExperience' and method 'experience'");
    // The experience view is looked up once and serves both as the Button field and as the click
    // target; castView checks that it really is a Button.
    activity.mExperience = Utils.castView(view, R.id.experience, "field 'mExperience'", Button.class);
    experienceView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        activity.experience();
      }
    });
    view = Utils.findRequiredView(source, R.id.skip, "method 'skip'");
    skipView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        activity.skip();
      }
    });
  }

  @Override public void unbind() {
    WelcomeActivity target = this.activity;
    // A second unbind throws, because the first one clears the activity reference. Removing the
    // listeners stops later clicks from reaching the activity.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.activity = null;

    target.mDeviceInfo = null;
    target.mWelcomeTip = null;
    target.mWelcomeDescribe = null;
    target.mExperience = null;

    experienceView.setOnClickListener(null);
    experienceView = null;
    skipView.setOnClickListener(null);
    skipView = null;
  }
}
