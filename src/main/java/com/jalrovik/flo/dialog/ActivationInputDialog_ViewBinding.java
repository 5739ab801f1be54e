/*
 * Connects an ActivationInputDialog to its inflated layout. The constructor fills the dialog's
 * view and dimension fields and routes positive and negative clicks to its onClick, and unbind
 * undoes the view and listener links. It is created by ButterKnife.bind in the dialog's
 * onViewCreated.
 */
package com.jalrovik.flo.dialog;

import android.content.res.Resources;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.jalrovik.flo.R;

public class ActivationInputDialog_ViewBinding implements Unbinder {
    private ActivationInputDialog target;
    private View positiveView;
    private View negativeView;

    public ActivationInputDialog_ViewBinding(final ActivationInputDialog activationInputDialog, View view) {
        this.target = activationInputDialog;
        activationInputDialog.mEditText = Utils.findRequiredViewAsType(view, R.id.edittext, "field 'mEditText'", EditText.class);
        // Looked up once, then cast into the field and given the click handler; the string names
        // the binding in the error raised when the id is missing.
        View view2 = Utils.findRequiredView(view, R.id.positive, "field 'mPositiveButton' and method 'onClick'");
        activationInputDialog.mPositiveButton = Utils.castView(view2, R.id.positive, "field 'mPositiveButton'", TextView.class);
        this.positiveView = view2;
        // The debouncing listener drops a click that arrives before the previous one has been
        // handled, so a double tap does not submit twice.
        view2.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                activationInputDialog.onClick(view);
            }
        });
        // The negative view has no dialog field; it is kept here only so unbind can clear its
        // listener.
        view2 = Utils.findRequiredView(view, R.id.negative, "method 'onClick'");
        this.negativeView = view2;
        view2.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                activationInputDialog.onClick(view);
            }
        });
        Resources resources = view.getContext().getResources();
        activationInputDialog.mWidth = resources.getDimensionPixelSize(R.dimen.dialog_width);
        activationInputDialog.mHeight = resources.getDimensionPixelSize(R.dimen.dialog_height);
    }

    @Override
    public void unbind() {
        ActivationInputDialog activationInputDialog = this.target;
        // A second unbind throws, so the dialog calls it once per created view.
        if (activationInputDialog == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;
        activationInputDialog.mEditText = null;
        activationInputDialog.mPositiveButton = null;
        this.positiveView.setOnClickListener(null);
        this.positiveView = null;
        this.negativeView.setOnClickListener(null);
        this.negativeView = null;
    }
}
