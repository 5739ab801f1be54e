/*
 * Draws a table of strings on a rounded translucent background. The header row shows the second
 * element of each column pair, and each row map is looked up by the pair's first element. setData
 * stores the lists and requests layout. onMeasure then reads the layout margins, sizes the height
 * from the row count and splits the remaining width evenly into columnWidth, which onDraw depends
 * on. Each cell's text is centred in its column and cut with an ellipsis when it does not fit.
 */
package com.valvirex.module.call.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;

import com.valvirex.resource.ResourceIds;

import java.util.List;
import java.util.Map;

public class StringMatrixView extends View {

    private List<Pair<String, String>> columns;
    private List<Map<String, Object>> rows;
    private int columnWidth;
    private Paint textPaint;
    private Paint backgroundPaint;
    private int ellipsisWidth;
    private int marginLeft;
    private int marginTop;
    private int marginRight;
    private int marginBottom;
    private RectF rect;
    private int cellPadding;
    private int dividerWidth;
    private Paint dividerPaint;
    /**
     * Scratch buffer reused by every drawClippedText call; only the first 20 characters of a
     * string are measured, so any longer string is always shortened with an ellipsis.
     */
    private float[] charWidths;
    private int lineHeight;
    private int descent;
    private int ascent;

    public StringMatrixView(Context context) {
        super(context);
        initPaints(context);
    }

