/*
 * Collects an activation code in a dialog, inserting a dash after every four characters as the
 * user types and enabling the confirm button only at the full formatted length of 19. The layout
 * is inflated in onCreateView and bound in onViewCreated, where the fragment also registers itself
 * as the field's text watcher. The window is sized and styled in onActivityCreated, and
 * onDestroyView removes the watcher and releases the binding. A confirm click hands the text to
 * the listener given to setOnInputListener and then dismisses, while a cancel click only
 * dismisses.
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
import android.widget.EditText;
import android.widget.TextView;

import butterknife.BindDimen;
import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.jalrovik.flo.R;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

public class ActivationInputDialog extends DialogFragment implements TextWatcher {

    @BindView(R.id.edittext)
    EditText mEditText;
    @BindView(R.id.positive)
    TextView mPositiveButton;
    @BindDimen(R.dimen.dialog_width)
    int mWidth;
    @BindDimen(R.dimen.dialog_height)
    int mHeight;
    private Unbinder unbinder;
    private OnSubmitListener submitListener;

    /**
     * Text lengths at which a dash is inserted or removed; with groups of four the finished code
     * reads like ABCD-EFGH-IJKL-MNOP.
     */
    private static final Set<Integer> groupPositions = new HashSet<>(
        Arrays.asList(5, 10, 15)
    );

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
        // With empty text or no listener the click does nothing and the dialog stays open.
        if(!TextUtils.isEmpty(mEditText.getText()) && submitListener != null){
            submitListener.onSubmited(mEditText.getText().toString());
            dismiss();
        }
    }

    public void setOnInputListener(OnSubmitListener submitListener) {
        this.submitListener = submitListener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.layout_dialog_activation, container, false);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        mEditText.removeTextChangedListener(this);
        unbinder.unbind();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        unbinder = ButterKnife.bind(this, view);
        mEditText.addTextChangedListener(this);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        Dialog dialog = getDialog();
        Window window = dialog.getWindow();
        // Requested before super.onActivityCreated, which sets the dialog's content view; a window
        // feature can no longer be requested once content has been added.
        window.requestFeature(Window.FEATURE_NO_TITLE);
        super.onActivityCreated(savedInstanceState);
        window.setBackgroundDrawableResource(R.drawable.shape_dialog_edittext_bg);
        window.setLayout(mWidth, mHeight);
        // Touches outside the dialog do not close it, but the back key still cancels it.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(true);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

    @Override
    public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
        int length = charSequence.length();
        // 19 is four groups of four characters plus three dashes.
        boolean valid = length == 19;
        mPositiveButton.setEnabled(valid);

        // A non-zero count means characters were inserted in this change; zero means the change
        // only removed text.
        boolean add = count >= 1;
        boolean delete = count == 0;
        // Example: typing E after ABCD gives length 5, so the text becomes ABCD-E. Deleting that E
        // leaves ABCD- at length 5 with a trailing dash, which is cut back to ABCD. Each setText
        // re-enters this method, but the new length is always one off a group position (6, 11, 16
        // or 4, 9, 14), so it does not rewrite the text again.
        if(groupPositions.contains(length)){
            if(add){
                // 添加分割符
                CharSequence prefix = charSequence.subSequence(0, length-1);
                mEditText.setText(String.format("%s-%s", prefix, charSequence.charAt(length-1)));
                // Puts the cursor back at the end after the text was replaced.
                mEditText.setSelection(mEditText.getText().length());
            } else if(delete && charSequence.charAt(length-1) == '-'){
                // 删除字符
                mEditText.setText(charSequence.subSequence(0, length-1));
                mEditText.setSelection(mEditText.getText().length());
            }
        }
    }

    @Override
    public void afterTextChanged(Editable editable) { }

    public interface OnSubmitListener {
        void onSubmited(String activationCode);
    }

}
