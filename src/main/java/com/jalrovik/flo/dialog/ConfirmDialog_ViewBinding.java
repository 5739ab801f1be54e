/*
 * Attaches a ConfirmDialog to its inflated layout. The constructor fills the title, message and
 * both button fields, sends positive and negative clicks to the dialog's onClick and reads the
 * dialog dimensions in pixels. unbind clears those fields and listeners. The dialog creates it
 * through ButterKnife.bind in onViewCreated and calls unbind from onDestroyView.
 */
package com.jalrovik.flo.dialog;

import android.content.res.Resources;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.jalrovik.flo.R;

public class ConfirmDialog_ViewBinding implements Unbinder {
    private ConfirmDialog target;
    private View positiveView;
    private View negativeView;

    public ConfirmDialog_ViewBinding(final ConfirmDialog confirmDialog, View view) {
        this.target = confirmDialog;
        confirmDialog.mTitleView = Utils.findRequiredViewAsType(view, R.id.title, "field 'mTitleView'", TextView.class);
        confirmDialog.mMessageView = Utils.findRequiredViewAsType(view, R.id.message, "field 'mMessageView'", TextView.class);
        // Looked up once as a plain view so the same instance can be cast into the field and given
        // the click handler; the string names the binding in the error raised if the id is absent.
        View view2 = Utils.findRequiredView(view, R.id.positive, "field 'mPositiveButton' and method 'onClick'");
        confirmDialog.mPositiveButton = Utils.castView(view2, R.id.positive, "field 'mPositiveButton'", Button.class);
        this.positiveView = view2;
        // Debounced, so a click arriving before the previous one has been handled is dropped
        // instead of dismissing and notifying twice.
        view2.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                confirmDialog.onClick(view);
            }
        });
        view2 = Utils.findRequiredView(view, R.id.negative, "field 'mNegativeButton' and method 'onClick'");
        confirmDialog.mNegativeButton = Utils.castView(view2, R.id.negative, "field 'mNegativeButton'", Button.class);
        this.negativeView = view2;
        view2.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                confirmDialog.onClick(view);
            }
        });
        // getDimensionPixelSize turns the dimension resources into whole pixels for the dialog's
        // Window.setLayout call.
        Resources resources = view.getContext().getResources();
        confirmDialog.mWidth = resources.getDimensionPixelSize(R.dimen.dialog_width);
        confirmDialog.mHeight = resources.getDimensionPixelSize(R.dimen.dialog_height);
    }

    @Override
    public void unbind() {
        ConfirmDialog confirmDialog = this.target;
        // A second call throws; each binding is unbound only once.
        if (confirmDialog == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;
        confirmDialog.mTitleView = null;
        confirmDialog.mMessageView = null;
        confirmDialog.mPositiveButton = null;
        confirmDialog.mNegativeButton = null;
        this.positiveView.setOnClickListener(null);
        this.positiveView = null;
        this.negativeView.setOnClickListener(null);
        this.negativeView = null;
    }
}
