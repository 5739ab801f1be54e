/*
 * Binds the quick self test screen's three buttons to activity fields and sends clicks from them
 * and from the back view to one onClick on the activity. The required-view helpers fail at bind
 * time if an id is missing or a view is not a Button. The views are kept so unbind can detach
 * their listeners. unbind works only once, and a second call throws.
 */
package com.jalrovik.flo.activity.selftest;

import android.view.View;
import android.widget.Button;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.jalrovik.flo.R;

public class QuickSelfTestActivity_ViewBinding implements Unbinder {
  private QuickSelfTestActivity target;

  private View skipView;

  private View rediagnoseView;

  private View nextView;

  private View backView;

  public QuickSelfTestActivity_ViewBinding(final QuickSelfTestActivity target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.skip, "field 'mSkipButtton' and method 'onClick'");
    target.mSkipButtton = Utils.castView(view, R.id.skip, "field 'mSkipButtton'", Button.class);
    skipView = view;
    // DebouncingOnClickListener ignores clicks that arrive before the main thread has handled the
    // previous one, so a rapid double tap calls onClick once; the activity tells the buttons apart
    // by the view it receives.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.rediagnose, "field 'mRediagnoseButton' and method 'onClick'");
    target.mRediagnoseButton = Utils.castView(view, R.id.rediagnose, "field 'mRediagnoseButton'", Button.class);
    rediagnoseView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.next, "field 'mNextButton' and method 'onClick'");
    target.mNextButton = Utils.castView(view, R.id.next, "field 'mNextButton'", Button.class);
    nextView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    // The back view is wired only for clicks and never stored on the activity, so unbind clears no
    // field for it.
    view = Utils.findRequiredView(source, R.id.back, "method 'onClick'");
    backView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
  }

  @Override
  public void unbind() {
    QuickSelfTestActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mSkipButtton = null;
    target.mRediagnoseButton = null;
    target.mNextButton = null;

    skipView.setOnClickListener(null);
    skipView = null;
    rediagnoseView.setOnClickListener(null);
    rediagnoseView = null;
    nextView.setOnClickListener(null);
    nextView = null;
    backView.setOnClickListener(null);
    backView = null;
  }
}
