/*
 * Shows one remote video stream through a TextureView whose SurfaceTexture comes from
 * SurfaceTextureManager by view id, and draws a VideoCellOverlay on top after its children.
 * setViewId swaps in a new TextureView bound to the manager's texture, or records a pending id
 * when no texture is available yet. The surface listener re-applies the texture when the view's
 * surface becomes available and hands it back on destruction. Both release and detaching from the
 * window return the texture to the manager, reset viewId to -1 and clear the face boxes; detaching
 * also drops any pending id.
 */
package com.valvirex.module.call.video;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;

import com.valvirex.module.call.data.AiFacesInfo;
import com.valvirex.module.call.video.model.CellViewState;
import com.valvirex.module.call.video.layout.CellData;
import com.valvirex.resource.ResourceIds;
import com.jalrovik.log.Logger2;
import com.jalrovik.log.LoggerManager;
import vulture.module.call.surfacetexture.SurfaceTextureManager;

/**
 * !会议界面视频区域中各个视频区域显示.<br/>
 * 负责video view 的添加、删除和布局的设置. <br/>
 *
 */
public class RemoteVideoCell  extends ViewGroup implements VideoCell {

    private final static Logger2  LOG                        = LoggerManager.getLogger("RemoteVideoCell");


    /** 用来承载视频显示区域 SurfaceTexture */
    private SurfaceTexture        surfaceTexture             = null;


    private CellData              layoutData;
    private AiFacesInfo           aiFaceInfo;
    private TextureView           textureView;
    /**
     * -1 means no stream is bound; applySurface acts only for ids above 0.
     */
    private int viewId = -1;
    /**
     * An id that setViewId could not serve because the manager had no texture yet; it is -1 when
     * there is none.
     */
    private int pendingViewId = -1;

    private int borderWidth;

    private int                 activeBorderColor;

    private Rect clipRect;
    private VideoCellOverlay renderer;

    private int participantId = -1;

    public RemoteVideoCell(Context context) {
        super(context);
        init(context);
    }

    private void init(Context context) {
        inflate(context, ResourceIds.LayoutIds.view_remote_cell, this);
        Resources resources = context.getResources();
        borderWidth = resources.getDimensionPixelSize(ResourceIds.DimenIds.video_call_border_width);
        activeBorderColor = resources.getColor(ResourceIds.ColorIds.active_video_cell_border_color);
        textureView = (TextureView) this.findViewById(ResourceIds.ViewIds.video_view);
        textureView.setSurfaceTextureListener(surfaceListener);

        clipRect = new Rect();


        renderer = new VideoCellOverlay(context, borderWidth);

    }


    /**
     *  释放掉已分配但没绑定到页面而导致没显示的流
     */
    private void releasePendingSurface() {
        if(pendingViewId != -1){
            LOG.info("releaseSurfacePendingView");
            SurfaceTextureManager.getInstance().releasePendingView(pendingViewId);
            pendingViewId = -1;
        }
    }

    private TextureView.SurfaceTextureListener surfaceListener = new TextureView.SurfaceTextureListener() {

        @Override
        public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {

            // Binds the manager's texture for the current viewId once the view's own surface is
            // ready.
            applySurface();

        }

        @Override
        public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {

        }

        @Override
        public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
            // Returning false means TextureView does not release the SurfaceTexture; the manager
            // receives it instead, and the field is cleared so the next applySurface fetches it
            // again.
            SurfaceTextureManager.getInstance().releaseSurface(viewId, surface, false);
            surfaceTexture = null;
            return false;
        }

