/*
 * Shows the local preview through a LocalPreviewView that fills the cell, stretched 5% vertically,
 * and draws the cell decoration over it. release pauses that preview only while it is visible, and
 * setSourceId passes the id on to it.
 */
package com.valvirex.module.call.video.soft;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.view.TextureView;
import android.view.ViewGroup;

import com.valvirex.module.call.video.PreviewVideoCell;
import com.valvirex.module.call.view.preview.local.LocalPreviewView;

public class SoftPreviewCell extends PreviewVideoCell {

    private final LocalPreviewView localView;

    public SoftPreviewCell(Context context) {
        super(context);
        localView = new LocalPreviewView(context);
        localView.setContent(false);
        addView(localView, new ViewGroup.LayoutParams(-1, -1));
        Matrix matrix = new Matrix();
        matrix.setScale(1,1.05f);
        localView.setTransform(matrix);
    }

    @Override
    public void release() {
        if (localView.getVisibility() == VISIBLE) {
            localView.pausePreview();
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Children are drawn first and the decoration after, so the decoration is painted on top
        // of the video.
        super.dispatchDraw(canvas);
        drawCellDecoration(canvas);
    }

    @Override
    public TextureView getVideoView() {
        return localView;
    }

    @Override
    public void setSourceId(String id) {
        localView.setSourceId(id);
    }
}
