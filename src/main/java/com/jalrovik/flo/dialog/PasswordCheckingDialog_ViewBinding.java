/*
 * Binds a PasswordCheckingDialog to its inflated view: the constructor looks up the required grid
 * and cancel views, routes cancel clicks to onCancelOnClick and fills the width and height fields
 * from dimension resources. unbind undoes the view and listener part and leaves the dimension
 * fields as they are.
 */
package com.jalrovik.flo.dialog;

import android.content.Context;
import android.view.View;

import butterknife.Unbinder;

import com.jalrovik.flo.R;
import com.jalrovik.flo.widget.passwordview.GridPasswordView;

public class PasswordCheckingDialog_ViewBinding implements Unbinder {
  private PasswordCheckingDialog target;

  private View cancelView;

  public PasswordCheckingDialog_ViewBinding(final PasswordCheckingDialog target, View source) {
    this.target = target;

    View view;
    target.mGridPasswordView = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.pswView, "field 'mGridPasswordView'", GridPasswordView.class);
    view = butterknife.internal.Utils.findRequiredView(source, R.id.cancel, "method 'onCancelOnClick'");
    cancelView = view;
    // DebouncingOnClickListener ignores further clicks that arrive before the first one is
    // handled, so rapid taps trigger onCancelOnClick once.
    view.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onCancelOnClick();
      }
    });
    Context context = source.getContext();
    target.mWidth = context.getResources().getDimensionPixelSize(R.dimen.dialog_width);
    target.mHeight = context.getResources().getDimensionPixelSize(R.dimen.dialog_height);
  }

  @Override
  public void unbind() {
    PasswordCheckingDialog target = this.target;
    // A second unbind finds target null and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mGridPasswordView = null;

    cancelView.setOnClickListener(null);
    cancelView = null;
  }
}