        @Override
        public void onSurfaceTextureUpdated(SurfaceTexture surface) {

        }

    };


    private void applySurface() {
        // Ids of 0 or below, including the initial -1, bind nothing.
        if (viewId > 0) {
            if(surfaceTexture == null) {
                surfaceTexture = SurfaceTextureManager.getInstance().getSurfaceTexture(viewId);
                LOG.debug("onSurfaceTextureAvailable: set surface when surface is null " + surfaceTexture);
                if (surfaceTexture == null) {
                    return;
                }
            } else {
                SurfaceTexture newSurfaceTexture = SurfaceTextureManager.getInstance().getSurfaceTexture(viewId);
                // If the manager returns the texture that is already set, nothing is re-applied,
                // and a null result keeps the current texture.
                if(newSurfaceTexture == null || newSurfaceTexture == surfaceTexture) {
                    return;
                }
                surfaceTexture = newSurfaceTexture;
                LOG.debug("onSurfaceTextureAvailable: set surface when optinal is not null" + surfaceTexture);
            }
            textureView.setSurfaceTexture(surfaceTexture);
        }
    }

    @Override
    public void release() {
        if (textureView != null) {
            // The video view is detached before the texture is handed back, and viewId then
            // returns to -1 so later calls stop using the old id.
            removeView(textureView);
            textureView = null;
        }
        renderer.updateFaces((AiFacesInfo)null);

        if (surfaceTexture != null) {
            // 当占用surface的视频退出时，释放此surface，供其他视频绑定
            SurfaceTextureManager.getInstance().releaseSurface(viewId, surfaceTexture, false);
        }
        viewId = -1;

    }


    @Override
    public void bind(CellViewState viewState, boolean playstateChanged) {
        renderer.setOverlayData(viewState);
        // A width-5 border in the active colour is set only when the state is audio-muted and
        // playstateChanged is true; every other bind sets a zero border.
        if(viewState.audioMuted && playstateChanged){
            renderer.setBorder(5, activeBorderColor);
        } else {
            renderer.setBorder(0, 0);
        }
        requestLayout();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Children, including the video view, draw first so the overlay lands on top, and only
        // when the clip is non-empty.
        super.dispatchDraw(canvas);
        Rect clip = clipRect;
        if (canvas.getClipBounds(clip) && canvas.clipRect(clip)) {
            renderer.draw(canvas);
        }
    }

    @Override
    public View getCellLayout() {
        return this;
    }

    @Override
    public void setLayoutData(CellData layoutData) {

        // A changed rect clears the face boxes, and once data exists the argument must be
        // non-null. Unlike the preview cell, this method requests no layout.
        if (this.layoutData != null && !this.layoutData.getRect().equals((layoutData).getRect())){
            LOG.debug("celldata has changed, should relayout face");
            renderer.updateFaces((AiFacesInfo)null);
        }
        this.layoutData = layoutData;

    }

    @Override
    public CellData getLayoutData() {
        return layoutData;
    }

    @Override
    public int getViewId() {
        return viewId;
    }

    @Override
    protected void onDetachedFromWindow() {
        LOG.debug("onDetachedFromWindow mSurface " + surfaceTexture + ", mViewId " + viewId);
        // The pending id is released before the superclass detach, then release frees the bound
        // texture, so the detached cell holds neither.
        releasePendingSurface();
        super.onDetachedFromWindow();
        release();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {

        int width = right - left;
        int height = bottom - top;


        if (textureView != null) {
            // Inset by borderWidth on each side; for example, 400x300 with a border of 2 gives
            // (2,2)-(398,298).
            textureView.layout(borderWidth, borderWidth, width - borderWidth, height - borderWidth);
        }

        renderer.updateLayout(width, height);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        measureChildren(widthMeasureSpec, heightMeasureSpec);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int pHeight = getMeasuredHeight();
        int pWidth = getMeasuredWidth();

        if (pWidth != 0 && pHeight != 0) {
            renderer.updateLayout(pWidth,pHeight);
        }
    }

    @Override
    public void setViewId(int viewId) {
        // Setting the same id again, or an id of 0 or less, is ignored.
        if( this.viewId != viewId && viewId > 0 ){

            ViewGroup.LayoutParams layoutParams;
            // The old view's layout params are reused for its replacement; with no old view, the
            // new one fills the cell.
            if(textureView != null){
                layoutParams = textureView.getLayoutParams();
                removeView(textureView);
            } else {
                layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            }
            surfaceTexture = SurfaceTextureManager.getInstance().getSurfaceTexture(viewId);
            if(surfaceTexture != null) {
                // A fresh TextureView is created for each new id; it stays invisible while it is
                // added and bound, then is shown.
                TextureView textureView = new TextureView(getContext());
                textureView.setVisibility(View.INVISIBLE);
                addView(textureView, layoutParams);
                this.textureView = textureView;
                LOG.info("create surface with viewId: " + viewId);
                this.textureView.setSurfaceTexture(surfaceTexture);
                this.textureView.setSurfaceTextureListener(surfaceListener);
                this.textureView.setVisibility(View.VISIBLE);
                this.viewId = viewId;
                Matrix matrix = new Matrix();
                // Scales the video horizontally by 1.002 and leaves the height unchanged.
                matrix.setScale(1.002f, 1.0f);
                this.textureView.setTransform(matrix);

                // Any pending id left from an earlier call is dropped now that a texture is bound.
                releasePendingSurface();
            } else {
                // 暂无可用surface，记下viewId待后续释放
                textureView = null;
                // Only a different earlier pending id is released, and the same id stays pending.
                // The old view was already removed above, so the cell now holds no video view.
                if (pendingViewId != viewId) {
                    releasePendingSurface();
                }
                pendingViewId = viewId;
                LOG.info("surface is null, pending viewId " + viewId + " , this: " + this);
            }


        }
    }




    @Override
    public void setDisplayNameSize(int model) {
        renderer.setDisplayMode(model);
    }


    @Override
    public void setAiFaceInfo(AiFacesInfo info) {

        // Skips when the stored and new info are both null; otherwise the overlay gets the new
        // faces and the cell redraws.
        if(aiFaceInfo == null && info == null ){
            LOG.warn("AiFacesInfo is null, ignore it");
            return;
        }
        renderer.updateFaces(info);

        invalidate();

        aiFaceInfo = info;

    }

    @Override
    public void setParticipantId(int participantId) {
        // A new participant clears face boxes left from the previous one through
        // setAiFaceInfo(null).
        if(this.participantId != participantId) {
            setAiFaceInfo(null);
            this.participantId = participantId;
        }
    }

}
