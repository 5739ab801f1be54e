/*
 * Presents a password grid inside an androidx dialog fragment and hands the finished entry to a
 * listener. The ButterKnife binding made in onViewCreated fills the grid view, the width and
 * height dimensions and the cancel click handler, so onActivityCreated, which sizes the window
 * from those dimensions, depends on that binding having run first. Cancel clears the grid and
 * dismisses without notifying anyone.
 */
package com.jalrovik.flo.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import androidx.fragment.app.FragmentManager;

import butterknife.BindDimen;
import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.jalrovik.flo.R;
import com.jalrovik.flo.widget.passwordview.GridPasswordView;
import com.jalrovik.log.Logger2;
import com.jalrovik.log.LoggerManager;

/**
 * desc：质询密码弹窗。
 */

public class PasswordCheckingDialog extends androidx.fragment.app.DialogFragment {

    /**
     * Receives the full entry once the grid reports that input is finished.
     */
    public interface OnPasswordInputListener {
        void onPasswordInput(String password);
    }

    @BindDimen(R.dimen.dialog_width)
    int mWidth;
    @BindDimen(R.dimen.dialog_height)
    int mHeight;

    @BindView(R.id.pswView)
    GridPasswordView mGridPasswordView;

    /**
     * Returned by ButterKnife.bind and released in onDestroyView; unbinding a second time throws.
     */
    private Unbinder unbinder;

    private OnPasswordInputListener passwordListener;

    private final static Logger2 LOG = LoggerManager.getLogger("PasswordCheckingDialog");

    public PasswordCheckingDialog() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.layout_dialog_password_checking, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        unbinder = ButterKnife.bind(this, view);
        mGridPasswordView.setOnPasswordChangedListener(new GridPasswordView.OnPasswordChangedListener() {
            @Override
            public void onTextChanged(String psw) {

            }

            @Override
            public void onInputFinish(String str) {
                LOG.debug("onInputFinish:" + str);
                // The entry is consumed only when a listener is set; otherwise the digits stay in
                // the grid and the dialog stays open. The grid is cleared and the dialog dismissed
                // before the callback runs, so the callback sees a closed dialog.
                if (null != passwordListener) {
                    mGridPasswordView.clearPassword();
                    dismiss();
                    passwordListener.onPasswordInput(str);
                }
            }
        });
    }

    @OnClick(R.id.cancel)
    void onCancelOnClick(){
        mGridPasswordView.clearPassword();
        dismiss();
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        try {
            // An IllegalStateException from the fragment manager is swallowed, so the dialog just
            // does not appear.
            super.show(manager, tag);
        } catch (IllegalStateException e) {
        }
    }

    @Override
    public void onActivityCreated(Bundle arguments) {
        Dialog dialog = getDialog();
        Window window = dialog.getWindow();
        window.requestFeature(Window.FEATURE_NO_TITLE);
        super.onActivityCreated(arguments);
        window.setLayout(mWidth, mHeight);
        window.setBackgroundDrawableResource(R.drawable.shape_dialog_bg);
        // The back key cancels; a touch outside does not.
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(false);
    }

    @Override
    public void onDestroyView() {
        // Clears mGridPasswordView and removes the cancel click listener that the binding set.
        unbinder.unbind();
        super.onDestroyView();
    }
}
