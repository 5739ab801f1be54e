/*
 * Renders a placeholder cell with no video surface. It is a plain View that hands each bound
 * CellViewState to a VideoCellOverlay, keeps that overlay sized to its measured and laid-out
 * bounds, and draws only the overlay. View id, participant id and face info are ignored, and
 * getViewId always returns 0.
 */
package com.valvirex.module.call.video;

import android.content.Context;
import android.graphics.Canvas;
import android.view.View;

import com.valvirex.module.call.data.AiFacesInfo;
import com.valvirex.module.call.video.model.CellViewState;
import com.valvirex.module.call.video.layout.CellData;
import com.valvirex.resource.ResourceIds;
import com.jalrovik.log.Logger2;
import com.jalrovik.log.LoggerManager;

/**
 * 空cell
 *
 */
public class NoVideoCell extends View implements VideoCell {

    private CellData layoutData;

    
    private static final Logger2 LOG = LoggerManager.getLogger("NoVideoCell");
    private VideoCellOverlay    renderer;

    public NoVideoCell(Context context) {
        super(context);

        // The border width in pixels is read from resources once and given to the overlay, which
        // holds all of the cell's drawing state.
        int borderWidth = context.getResources().getDimensionPixelSize(ResourceIds.DimenIds.video_call_border_width);
        renderer = new VideoCellOverlay(context, borderWidth);

    }

    @Override
    public void release() {


    }

    @Override
    public void bind(CellViewState viewState, boolean playstateChanged) {
        renderer.setOverlayData(viewState);
        // Requesting layout makes onMeasure and onLayout resize the overlay to the current bounds
        // after new data arrives.
        requestLayout();
    }

    @Override
    public View getCellLayout() {
        return this;
    }

    @Override
    public int getViewId() {
        return 0;
    }

    @Override
    protected void onDraw(Canvas canvas) {

        super.onDraw(canvas);

        renderer.draw(canvas);
    }

    @Override
    protected void onLayout(boolean changed, int leftPos, int top, int right, int bottom) {
        super.onLayout(changed, leftPos, top, right, bottom);
        renderer.updateLayout(right - leftPos, bottom - top);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int pHeight = getMeasuredHeight();
        int pWidth = getMeasuredWidth();
        // Skips a zero width or height: a measurement such as 0x120 leaves the overlay unchanged,
        // while onLayout still passes the final size.
        if (pWidth != 0 && pHeight != 0) {
            renderer.updateLayout(pWidth, pHeight);
        }
    }

    @Override
    public void setLayoutData(CellData layoutData) {
        this.layoutData = layoutData;
    }

    @Override
    public CellData getLayoutData() {
        return layoutData;
    }

    @Override
    public void setViewId(int participantId) {

    }

    @Override
    public void setDisplayNameSize(int model) {
        renderer.setDisplayMode(model);
    }


    @Override
    public void setAiFaceInfo(AiFacesInfo info) {

    }

    @Override
    public void setParticipantId(int participantId) {
        
    }

}
