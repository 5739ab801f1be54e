/*
 * Shows a configurable confirm dialog with a title, a message and up to two buttons. The chained
 * setters only store texts, listeners and flags in fields. onViewCreated copies the texts onto the
 * bound views, and onActivityCreated applies size, background and cancel flags, so setters must be
 * called before the dialog is shown. A button click dismisses first and then calls that button's
 * listener, and a back-key or outside-touch cancel calls cancelListener. On each dismissal the
 * host activity may be finished before dismissListener is called.
 */
package com.jalrovik.flo.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import butterknife.BindDimen;
import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.jalrovik.flo.R;

public class ConfirmDialog extends DialogFragment {

    /**
     * Once set by setFinishOnDismiss it is never cleared, so any later dismissal of this instance
     * finishes the activity.
     */
    private boolean finishOnDismiss;
    @BindView(R.id.title)
    TextView mTitleView;
    @BindView(R.id.message)
    TextView mMessageView;
    @BindView(R.id.positive)
    Button mPositiveButton;
    @BindView(R.id.negative)
    Button mNegativeButton;
    @BindDimen(R.dimen.dialog_width)
    int mWidth;
    @BindDimen(R.dimen.dialog_height)
    int mHeight;

    private CharSequence titleText;
    private CharSequence messageText;
    private CharSequence positiveText;
    private CharSequence negativeText;
    private boolean cancelable = true;
    private boolean cancelableOnTouchOutside = false;

    private View.OnClickListener positiveListener;
    private View.OnClickListener negativeListener;

    private Unbinder unbinder;
    private rx.functions.Action0 cancelListener;
    private rx.functions.Action0 dismissListener;
    private boolean negativeVisible = true;

    public ConfirmDialog setFinishOnDismiss() {
        this.finishOnDismiss = true;
        return this;
    }

    /**
     * Replaces only the positive listener and keeps the label; setPositiveButton replaces both.
     */
    public ConfirmDialog setOnConfirmListener(View.OnClickListener positiveListener) {
        this.positiveListener = positiveListener;
        return this;
    }

    public ConfirmDialog setCancelListener(rx.functions.Action0 cancelListener) {
        this.cancelListener = cancelListener;
        return this;
    }

    public ConfirmDialog setTitle(CharSequence title) {
        this.titleText = title;
        return this;
    }

    public ConfirmDialog setNegativeButton(CharSequence text, View.OnClickListener listener) {
        this.negativeText = text;
        this.negativeListener = listener;
        return this;
    }

    public ConfirmDialog setDialogCancelable(boolean cancelable) {
        this.cancelable = cancelable;
        return this;
    }

    public ConfirmDialog setMessage(CharSequence message) {
        this.messageText = message;
        return this;
    }

    public ConfirmDialog setPositiveButton(CharSequence text, View.OnClickListener listener) {
        this.positiveText = text;
        this.positiveListener = listener;
        return this;
    }

    public ConfirmDialog setCanceledOnTouchOutside(boolean cancelableOnTouchOutside) {
        this.cancelableOnTouchOutside = cancelableOnTouchOutside;
        return this;
    }

    public ConfirmDialog setPositiveText(CharSequence positiveText) {
        this.positiveText = positiveText;
        return this;
    }

    public ConfirmDialog setNegativeText(CharSequence negativeText) {
        this.negativeText = negativeText;
        return this;
    }

    /**
     * Sets only the negative label; the listener set before, if any, is kept.
     */
    public ConfirmDialog setNegativeButton(CharSequence text) {
        return setNegativeText(text);
    }

    /**
     * Label of the positive button, for dialogs with a single confirm button.
     */
    public ConfirmDialog setButtonText(CharSequence text) {
        return setPositiveText(text);
    }

    public ConfirmDialog setContent(CharSequence content) {
        return setMessage(content);
    }

    public ConfirmDialog setDismissOnTouchOutside(boolean dismissOnTouchOutside) {
        return setCanceledOnTouchOutside(dismissOnTouchOutside);
    }

    /**
     * False hides the negative button even when it has a label.
     */
    public ConfirmDialog setNegativeVisible(boolean negativeVisible) {
        this.negativeVisible = negativeVisible;
        return this;
    }

    /**
     * Called on every dismissal, after the host activity has been finished if requested.
     */
    public ConfirmDialog setOnDismissListener(rx.functions.Action0 dismissListener) {
        this.dismissListener = dismissListener;
        return this;
    }

    @OnClick
    void onClick(View v) {
        switch(v.getId()){
            case R.id.positive:
                dismiss();
                // The dialog is dismissed even when no listener is set; the listener runs after
                // the dismissal has been requested.
                if(positiveListener != null) positiveListener.onClick(mPositiveButton);
                break;
            case R.id.negative:
                dismiss();
                if(negativeListener != null) negativeListener.onClick(mNegativeButton);
                break;

        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        Dialog dialog = getDialog();
        Window window = dialog.getWindow();
        // Requested before super.onActivityCreated, which sets the dialog's content view; a window
        // feature cannot be requested after content is added.
        window.requestFeature(Window.FEATURE_NO_TITLE);
        super.onActivityCreated(savedInstanceState);
        window.setBackgroundDrawableResource(R.drawable.shape_dialog_bg);
        // mWidth and mHeight were filled by the binding in onViewCreated, which runs before this
        // callback.
        int w = mWidth;
        int h = mHeight;
        window.setLayout(w, h);
        // Applied here because the dialog object exists by now; the field defaults keep back-key
        // cancel on and outside-touch cancel off.
        dialog.setCanceledOnTouchOutside(cancelableOnTouchOutside);
        dialog.setCancelable(cancelable);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        unbinder = ButterKnife.bind(this, view);
        // An empty title or message leaves the layout's own text in place.
        if(!TextUtils.isEmpty(titleText)) mTitleView.setText(titleText);
        if(!TextUtils.isEmpty(messageText)) mMessageView.setText(messageText);
        // An empty label hides its button, and a false negativeVisible hides the negative button
        // whatever its label, so a dialog given only setPositiveText shows a single button.
        if(TextUtils.isEmpty(positiveText)) mPositiveButton.setVisibility(View.GONE);
        else mPositiveButton.setText(positiveText);
        if(TextUtils.isEmpty(negativeText)) mNegativeButton.setVisibility(View.GONE);
        else mNegativeButton.setText(negativeText);
        if(!negativeVisible) mNegativeButton.setVisibility(View.GONE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.layout_dialog_confirm, container, false);
    }

    @Override
    public void onDestroyView() {
        // unbind nulls the view fields, so nothing after this point may use them.
        unbinder.unbind();
        super.onDestroyView();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        Activity activity = getActivity();
        // Finishing comes before dismissListener; when the fragment is no longer attached,
        // getActivity is null and nothing is finished.
        if(finishOnDismiss && activity != null) activity.finish();
        if(dismissListener != null) dismissListener.call();
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // A cancel is followed by a dismissal, so onDismiss and its listener run as well.
        super.onCancel(dialog);
        if(cancelListener != null) cancelListener.call();
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        // An IllegalStateException from adding the fragment, such as after the host's state was
        // saved, is swallowed and the dialog is simply not shown.
        try{
            super.show(manager, tag);
        } catch (IllegalStateException e){

        }
    }
}
