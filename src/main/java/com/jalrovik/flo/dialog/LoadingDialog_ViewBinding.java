/*
 * Fills a LoadingDialog's title, message and loading-view fields and its pixel dimensions from the
 * inflated layout; unbind clears the three view fields. There are no click handlers to attach or
 * remove.
 */
package com.jalrovik.flo.dialog;

import android.content.res.Resources;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.jalrovik.flo.R;

public class LoadingDialog_ViewBinding implements Unbinder {
    private LoadingDialog target;

    public LoadingDialog_ViewBinding(LoadingDialog loadingDialog, View view) {
        this.target = loadingDialog;
        loadingDialog.mTitleView = Utils.findRequiredViewAsType(view, R.id.title, "field 'mTitleView'", TextView.class);
        loadingDialog.mMessageView = Utils.findRequiredViewAsType(view, R.id.message, "field 'mMessageView'", TextView.class);
        // Kept as a plain View, so any view type with this id satisfies the binding.
        loadingDialog.mLoadingView = Utils.findRequiredView(view, R.id.loading, "field 'mLoadingView'");
        Resources resources = view.getContext().getResources();
        loadingDialog.mWidth = resources.getDimensionPixelSize(R.dimen.dialog_width);
        loadingDialog.mHeight = resources.getDimensionPixelSize(R.dimen.dialog_height);
    }

    @Override
    public void unbind() {
        LoadingDialog loadingDialog = this.target;
        // A second unbind throws.
        if (loadingDialog == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;
        loadingDialog.mTitleView = null;
        loadingDialog.mMessageView = null;
        loadingDialog.mLoadingView = null;
    }
}
