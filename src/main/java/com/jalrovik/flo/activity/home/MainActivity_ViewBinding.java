/*
 * Connects MainActivity to its layout in the ButterKnife style: the constructor looks up the view
 * pager and two text views into the activity's fields and wires four tab views to the activity's
 * single onClick handler, keeping references to the tabs so unbind can detach them later. unbind
 * may run only once; it clears the activity fields and removes the listeners so the views no
 * longer reach the activity.
 */
package com.jalrovik.flo.activity.home;

import android.view.View;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.jalrovik.flo.R;

public class MainActivity_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind, which is how a second unbind call is detected and rejected.
   */
  private MainActivity target;

  private View tabDialView;

  private View tabMeetingView;

  private View tabContactsView;

  private View tabSettingView;

  public MainActivity_ViewBinding(final MainActivity target, View source) {
    this.target = target;

    View view;
    // Each required lookup fails with the quoted field or method name in its message if the view
    // is absent from source.
    target.mViewPager = Utils.findRequiredViewAsType(source, R.id.viewpager, "field 'mViewPager'", ViewPager.class);
    target.mDeviceNumber = Utils.findRequiredViewAsType(source, R.id.device_number, "field 'mDeviceNumber'", TextView.class);
    target.mLicenseWarning = Utils.findRequiredViewAsType(source, R.id.license_info, "field 'mLicenseWarning'", TextView.class);
    view = Utils.findRequiredView(source, R.id.tab_dial, "method 'onClick'");
    tabDialView = view;
    // Debounced listeners drop rapid repeat clicks, and all four tabs pass the clicked view to the
    // same onClick so it can tell them apart by id.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.tab_meeting, "method 'onClick'");
    tabMeetingView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.tab_contacts, "method 'onClick'");
    tabContactsView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.tab_setting, "method 'onClick'");
    tabSettingView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
  }

  @Override
  public void unbind() {
    MainActivity target = this.target;
    // Guarding here keeps a second call from dereferencing views that were already set to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mViewPager = null;
    target.mDeviceNumber = null;
    target.mLicenseWarning = null;

    tabDialView.setOnClickListener(null);
    tabDialView = null;
    tabMeetingView.setOnClickListener(null);
    tabMeetingView = null;
    tabContactsView.setOnClickListener(null);
    tabContactsView = null;
    tabSettingView.setOnClickListener(null);
    tabSettingView = null;
  }
}
