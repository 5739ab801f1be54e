/*
 * Builds a confirmation dialog from text and a click listener collected through chainable setters,
 * then copies them onto the inflated layout in onCreate. Each setter only stores a field and
 * returns the same instance; title, withTitle, message, withButton and confirmButton forward to
 * the three setters. Because Dialog calls onCreate once per instance, on the first show, values
 * set after that reach the views only through withMessage. An empty text leaves the layout's own
 * text in place, and an empty negative text hides the negative button.
 */
package com.jalrovik.flo.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.jalrovik.flo.R;

public class ConfirmDialog2 extends Dialog {

    /**
     * View references stay null until onCreate runs, which is why withMessage checks messageView
     * against null.
     */
    private TextView titleView;
    private TextView messageView;
    private Button positiveButton;
    private Button negativeButton;

    /**
     * Pending values read by onCreate; a null or empty text keeps whatever the layout defines.
     */
    private CharSequence titleText;
    private CharSequence messageText;
    private CharSequence positiveText;
    private CharSequence negativeText;

    /**
     * These are attached to the buttons as they are, so a click does not dismiss the dialog unless
     * the listener does so itself.
     */
    private View.OnClickListener positiveListener;
    private View.OnClickListener negativeListener;

    public ConfirmDialog2(Context context) {
        this(context, 0);
    }

    public ConfirmDialog2(Context context, int themeResId) {
        super(context, themeResId);
    }

    public ConfirmDialog2 setTitleText(CharSequence title) {
        this.titleText = title;
        return this;
    }

    public ConfirmDialog2 setPositiveButton(CharSequence text, View.OnClickListener listener) {
        positiveText = text;
        positiveListener = listener;
        return this;
    }

    public ConfirmDialog2 setMessageText(CharSequence text) {
        this.messageText = text;
        return this;
    }

    public ConfirmDialog2 title(CharSequence title) {
        return setTitleText(title);
    }

    public ConfirmDialog2 withTitle(CharSequence title) {
        return setTitleText(title);
    }

    /**
     * Unlike setMessageText, also updates a dialog that has already been shown once, so one
     * instance can be shown again with another message.
     */
    public ConfirmDialog2 withMessage(CharSequence text) {
        setMessageText(text);
        // An empty text is stored but not pushed to the view, so the previous message stays
        // visible.
        if (messageView != null && !TextUtils.isEmpty(text)) {
            messageView.setText(text);
        }
        return this;
    }

    public ConfirmDialog2 message(CharSequence text) {
        return setMessageText(text);
    }

    public ConfirmDialog2 withButton(CharSequence text, View.OnClickListener listener) {
        return setPositiveButton(text, listener);
    }

    public ConfirmDialog2 confirmButton(CharSequence text, View.OnClickListener listener) {
        return setPositiveButton(text, listener);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Window window = getWindow();
        // The title feature must be requested before setContentView adds content, otherwise the
        // window throws.
        window.requestFeature(Window.FEATURE_NO_TITLE);
        Context context = getContext();
        setContentView(R.layout.layout_dialog_confirm);
        window.setLayout(context.getResources().getDimensionPixelSize(R.dimen.dialog_width), context.getResources().getDimensionPixelSize(R.dimen.dialog_chip_height));
        window.setBackgroundDrawableResource(R.drawable.shape_dialog_bg);
        titleView = (TextView) findViewById(R.id.title);
        messageView = (TextView) findViewById(R.id.message);
        positiveButton = (Button) findViewById(R.id.positive);
        negativeButton = (Button) findViewById(R.id.negative);
        // The back key cancels the dialog, but a touch outside it does not.
        setCancelable(true);
        setCanceledOnTouchOutside(false);
        if(!TextUtils.isEmpty(titleText)) {
            titleView.setText(titleText);
        }
        if(!TextUtils.isEmpty(messageText)) {
            messageView.setText(messageText);
        }
        if(!TextUtils.isEmpty(positiveText)) {
            positiveButton.setText(positiveText);
        }
        if(!TextUtils.isEmpty(negativeText)) {
            negativeButton.setText(negativeText);
        } else {
            negativeButton.setVisibility(View.GONE);
        }
        // With no listener set, the positive button gets no click handler from this class.
        if (null != positiveListener) {
            positiveButton.setOnClickListener(positiveListener);
        }
        if (null != negativeListener) {
            negativeButton.setOnClickListener(negativeListener);
        }
    }
}
