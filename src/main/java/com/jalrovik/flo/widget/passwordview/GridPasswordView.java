/*
 * A numeric EditText that never paints its own text and instead draws six bordered cells with a
 * dot for each character typed. init sets the input type, a length filter, the two paints and a
 * TextWatcher whose afterTextChanged feeds notifyChanged, which reports to the single listener.
 * onDraw reads only length(), so the digits themselves never reach the screen.
 */
package com.jalrovik.flo.widget.passwordview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * Password entry drawn as a row of cells, one dot per digit typed. The listener hears every
 * change, and onInputFinish once all cells are filled.
 */
public class GridPasswordView extends EditText {

    public interface OnPasswordChangedListener {
        void onTextChanged(String psw);

        void onInputFinish(String psw);
    }

    /**
     * Both the number of cells drawn and the cap the LengthFilter enforces; notifyChanged treats
     * reaching it as a finished entry.
     */
    private static final int PASSWORD_LENGTH = 6;

    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint dotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private OnPasswordChangedListener listener;

    public GridPasswordView(Context context) {
        super(context);
        init();
    }

    public GridPasswordView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
        // Caps input at six characters, so the typed count in onDraw can never exceed the cells it
        // draws.
        setFilters(new InputFilter[] { new InputFilter.LengthFilter(PASSWORD_LENGTH) });
        setCursorVisible(false);
        setLongClickable(false);
        // Drops the EditText's default background, so the cells drawn in onDraw are the only
        // visible frame.
        setBackground(null);
        float density = getResources().getDisplayMetrics().density;
        borderPaint.setStyle(Paint.Style.STROKE);
        // One pixel per density unit, so the cell border is 1dp wide on any screen.
        borderPaint.setStrokeWidth(density);
        borderPaint.setColor(Color.GRAY);
        dotPaint.setColor(Color.BLACK);
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                notifyChanged(s.toString());
            }
        });
    }

    /**
     * Runs on every text change, clearPassword included; with no listener set the change is
     * dropped. onInputFinish follows onTextChanged whenever the new text is exactly six characters
     * long, so it fires again if the text changes while staying at six.
     */
    private void notifyChanged(String password) {
        if (listener == null) {
            return;
        }
        listener.onTextChanged(password);
        if (password.length() == PASSWORD_LENGTH) {
            listener.onInputFinish(password);
        }
    }

    public void setOnPasswordChangedListener(OnPasswordChangedListener listener) {
        this.listener = listener;
    }

    public void clearPassword() {
        // Goes through the TextWatcher like typing does, so the listener hears an empty password.
        setText("");
    }

    /**
     * Draws the cells and dots instead of the text.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        // Half the stroke width is kept inside the view on each side so the outer border lines are
        // not clipped at the edges.
        float inset = borderPaint.getStrokeWidth() / 2;
        // Example: a 300px wide view at density 2 gives inset 1 and cells of (300 - 2) / 6, about
        // 49.67px each.
        float cellWidth = (getWidth() - 2 * inset) / PASSWORD_LENGTH;
        float top = inset;
        float bottom = getHeight() - inset;
        // An eighth of the smaller of cell width and cell height, so the dot stays inside cells of
        // any shape.
        float radius = Math.min(cellWidth, bottom - top) / 8;
        int typed = length();
        for (int i = 0; i < PASSWORD_LENGTH; i++) {
            float left = inset + i * cellWidth;
            canvas.drawRect(left, top, left + cellWidth, bottom, borderPaint);
            // Cells to the left of the typed count get a dot at their centre; later cells stay
            // empty.
            if (i < typed) {
                canvas.drawCircle(left + cellWidth / 2, (top + bottom) / 2, radius, dotPaint);
            }
        }
    }
}
