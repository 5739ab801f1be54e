/*
 * Shows a dialog fragment that cannot be cancelled, with a progress bar and a chronometer whose
 * tick text counts down from a fixed start. onViewCreated looks up both views and starts the
 * chronometer, setProgress moves the bar, and onDestroyView stops the chronometer. setProgress
 * depends on onViewCreated having run, since progressBar is null before that.
 */
package com.jalrovik.flo.dialog;

import android.app.Dialog;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Chronometer;
import android.widget.ProgressBar;

import com.jalrovik.flo.R;

public class MicDiagnoseDialog extends DialogFragment {

    private ProgressBar progressBar;
    private Chronometer chronometer;
    private int countdown;

    private void onTick(Chronometer chronometer) {
        // Formats the current countdown and only then decrements it, so successive ticks pass 8,
        // then 7, then 6 into the micphone_diagnose_tip format.
        String text = String.format(getString(R.string.micphone_diagnose_tip), countdown--);
        chronometer.setText(text);
    }

    public void setProgress(int progress){
        progressBar.setProgress(progress);
    }

    @Override
    public void onActivityCreated(Bundle arguments) {
        Dialog dialog = getDialog();
        Window window = dialog.getWindow();
        // Requested before super.onActivityCreated, which sets the fragment's view as the dialog
        // content; requesting the feature once content exists throws.
        window.requestFeature(Window.FEATURE_NO_TITLE);
        super.onActivityCreated(arguments);
        window.setBackgroundDrawableResource(R.drawable.shape_dialog_bg);
        window.setLayout(getResources().getDimensionPixelSize(R.dimen.dialog_width), getResources().getDimensionPixelSize(R.dimen.dialog_height));
        // Neither the back key nor a touch outside closes the dialog.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.layout_dialog_micphone, container, false);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        chronometer.stop();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        countdown = 8;
        progressBar = (ProgressBar) view.findViewById(R.id.progressbar);
        chronometer = (Chronometer) view.findViewById(R.id.message);
        chronometer.setBase(countdown);
        chronometer.setOnChronometerTickListener(chronometer1 -> onTick(chronometer1));
        chronometer.start();
        progressBar.setVisibility(View.VISIBLE);
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        // If the fragment manager throws IllegalStateException, for example after its state is
        // saved, the dialog is simply not shown and nothing propagates.
        try {
            super.show(manager, tag);
        } catch (IllegalStateException e) {
        }
    }
}
