/*
 * Attaches an EditDialog to its inflated layout. The constructor fills the title, edit text and
 * button fields, sends positive and negative clicks to the dialog's onClick and reads the dialog
 * dimensions as pixels. unbind clears the fields and detaches both click handlers.
 * ButterKnife.bind in the dialog's onViewCreated creates it, and onDestroyView calls unbind after
 * removing the text watcher.
 */
package com.jalrovik.flo.dialog;

import android.content.res.Resources;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.jalrovik.flo.R;

public class EditDialog_ViewBinding implements Unbinder {
    private EditDialog target;
    private View positiveView;
    private View negativeView;

    public EditDialog_ViewBinding(final EditDialog editDialog, View view) {
        this.target = editDialog;
        editDialog.mTitleView = Utils.findRequiredViewAsType(view, R.id.title, "field 'mTitleView'", TextView.class);
        editDialog.mEditText = Utils.findRequiredViewAsType(view, R.id.edittext, "field 'mEditText'", EditText.class);
        // The positive view is cast to TextView to match its field, while the negative one is cast
        // to Button.
        View view2 = Utils.findRequiredView(view, R.id.positive, "field 'mPositiveButton' and method 'onClick'");
        editDialog.mPositiveButton = Utils.castView(view2, R.id.positive, "field 'mPositiveButton'", TextView.class);
        this.positiveView = view2;
        // Debounced, so a rapid second tap is dropped before it can submit twice.
        view2.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                editDialog.onClick(view);
            }
        });
        view2 = Utils.findRequiredView(view, R.id.negative, "field 'mNegativeButton' and method 'onClick'");
        editDialog.mNegativeButton = Utils.castView(view2, R.id.negative, "field 'mNegativeButton'", Button.class);
        this.negativeView = view2;
        view2.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                editDialog.onClick(view);
            }
        });
        // The pixel sizes are later passed to Window.setLayout in the dialog's onActivityCreated.
        Resources resources = view.getContext().getResources();
        editDialog.mWidth = resources.getDimensionPixelSize(R.dimen.dialog_width);
        editDialog.mHeight = resources.getDimensionPixelSize(R.dimen.dialog_height);
    }

    @Override
    public void unbind() {
        EditDialog editDialog = this.target;
        // Throws on a second call; the dialog unbinds once per created view.
        if (editDialog == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;
        editDialog.mTitleView = null;
        editDialog.mEditText = null;
        editDialog.mPositiveButton = null;
        editDialog.mNegativeButton = null;
        this.positiveView.setOnClickListener(null);
        this.positiveView = null;
        this.negativeView.setOnClickListener(null);
        this.negativeView = null;
    }
}
