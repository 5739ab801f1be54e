/*
 * Asks the user for one line of text, prefilled from a value stored as the hint. newInstance packs
 * the title, hint and both button labels into the fragment arguments, and onCreate reads them
 * back. onViewCreated applies them to the bound views before registering the fragment as the
 * field's text watcher. While typing, the confirm button is enabled only for non-empty text that
 * differs from the prefill, and a confirm click re-checks this before handing the text to the
 * submit listener and dismissing.
 */
package com.jalrovik.flo.dialog;

import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.BindDimen;
import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.jalrovik.flo.R;

public class EditDialog extends DialogFragment implements TextWatcher {

    @BindView(R.id.title)
    TextView mTitleView;
    @BindView(R.id.edittext)
    EditText mEditText;
    @BindView(R.id.positive)
    TextView mPositiveButton;
    @BindView(R.id.negative)
    Button mNegativeButton;
    @BindDimen(R.dimen.dialog_width)
    int mWidth;
    @BindDimen(R.dimen.dialog_height)
    int mHeight;

    private String title;
    private String hint;
    private String positiveText;
    private String negativeText;

    private Unbinder unbinder;

    private OnSubmitListener submitListener;

    /**
     * Storing the values as arguments lets onCreate read them again when the fragment is
     * recreated.
     */
    public static EditDialog newInstance(String title, String hint, String positiveText, String negativeText){
        EditDialog dialog = new EditDialog();
        Bundle data = new Bundle();
        data.putString("title", title);
        data.putString("hint", hint);
        data.putString("negative", negativeText);
        data.putString("positive", positiveText);
        dialog.setArguments(data);
        return dialog;
    }

    public static EditDialog create(String title, String hint, String positiveText, String negativeText){
        return newInstance(title, hint, positiveText, negativeText);
    }

    @OnClick
    void onClick(View v) {
        switch(v.getId()){
            case R.id.positive:
                submit();
                break;
            case R.id.negative:
                dismiss();
                break;
        }
    }

    private void submit(){
        // Empty text, the unchanged prefill or a missing listener makes the click do nothing and
        // leaves the dialog open; TextUtils.equals also copes with a null hint.
        if(!TextUtils.isEmpty(mEditText.getText()) && !TextUtils.equals(mEditText.getText().toString(), hint) && submitListener != null){
            submitListener.onSubmited(mEditText.getText().toString());
            dismiss();
        }
    }

    public void setOnSubmitListener(OnSubmitListener submitListener) {
        this.submitListener = submitListener;
    }

    public void setOnConfirmListener(OnSubmitListener submitListener) {
        setOnSubmitListener(submitListener);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments all four values stay null, and the layout's own texts are kept.
        if(getArguments() != null){
            hint = getArguments().getString("hint");
            title = getArguments().getString("title");
            negativeText = getArguments().getString("negative");
            positiveText = getArguments().getString("positive");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.layout_dialog_edit, container, false);
    }

    @Override
    public void onDestroyView() {
        // The watcher is removed before unbind, because unbind nulls mEditText.
        mEditText.removeTextChangedListener(this);
        unbinder.unbind();
        super.onDestroyView();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        unbinder = ButterKnife.bind(this, view);
        if(!TextUtils.isEmpty(title)) mTitleView.setText(title);
        if(!TextUtils.isEmpty(hint)){
            // The hint is entered as real, editable text rather than as an EditText hint, and the
            // cursor is placed at its end.
            mEditText.setText(hint);
            mEditText.setSelection(hint.length());
        }
        if(!TextUtils.isEmpty(positiveText)) mPositiveButton.setText(positiveText);
        if(!TextUtils.isEmpty(negativeText)) mNegativeButton.setText(negativeText);
        // Registered after the prefill so that setting it does not trigger onTextChanged; the
        // confirm button keeps its layout state until the first edit.
        mEditText.addTextChangedListener(this);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        Dialog dialog = getDialog();
        Window window = dialog.getWindow();
        window.requestFeature(Window.FEATURE_NO_TITLE);
        super.onActivityCreated(savedInstanceState);
        window.setBackgroundDrawableResource(R.drawable.shape_dialog_edittext_bg);
        window.setLayout(mWidth, mHeight);
        // Outside touches are ignored while the back key still cancels.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(true);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

    @Override
    public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
        // Example: with hint Home, typing Home2 enables the button and deleting back to Home
        // disables it; with a null hint, equals is false, so any non-empty text counts as valid.
        boolean valid = charSequence.length() > 0 && !charSequence.toString().equals(hint);
        mPositiveButton.setEnabled(valid);
    }

    @Override
    public void afterTextChanged(Editable editable) { }

    public interface OnSubmitListener {
        void onSubmited(String text);
    }
}
