/*
 * Holds one layout cell's fractional rectangle.
 */
package com.valvirex.module.call.video.layout;

import android.graphics.RectF;
import android.support.annotation.Keep;

/**
 * One cell of a layout: a rectangle given as fractions of the video group's width and height
 * (0 to 1), so VideoGroupView scales it to pixels when it lays the cells out.
 */
@Keep
public class CellData {

    private final RectF rect;

    public CellData(float left, float top, float right, float bottom) {
        this.rect = new RectF(left, top, right, bottom);
    }

    /**
     * Returns the stored RectF itself, so a change made through it alters the cell for every
     * layout that shares this CellData.
     */
    public RectF getRect() {
        return rect;
    }

    @Override
    public String toString() {
        return "CellData" + rect.toShortString();
    }
}
