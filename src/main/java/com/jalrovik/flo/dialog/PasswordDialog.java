/*
 * Collects a password in a plain dialog and publishes it through an Rx subject, and reports a
 * cancel separately through a listener. onInputFinish emits the entry, clears the grid, marks
 * inputDone and dismisses; onDismiss then tells a finished entry from a cancel by that flag. The
 * cancel button and the back key both end in onDismiss with the flag unset, which calls the cancel
 * listener.
 */
package com.jalrovik.flo.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import com.jalrovik.flo.R;
import com.jalrovik.flo.widget.passwordview.GridPasswordView;

import rx.Observable;

/**
 * Desc: Password dialog.
 */

public class PasswordDialog extends Dialog implements DialogInterface.OnDismissListener,
        View.OnClickListener, GridPasswordView.OnPasswordChangedListener {

    public interface OnPasswordCancelListener {
        void onCancel();
    }

    private GridPasswordView passwordView;
    private Button cancelButton;
    private OnPasswordCancelListener cancelListener;
    /**
     * A PublishSubject delivers only to current subscribers, so an entry finished before
     * getPasswordObservable is subscribed to is lost.
     */
    private rx.subjects.PublishSubject<String> passwordSubject;
    private boolean inputDone;

    public PasswordDialog(Context context) {
        this(context, 0);
    }

    public PasswordDialog(Context context, int i) {
        super(context, i);
        initSubject();
    }

    private void initSubject() {
        passwordSubject = rx.subjects.PublishSubject.create();
    }

    private void reset() {
        inputDone = false;
        // The dismiss listener is removed here and attached again in onStart on the next show.
        setOnDismissListener(null);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Attaches the dismiss listener again on every show, because reset removes it after a
        // reported cancel.
        setOnDismissListener(this);
    }

    private boolean isNotEmpty(String password) {
        return !TextUtils.isEmpty(password);
    }

    public Observable<String> getPasswordObservable() {
        // Empty strings are filtered out, so subscribers see only non-empty entries.
        return passwordSubject.asObservable().filter(s -> isNotEmpty(s));
    }

    public void setCancelListener(OnPasswordCancelListener listener) {
        this.cancelListener = listener;
    }

    @Override
    public void onTextChanged(String psw) {

    }

    @Override
    public void onInputFinish(String str) {
        // Subscribers receive the entry before the grid is cleared. inputDone must be true before
        // dismiss, or the dismiss listener would treat this close as a cancel.
        passwordSubject.onNext(str);
        passwordView.clearPassword();
        inputDone = true;
        dismiss();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.cancel) {
            dismiss();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Window window = getWindow();
        window.requestFeature(Window.FEATURE_NO_TITLE);
        Context context = getContext();
        setContentView(R.layout.layout_dialog_password_checking);
        window.setLayout(context.getResources().getDimensionPixelSize(R.dimen.dialog_width),
                context.getResources().getDimensionPixelSize(R.dimen.dialog_height));
        window.setBackgroundDrawableResource(R.drawable.shape_dialog_bg);
        passwordView = (GridPasswordView) findViewById(R.id.pswView);
        cancelButton = (Button) findViewById(R.id.cancel);
        passwordView.setOnPasswordChangedListener(this);
        cancelButton.setOnClickListener(this);
        setOnDismissListener(this);
        setCancelable(true);
        setCanceledOnTouchOutside(false);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // A dismiss after a finished entry is not a cancel; inputDone is cleared so a later
        // dismissal can report a cancel.
        if (inputDone) {
            inputDone = false;
            return;
        }
        if (null != cancelListener) {
            cancelListener.onCancel();
            // reset runs only when a cancel listener exists; with none, the dismiss listener
            // simply stays attached.
            reset();
        }
    }
}
