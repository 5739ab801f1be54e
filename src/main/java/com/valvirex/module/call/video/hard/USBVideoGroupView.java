/*
 * Fills the video group with a single USBPreviewCell, which initCells creates and adds and
 * getPreviewCell returns. The field has no initializer, so the cell assigned there is kept even if
 * initCells runs from the super constructor.
 */
package com.valvirex.module.call.video.hard;

import android.content.Context;
import android.util.AttributeSet;

import com.valvirex.module.call.video.BaseVideoCell;
import com.valvirex.module.call.video.VideoGroupView;

public class USBVideoGroupView extends VideoGroupView {

    private BaseVideoCell previewCell;

    public USBVideoGroupView(Context context) {
        super(context);
    }

    public USBVideoGroupView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public USBVideoGroupView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected BaseVideoCell getPreviewCell() {
        return previewCell;
    }

    @Override
    protected void initCells(Context context) {
        previewCell = new USBPreviewCell(context);
        addView(previewCell);
    }

}
