/*
 * Hosts a single software preview cell bound to the source id "LocalPreviewID" and drives it with
 * a task that reschedules itself. Setting the preview layout data starts the task after 500 ms.
 * From then on, the task calls the cell's release every 66 ms until clear removes it.
 */
package com.valvirex.module.call.video.soft;

import android.content.Context;
import android.util.AttributeSet;

import com.valvirex.module.call.video.BaseVideoCell;
import com.valvirex.module.call.video.PreviewVideoCell;
import com.valvirex.module.call.video.VideoGroupView;
import com.valvirex.module.call.video.layout.CellData;

public class SoftVideoGroupView extends VideoGroupView {

    private PreviewVideoCell previewCell;
    private RefreshTask refreshTask;

    public SoftVideoGroupView(Context context) {
        super(context);
    }

    public SoftVideoGroupView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SoftVideoGroupView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void clear() {
        previewCell.removeCallbacks(refreshTask);
    }

    @Override
    protected void initCells(Context context) {
        previewCell = new SoftPreviewCell(context);
        previewCell.setSourceId("LocalPreviewID");
        addView(previewCell);
        refreshTask = new RefreshTask();

    }

    @Override
    public void setPreviewLayoutData(CellData cellData) {
        super.setPreviewLayoutData(cellData);
        // Each call queues the task once more, and clear drops every queued copy because
        // removeCallbacks removes all pending posts of that runnable.
        previewCell.postDelayed(refreshTask, 500);
    }

    @Override
    protected BaseVideoCell getPreviewCell() {
        return previewCell;
    }


    /**
     * Periodically refreshes the preview cell, rescheduling itself every 66 ms.
     */
    class RefreshTask implements Runnable {

        @Override
        public void run() {
            // For SoftPreviewCell, release pauses the local preview when it is visible; a 66 ms
            // delay gives about 15 runs a second.
            previewCell.release();
            previewCell.postDelayed(this, 66);
        }
    }

}
