package com.jalrovik.flo.dialog;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.jalrovik.flo.R;

import java.text.NumberFormat;

/**
 * Values set before onCreate are kept in pending fields and applied once the views exist.
 */
public class ProgressBarDialog extends AlertDialog {

    private ProgressBar progressBar;

    private Handler progressHandler;

    private String progressFormat;

    private NumberFormat percentFormat;

    private int maxProgress;
    /**
     * 0 equals ProgressDialog.STYLE_SPINNER, so the percent text is not updated until the style is
     * changed to horizontal.
     */
    private int progressStyle = 0;
    private int pendingProgress;
    private int pendingSecondaryProgress;
    private int pendingIncrementProgress;
    private int pendingIncrementSecondaryProgress;
    private Drawable pendingProgressDrawable;
    private Drawable pendingIndeterminateDrawable;

    private boolean pendingIndeterminate;

    private TextView titleView;
    private TextView percentView;
    private Button negativeButton;
    private TextView messageView;

    private Context context;
    private CharSequence pendingMessage;
    private CharSequence pendingTitle;
    private View.OnClickListener pendingNegativeListener;

    public ProgressBarDialog(Context context) {
        super(context);
        initFormat();
        this.context = context;
    }

    private void initFormat() {
        // "%1d" and "%2d" are width specifiers, not argument indices; this format string is not
        // used here.
        progressFormat = "%1d/%2d";
        percentFormat = NumberFormat.getPercentInstance();
        // Whole percentages only: 45 of 200 formats as 23%, after rounding 22.5.
        percentFormat.setMaximumFractionDigits(0);
    }

    private void sendUpdate() {
        // Only one pending message is queued at a time; repeated updates collapse into one redraw.
        if (progressStyle == ProgressDialog.STYLE_HORIZONTAL && progressHandler != null &&
                !progressHandler.hasMessages(0)) {
            progressHandler.sendEmptyMessage(0);
        }
    }

    /**
     * Sets the current progress.
     */
    public void setProgress(int value) {
        // Values set before onCreate are stored in pendingProgress and applied once the bar exists.
        if (progressBar != null) {
            progressBar.setProgress(value);
            sendUpdate();
        } else {
            pendingProgress = value;
        }
    }

    /**
     * Sets the drawable used to draw the progress bar.
     *
     * @param d The {@link Drawable} object used to draw the progress bar
     */
    public void setProgressDrawable(Drawable d) {
        if (progressBar != null) {
            progressBar.setProgressDrawable(d);
        } else {
            pendingProgressDrawable = d;
        }
    }

    public void setNegativeListener(View.OnClickListener listener){
        if(null != negativeButton){
            negativeButton.setOnClickListener(listener);
        }else{
            pendingNegativeListener = listener;
        }
    }

    /**
     * Change the indeterminate mode for the progress bar of this dialog.
     *
     * @param indeterminate true to enable indeterminate mode, false otherwise
     */
    public void setIndeterminate(boolean indeterminate) {
        if (progressBar != null) {
            progressBar.setIndeterminate(indeterminate);
        } else {
            pendingIndeterminate = indeterminate;
        }
    }

    /**
     * Sets the secondary progress for this progress dialog.
     *
     * @see android.widget.ProgressBar#setSecondaryProgress(int)
     * @see #setProgress(int)
     */
    public void setSecondaryProgress(int secondaryProgress) {
        if (progressBar != null) {
            progressBar.setSecondaryProgress(secondaryProgress);
            sendUpdate();
        } else {
            pendingSecondaryProgress = secondaryProgress;
        }
    }

    /**
     * Sets the drawable to be used to display the indeterminate progress value.
     *
     * @param d The {@link Drawable} instance that will be used as the
     *          indeterminate indicator.
     */
    public void setIndeterminateDrawable(Drawable d) {
        if (progressBar != null) {
            progressBar.setIndeterminateDrawable(d);
        } else {
            pendingIndeterminateDrawable = d;
        }
    }

    /**
     * Sets the maximal value of the progress.
     */
    public void setMax(int max) {
        if (progressBar != null) {
            progressBar.setMax(max);
            sendUpdate();
        } else {
            maxProgress = max;
        }
    }