    public StringMatrixView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaints(context);
    }

    public StringMatrixView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaints(context);
    }

    private void initPaints(Context context) {
        Resources resources = context.getResources();
        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setColor(Color.WHITE);
        textPaint.setTextSize(resources.getDimension(ResourceIds.DimenIds.sp24));
        final String ellipsis = "...";
        final int ellipsisLength = ellipsis.length();
        final float[] ellipsisWidths = new float[ellipsisLength];
        textPaint.getTextWidths(ellipsis, ellipsisWidths);
        ellipsisWidth = sumWidths(ellipsisWidths, ellipsisLength);

        Paint.FontMetricsInt metrics = textPaint.getFontMetricsInt();
        descent = metrics.descent;
        ascent = metrics.ascent;
        // The ascent is negative, so this is the full text height; onMeasure uses it per line.
        lineHeight = metrics.descent - metrics.ascent;

        backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        backgroundPaint.setColor(resources.getColor(ResourceIds.ColorIds.white_25));
        rect = new RectF();

        cellPadding = 20;
        dividerWidth = 2;
        dividerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        dividerPaint.setColor(resources.getColor(ResourceIds.ColorIds.black_20));
        dividerPaint.setStyle(Paint.Style.FILL);

        // make it big enough to hold all the individual widths returned by getTextWidths.
        charWidths = new float[20];
    }

    /**
     * Measures up to charWidths.length characters, then drops characters from the end until the
     * rest plus the ellipsis fits. For example, width 100, ellipsisWidth 30 and ten characters of
     * 15 each give 150, so trimming stops at 4 characters (60), then "..." is appended.
     */
    private void drawClippedText(Canvas canvas, float baseline, int left, String src, Paint paint, int width) {
        int srcLen = src.length();
        // count is the number of characters actually measured, so count < srcLen means the string
        // was cut by the buffer size.
        int count = paint.getTextWidths(src, 0, Math.min(srcLen, charWidths.length), charWidths);
        int textWidth = sumWidths(charWidths, count);
        if (textWidth > width || count < srcLen) {
            // Trim characters from the end until the text plus the ellipsis fits the column,
            // stopping at zero characters when the column is narrower than the ellipsis.
            while (count > 0 && textWidth > width - ellipsisWidth) {
                textWidth -= charWidths[--count];
            }
            String dst = src.substring(0, count).concat("...");
            src = dst;
        }
        // Horizontal centring uses integer division of the leftover space.
        canvas.drawText(src, left + (width - textWidth) / 2, baseline, paint);
    }

    /**
     * Keeps the given lists; requestLayout makes onMeasure recompute the height and columnWidth
     * for the new counts.
     */
    public void setData(List<Pair<String, String>> columns, List<Map<String, Object>> rows) {
        this.columns = columns;
        this.rows = rows;

        requestLayout();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        int width = canvas.getWidth();
        int height = canvas.getHeight();
        final int columnCount = (columns != null) ? columns.size() : 0;
        final int rowCount = (rows != null) ? rows.size() : 0;

        // With fewer than two columns or no rows nothing is drawn, not even the background.
        if (columnCount <= 1 || rowCount <= 0) {
            return;
        }

        rect.set(0, 0, width, height);
        canvas.drawRoundRect(rect, 10, 10, backgroundPaint);

        int offsetX;
        // Subtracting the negative ascent puts the top of the header text one cellPadding below
        // the top margin.
        float offsetY = marginTop + cellPadding - ascent;

        // draw headers
        for (int i = 0; i < columnCount; i++) {
            offsetX = columnWidth * i + marginLeft;
            // Vertical dividers go at the left edge of every column except the first.
            if (i != 0) {
                rect.set(offsetX, 0, offsetX + dividerWidth, height);
                canvas.drawRect(rect, dividerPaint);
            }
            drawClippedText(canvas, offsetY, offsetX, columns.get(i).second, textPaint, columnWidth);
        }

        // draw rows
        offsetY += descent;
        // Each row adds padding below the previous text, a horizontal divider, then more padding
        // before its baseline. With ascent -20, descent 5, padding 20, divider 2 and no margin,
        // the header baseline is 40, the divider spans 65 to 67 and the first row's baseline is
        // 107.
        for (int r = 0; r < rowCount; r++) {
            offsetY += cellPadding;
            rect.set(0, offsetY, width, offsetY + dividerWidth);
            canvas.drawRect(rect, dividerPaint);

            offsetY += cellPadding + dividerWidth - ascent;
            Map<String, Object> content = rows.get(r);
            for (int c = 0; c < columnCount; c++) {
                offsetX = columnWidth * c + marginLeft;
                // Cells are keyed by the column's first element; a missing or null value shows
                // "----".
                Object cell = content.get(columns.get(c).first);
                drawClippedText(canvas, offsetY, offsetX, (cell != null) ? String.valueOf(cell) : "----", textPaint, columnWidth);
            }

            offsetY += descent;
        }
    }

    /**
     * Sums the first count widths and truncates the total toward zero.
     */
    static int sumWidths(float[] a, int count) {
        float sum = 0;
        for (int i = 0; i < count; i++) {
            sum += a[i];
        }
        return Float.valueOf(sum).intValue();
    }

    /**
     * Margins are updated only when the parent supplies MarginLayoutParams; otherwise earlier
     * values, initially zero, stay.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        ViewGroup.LayoutParams params = getLayoutParams();
        if (params instanceof ViewGroup.MarginLayoutParams) {
            marginLeft = ((ViewGroup.MarginLayoutParams)params).leftMargin;
            marginTop = ((ViewGroup.MarginLayoutParams)params).topMargin;
            marginRight = ((ViewGroup.MarginLayoutParams)params).rightMargin;
            marginBottom = ((ViewGroup.MarginLayoutParams)params).bottomMargin;
        }

        // One extra line for the header; null rows give a height of only the margins.
        final int lineCount = (rows != null) ? rows.size() + 1 : 0;
        final int columnCount = (columns != null) ? columns.size() : 0;
        int dividerCount = lineCount > 0 ? lineCount - 1 : 0;

        // The height ignores heightMeasureSpec and is (lineHeight + 2 * cellPadding) per line,
        // plus margins and one divider per data row.
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                (lineHeight + cellPadding * 2) * lineCount + marginTop + marginBottom + dividerCount * dividerWidth);

        int width = getMeasuredWidth() - marginLeft - marginRight;
        // Integer division drops leftover pixels, for example 1000 / 3 gives 333; with no columns
        // the whole width is used.
        columnWidth = (columnCount > 0) ? width / columnCount : width;
    }
}
