/*
 * Abstract cell that places a TextureView supplied by a subclass inside a border and draws a
 * VideoCellOverlay over it. The preview drawable, source id, mute flags and paused state live in
 * fields. Each setter that changes them calls refreshCell, which rebuilds a CellViewState from all
 * of these fields, hands it to the overlay and requests layout. Measure and layout keep the
 * overlay sized to the cell, and face info and changes to the layout rect are forwarded to the
 * overlay.
 */
package com.valvirex.module.call.video;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.TextureView;

import com.valvirex.module.call.data.AiFacesInfo;
import com.valvirex.module.call.video.model.CellViewState;
import com.valvirex.module.call.video.layout.CellData;
import com.valvirex.resource.ResourceIds;
import com.jalrovik.log.Logger2;
import com.jalrovik.log.LoggerManager;

/**
 * !会议界面视频区域中各个视频区域显示.<br/>
 * 负责video view 的布局的设置. <br/>
 *
 */
public abstract class PreviewVideoCell extends BaseVideoCell {

    private final static Logger2  LOG   = LoggerManager.getLogger("PreviewVideoCell");


    private String                sourceId;
    private boolean               videoMuted;
    private boolean               audioMuted;
    private CellData              layoutData;
    private AiFacesInfo           aiFaceInfo;
    private Drawable              preview;

    private boolean               pausedState;

    private String pauseText;


    /**
     * Pixel inset on every side of the video view, also passed to the overlay.
     */
    private final int             borderWidth;


    /**
     * Reused by every drawCellDecoration call instead of allocating a new Rect for each draw.
     */
    private Rect clipRect;

    private VideoCellOverlay renderer;

    public PreviewVideoCell(Context context) {
        super(context);

        borderWidth = context.getResources().getDimensionPixelSize(ResourceIds.DimenIds.video_call_border_width);
        clipRect = new Rect();

        renderer = new VideoCellOverlay(context, borderWidth);

    }



    private void refreshCell() {
        // Text precedence: paused text wins, then the video-paused string when video is muted,
        // otherwise an empty name. For example, paused with video muted shows pauseText.
        String displayName = "";
        if (pausedState) {
            displayName = pauseText;
        } else if (videoMuted) {
            displayName = getResources().getString(ResourceIds.StringIds.call_video_pause);
        }

        CellViewState viewState = new CellViewState(sourceId, preview, true, videoMuted, audioMuted, displayName, false, pausedState);

        renderer.setOverlayData(viewState);

        requestLayout();
    }

    protected void drawCellDecoration(Canvas canvas) {

        Rect clip = clipRect;
        // getClipBounds fills clip and returns false when the clip is empty, and clipRect reports
        // whether the result is non-empty, so the overlay is drawn only when some area is visible.
        if (canvas.getClipBounds(clip) && canvas.clipRect(clip)) {
            renderer.draw(canvas);
        }

    }





    @Override
    public void setPreview(Drawable previews, String joinName) {
        this.preview = previews;
        this.sourceId = joinName;
        refreshCell();

    }

    @Override
    protected void setPausedState(boolean pause, String pauseText) {
        this.pausedState = pause;
        this.pauseText = pauseText;
        refreshCell();
    }

    @Override
    public CellData getLayoutData() {
        return layoutData;
    }

    @Override
    protected void onLayout(boolean changed, int leftPos, int top, int right, int bottom) {

        // For example, a 320x180 cell with borderWidth 2 places the video view at (2,2)-(318,178).
        int mWidth = right - leftPos;
        int mHeight = bottom - top;

        TextureView textureView = getVideoView();
        if (textureView != null) {
            textureView.layout(borderWidth, borderWidth, mWidth - borderWidth, mHeight - borderWidth);
        }

        renderer.updateLayout(mWidth,mHeight);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        measureChildren(widthMeasureSpec, heightMeasureSpec);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int pHeight = getMeasuredHeight();
        int pWidth = getMeasuredWidth();

        LOG.info("onMeasure() called with: MeasuredHeight = [" + pHeight + "]"+", pWidth = [" + pWidth + "]");

        if (pWidth != 0 && pHeight != 0) {
            renderer.updateLayout(pWidth,pHeight);
        }
    }

    @Override
    public void setAiFaceInfo(AiFacesInfo info) {

        // When both the stored info and the new info are null there is nothing to clear, so the
        // overlay update and the redraw are skipped; a stored value followed by null clears the
        // faces once.
        if(aiFaceInfo == null && info == null ){
            LOG.warn("AiFacesInfo is null, ignore it");
            return;
        }
        renderer.updateFaces(info);

        invalidate();

        aiFaceInfo = info;

    }

    @Override
    public void setAudioMuted(boolean audioMuted) {
        this.audioMuted = audioMuted;
        refreshCell();
    }

    @Override
    public void setDisplayNameSize(int displayNameSize) {
        renderer.setDisplayMode(displayNameSize);
    }

    @Override
    public void setLayoutData(CellData layoutData) {

        // A moved or resized cell rect clears the old face boxes. Once previous data exists, the
        // new layoutData must be non-null, because its getRect is called here.
        if (this.layoutData != null && !this.layoutData.getRect().equals((layoutData).getRect())){
            LOG.debug("celldata has changed, should relayout face");
            renderer.updateFaces((AiFacesInfo)null);
        }
        this.layoutData = layoutData;
        requestLayout();
    }

    @Override
    public void setVideoMuted(boolean videoMuted) {
        this.videoMuted = videoMuted;
        refreshCell();
    }
}
