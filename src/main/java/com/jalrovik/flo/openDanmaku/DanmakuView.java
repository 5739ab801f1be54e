/*
 * Keeps a list of DanmakuItem and draws the items only after show() and while the list is not
 * empty. Every change calls invalidate, so the next frame reflects it. onDraw then asks for
 * another frame with postInvalidateOnAnimation, which gives a draw loop that stops by itself once
 * the view is hidden or cleared.
 */
package com.jalrovik.flo.openDanmaku;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Transparent overlay that scrolls the danmaku (caption) items over the call. While shown it
 * redraws every animation frame, and each item moves itself a step when it is drawn.
 */
public class DanmakuView extends View {

    private final List<DanmakuItem> items = new ArrayList<>();
    private boolean showing;

    public DanmakuView(Context context) {
        super(context);
    }

    public DanmakuView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DanmakuView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void addItem(DanmakuItem item) {
        items.add(item);
        invalidate();
    }

    public void show() {
        showing = true;
        invalidate();
    }

    public void hide() {
        showing = false;
        invalidate();
    }

    public void clear() {
        // Releases each item before the list is emptied.
        for (DanmakuItem item : items) {
            item.release();
        }
        items.clear();
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Returning here, before postInvalidateOnAnimation, ends the frame loop; addItem or show
        // restarts it through invalidate.
        if (!showing || items.isEmpty()) {
            return;
        }
        for (DanmakuItem item : items) {
            item.doDraw(canvas);
        }
        // Schedules the next frame so the items keep moving; this line is the only place the loop
        // continues.
        postInvalidateOnAnimation();
    }
}
