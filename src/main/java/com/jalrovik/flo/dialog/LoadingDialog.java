/*
 * Shows a progress dialog with a title, a message and an animated loading view. The title and
 * message come either from arguments written by newInstance and read in onCreate, or from the
 * chained setters. onViewCreated copies them to the views and starts the animation, and
 * onDestroyView stops it before unbinding. Neither the back key nor outside touches close this
 * dialog, so the code that showed it has to dismiss it.
 */
package com.jalrovik.flo.dialog;

import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import butterknife.BindDimen;
import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.jalrovik.flo.R;

public class LoadingDialog extends DialogFragment{

    @BindView(R.id.message)
    TextView mMessageView;
    @BindView(R.id.title)
    TextView mTitleView;
    @BindView(R.id.loading)
    View mLoadingView;
    @BindDimen(R.dimen.dialog_width)
    int mWidth;
    @BindDimen(R.dimen.dialog_height)
    int mHeight;

    private CharSequence message;
    private CharSequence title;
    private boolean cancelable = true;
    private Unbinder unbinder;

    public static LoadingDialog newInstance(String title, String message){
        LoadingDialog dialog = new LoadingDialog();
        Bundle data = new Bundle();
        data.putString("title", title);
        data.putString("message", message);
        dialog.setArguments(data);
        return dialog;
    }

    /**
     * Only takes effect before the view is created; when arguments exist, onCreate replaces a
     * title set before it runs.
     */
    public LoadingDialog setTitle(CharSequence title) {
        this.title = title;
        return this;
    }

    public LoadingDialog setMessage(CharSequence message) {
        this.message = message;
        return this;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        Dialog dialog = getDialog();
        Window window = dialog.getWindow();
        // Requested before super.onActivityCreated sets the content view, after which window
        // features can no longer be requested.
        window.requestFeature(Window.FEATURE_NO_TITLE);
        super.onActivityCreated(savedInstanceState);
        window.setBackgroundDrawableResource(R.drawable.shape_dialog_bg);
        int w = mWidth;
        int h = mHeight;
        window.setLayout(w, h);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Argument values replace the fields, so a dialog made by newInstance ignores setter
        // values given before onCreate.
        if(getArguments() != null){
            title = getArguments().getString("title");
            message = getArguments().getString("message");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.layout_dialog_loading, container, false);
    }

    @Override
    public void onDestroyView() {
        // Stopped before unbind nulls mLoadingView.
        mLoadingView.clearAnimation();
        unbinder.unbind();
        super.onDestroyView();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        unbinder = ButterKnife.bind(this, view);
        if(!TextUtils.isEmpty(title)) mTitleView.setText(title);
        if(!TextUtils.isEmpty(message)) mMessageView.setText(message);
        // The animation is started anew each time the view is created, since onDestroyView clears
        // it.
        Animation animation = AnimationUtils.loadAnimation(getActivity(), R.anim.animator_loading);
        mLoadingView.startAnimation(animation);
    }
}