    /**
     * Increments the progress bar by the specified amount.
     */
    public void incrementProgressBy(int diff) {
        if (progressBar != null) {
            progressBar.incrementProgressBy(diff);
            sendUpdate();
        } else {
            // Increments made before creation accumulate and are applied as a single step.
            pendingIncrementProgress += diff;
        }
    }

    /**
     * Increments the secondary progress for this progress dialog.
     *
     * @see android.widget.ProgressBar#incrementSecondaryProgressBy(int)
     * @see #setProgress(int)
     */
    public void incrementSecondaryProgressBy(int diff) {
        if (progressBar != null) {
            progressBar.incrementSecondaryProgressBy(diff);
            sendUpdate();
        } else {
            pendingIncrementSecondaryProgress += diff;
        }
    }

    /**
     * Sets the style of this dialog, either
     * {@link ProgressDialog#STYLE_SPINNER} or {@link ProgressDialog#STYLE_HORIZONTAL}.
     * The default is STYLE_SPINNER. Only the horizontal style updates the percent text.
     */
    public void setProgressStyle(int style) {
        progressStyle = style;
    }

    @Override
    protected void onCreate(Bundle bundle) {
        Window window = getWindow();
        window.requestFeature(Window.FEATURE_NO_TITLE);
        window.setBackgroundDrawableResource(R.drawable.shape_dialog_edittext_bg);
        // requestFeature must come before super.onCreate, which installs the content.
        super.onCreate(bundle);
        setContentView(R.layout.progress_dialog);
        window.setLayout(context.getResources().getDimensionPixelOffset(R.dimen.dialog_width), context.getResources().getDimensionPixelOffset(R.dimen.dialog_height));
        progressBar = (ProgressBar) findViewById(R.id.progress);
        percentView = (TextView) findViewById(R.id.progress_percent);
        titleView = (TextView) findViewById(R.id.title);
        messageView = (TextView) findViewById(R.id.message);
        negativeButton = (Button) findViewById(R.id.negative);
        progressHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                int progress = progressBar.getProgress();
                int max = progressBar.getMax();
                TextView textView = percentView;
                String text;
                if (percentFormat != null) {
                    // With max 0 this gives NaN or infinity instead of throwing.
                    double percent = (double) progress / (double) max;
                    text = percentFormat.format(percent);
                } else {
                    text = "";
                }
                textView.setText(text);
            }
        };
        // Only positive pending values are replayed; a pending 0 or negative value keeps the bar's
        // default.
        if (maxProgress > 0) {
            setMax(maxProgress);
        }
        // The progress bar exists at this point, so the pending value is applied directly.
        if (pendingProgress > 0) {
            setProgress(pendingProgress);
        }
        if (pendingSecondaryProgress > 0) {
            setSecondaryProgress(pendingSecondaryProgress);
        }
        if (pendingIncrementProgress > 0) {
            incrementProgressBy(pendingIncrementProgress);
        }
        if (pendingIncrementSecondaryProgress > 0) {
            incrementSecondaryProgressBy(pendingIncrementSecondaryProgress);
        }
        if (pendingProgressDrawable != null) {
            setProgressDrawable(pendingProgressDrawable);
        }
        if (pendingIndeterminateDrawable != null) {
            setIndeterminateDrawable(pendingIndeterminateDrawable);
        }
        if(null != pendingMessage){
            setMessage(pendingMessage);
        }
        setIndeterminate(pendingIndeterminate);
        // Passes null when no listener was set, which clears any click handling on the button.
        negativeButton.setOnClickListener(pendingNegativeListener);
        // Always applied, so a null pending title sets the title view to null text.
        setTitle(pendingTitle);
        sendUpdate();
    }

    @Override
    public void setMessage(CharSequence message) {
        if(progressBar != null){
            if(progressStyle == ProgressDialog.STYLE_HORIZONTAL){
                super.setMessage(message);
            }else{
                messageView.setText(message);
            }
        }else{
            pendingMessage = message;
        }
    }

    @Override
    public void setTitle(CharSequence title) {
        if(titleView != null){
            titleView.setText(title);
        }else{
            pendingTitle = title;
        }
    }
}
