/*
 * Pins the caret after the last character: whenever the selection changes, it is moved back to the
 * end of the text before the normal selection handling runs.
 */
package com.jalrovik.flo.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * An EditText that always keeps the cursor at the end of its text.
 */
public class FixedSelectionEdittext extends EditText {
    public FixedSelectionEdittext(Context context) {
        this(context, null);
    }

    public FixedSelectionEdittext(Context context, AttributeSet attrs) {
        // Passing editTextStyle as the default style gives a view inflated from XML the usual
        // EditText look.
        this(context, attrs, android.R.attr.editTextStyle);
    }

    public FixedSelectionEdittext(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onSelectionChanged(int selStart, int selEnd) {
        CharSequence text = getText();
        int length = text.length();
        setSelection(length);
        super.onSelectionChanged(selStart, selEnd);
    }

}
