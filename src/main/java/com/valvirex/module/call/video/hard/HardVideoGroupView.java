/*
 * Fills the video group with a single hardware preview cell, which initCells creates and adds and
 * getPreviewCell returns.
 */
package com.valvirex.module.call.video.hard;

import android.content.Context;
import android.util.AttributeSet;

import com.valvirex.module.call.video.BaseVideoCell;
import com.valvirex.module.call.video.VideoGroupView;

public class HardVideoGroupView extends VideoGroupView {
    private Context context;
    /**
     * This field has no initializer, so a value set by initCells is kept even if initCells runs
     * from the super constructor.
     */
    private HardPreviewCell previewCell;

    public HardVideoGroupView(Context context) {
        super(context);
    }

    public HardVideoGroupView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HardVideoGroupView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void initCells(Context context) {
        this.context = context;
        previewCell = new HardPreviewCell(context);
        addView(previewCell);
    }

    @Override
    protected BaseVideoCell getPreviewCell() {
        return previewCell;
    }

}
