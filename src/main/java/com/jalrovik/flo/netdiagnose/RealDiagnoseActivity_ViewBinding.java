/*
 * Wires the back view inside the given source view to RealDiagnoseActivity.onBack through a
 * debouncing listener, and undoes that wiring on unbind.
 */
package com.jalrovik.flo.netdiagnose;

import android.view.View;

import butterknife.Unbinder;

import com.jalrovik.flo.R;

public class RealDiagnoseActivity_ViewBinding implements Unbinder {
  private RealDiagnoseActivity target;

  private View backView;

  public RealDiagnoseActivity_ViewBinding(RealDiagnoseActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredView fails when the back view is absent, and its message names onBack.
    view = butterknife.internal.Utils.findRequiredView(source, R.id.back, "method 'onBack'");
    backView = view;
    view.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onBack();
      }
    });
  }

  @Override
  public void unbind() {
    RealDiagnoseActivity target = this.target;
    // A second unbind throws, since target is cleared by the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    backView.setOnClickListener(null);
    backView = null;
  }
}
