/*
 * Draws one text item as two StaticLayouts, a black outline under a filled copy, at its current
 * position on a Canvas. Each constructor stores content, position, colour and size, and measure()
 * rebuilds both layouts plus the width and height that getWidth and getHeight report. doDraw
 * centres the text when the class-wide base speed is 0; otherwise it draws and then shifts the
 * text 1.5 px left, wrapping to the canvas's right edge once the text is fully off the left side.
 */
package com.jalrovik.flo.openDanmaku;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.annotation.Keep;
import android.text.Layout;
import android.text.SpannableString;
import android.text.StaticLayout;
import android.text.TextPaint;

@Keep
public class DanmakuItem implements DanmakuDrawable {
    // 速度因子
    private float mFactor;

    // 默认基准速度
    private static final int DEFAULT_BASE_SPEED = 3;

    /**
     * Static, so setBaseSpeed on any item switches every item between scrolling (non-zero) and
     * centred (0).
     */
    private static int sBaseSpeed = DEFAULT_BASE_SPEED;

    // 默认字体大小
    private static final int DEFAULT_TEXT_SIZE = 48;
    // 弹幕内容
    private SpannableString mContent;
    // 弹幕上下文，主要用于获取资源
    private Context mContext;
    // 弹幕内容布局
    private StaticLayout staticLayout;
    // 弹幕描边布局
    private StaticLayout borderStaticLayout;
    // 弹幕描边画笔
    private static TextPaint strokePaint = new TextPaint();
    // 当前X坐标
    private float mCurrX;
    // 当前Y坐标
    private float mCurrY;
    // 弹幕内容高度
    private int mContentHeight;
    // 弹幕内容宽度
    private int mContentWidth;
    // 弹幕内容颜色
    private int mTextColor = Color.WHITE;
    // 字体大小
    private int mTextSize;

    static {
        // One stroke paint serves as the template for all items. measure() copies it and sets the
        // copy's text size, so each border layout keeps the size it was built with.
        strokePaint.setARGB(255, 0, 0, 0);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeWidth(3);
        strokePaint.setAntiAlias(true);
    }

    /**
     * Colour 0 and size 0 leave the text white at DEFAULT_TEXT_SIZE dp, with speed factor 1.
     */
    public DanmakuItem(Context context, CharSequence charSequence, int x) {
        this(context, new SpannableString(charSequence), x, 0, 0,
                0, 1f);
    }

    public DanmakuItem(Context context, CharSequence charSequence, int x, int y) {
        this(context, new SpannableString(charSequence), x, y, 0,
                0, 1f);
    }

    public DanmakuItem(Context context, SpannableString charSequence, int x, int y, int textColor, int fontSize, float factor) {
        mContext = context;
        mContent = charSequence;
        mCurrX = x;
        mCurrY = y;
        setTextColor(textColor);
        setTextSize(fontSize);
        mFactor = factor;
        // Builds the final layouts once colour and size are both set; the setters' own measure()
        // calls run with whatever the other field held at that moment.
        measure();
    }

    private static int dip2px(Context context, float dpValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        // With density 1.5, 48 dp gives 48 * 1.5 + 0.5 = 72.5, truncated to 72 px.
        return (int) (dpValue * scale + 0.5f);
    }

    private static int getFontHeight(TextPaint testPaint) {
        Paint.FontMetrics fm = testPaint.getFontMetrics();
        // E.g. top -50.2 and descent 13.1 give ceil(63.3) + 2 = 66 px.
        return (int) Math.ceil(fm.descent - fm.top) + 2;
    }

    private void measure() {
        TextPaint p = new TextPaint();
        p.setAntiAlias(true);
        p.setColor(mTextColor);
        p.setTextSize(mTextSize);
        TextPaint sp = new TextPaint(strokePaint);
        sp.setTextSize(mTextSize);

        mContentHeight = getFontHeight(p);

        // Layout width is the one-line desired width plus 1 px to cover truncating the float; the
        // outline layout below uses the same width, measured with the fill paint, so both lay the
        // text out alike.
        staticLayout = new StaticLayout(mContent, p,
                (int) Layout.getDesiredWidth(mContent, 0, mContent.length(), p) + 1, Layout.Alignment.ALIGN_NORMAL,
                1.0F, 0.0F, false);
        mContentWidth = staticLayout.getWidth();

        // 同时生成描边用布局
        borderStaticLayout = new StaticLayout(mContent, sp,
                (int) Layout.getDesiredWidth(mContent, 0, mContent.length(), p) + 1, Layout.Alignment.ALIGN_NORMAL,
                1.0F, 0.0F, false);
    }

    @Override
    public void doDraw(Canvas canvas) {
        int width = canvas.getWidth();
        int height = canvas.getHeight();

        if (sBaseSpeed == 0) {
            canvas.save();
            // Integer division: a 1080 px canvas and 200 px text give x = 440.
            mCurrX = (width - mContentWidth) / 2;
            canvas.translate(mCurrX, mCurrY);
            // Outline first, fill on top, so only the outer part of the stroke shows.
            borderStaticLayout.draw(canvas);
            staticLayout.draw(canvas);
            canvas.restore();
        } else {
            canvas.save();
            canvas.translate(mCurrX, mCurrY);
            borderStaticLayout.draw(canvas);
            staticLayout.draw(canvas);
            canvas.restore();

            mCurrX -= 1.5F;

            // Wraps once the right edge passes x = 0; a 200 px item wraps when x drops below -200.
            if (mCurrX < -mContentWidth) {
                // 循环利用
                mCurrX = width;
            }
        }

    }

    public int getBaseSpeed() {
        return sBaseSpeed;
    }

    public int getHeight() {
        return mContentHeight;
    }

    public float getSpeedFactor() {
        return mFactor;
    }

    public int getWidth() {
        return mContentWidth;
    }

    public boolean isOut() {
        // Same threshold as the wrap in doDraw.
        return mCurrX < 0 && Math.abs(mCurrX) > mContentWidth;
    }

    public void release() {
        mContext = null;
    }

    public void setBaseSpeed(int baseSpeed) {
        DanmakuItem.sBaseSpeed = baseSpeed;
    }

    public void setPosition(int position) {
        // Lanes 0 to 2 map to fixed y values in px; any other value leaves y unchanged.
        switch (position) {
            case 0:
                mCurrY = 40;
                break;
            case 1:
                mCurrY = 570;
                break;
            case 2:
               mCurrY = 1000;
                break;
        }
    }

    public void setSpeedFactor(float factor) {
        mFactor = factor;
    }

    public void setTextColor(int textColor) {
        // Positive values are read as colour resource ids; 0 or negative keeps the current colour,
        // white by default.
        if (textColor > 0) {
            mTextColor = mContext.getResources().getColor(textColor);
            measure();
        }
    }

    public void setTextSize(int fontSize) {
        // A non-positive size takes DEFAULT_TEXT_SIZE dp without re-measuring.
        if (fontSize > 0) {
            mTextSize = dip2px(mContext, fontSize);
            measure();
        } else {
            mTextSize = dip2px(mContext, DEFAULT_TEXT_SIZE);
        }
    }

    public void setYPosition(int draw) {
        mCurrY = draw;
    }
}
