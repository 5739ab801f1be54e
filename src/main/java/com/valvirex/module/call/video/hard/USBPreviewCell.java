/*
 * Shows a video surface that SurfaceTextureManager keeps under a numeric view id, wrapped in a
 * TextureView that the cell builds itself. setLayoutInfo asks the manager for the surface of that
 * id. If there is one, it swaps in a fresh TextureView; if not, it records the id as pending.
 * Attaching to a window retries a pending id. Detaching releases the pending id, removes the
 * TextureView and returns the surface to the manager. The TextureView's listener fetches the
 * surface again when it becomes available and recycles it when it is destroyed.
 */
package com.valvirex.module.call.video.hard;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.SurfaceTexture;
import android.view.TextureView;
import android.view.ViewGroup;

import com.valvirex.module.call.data.LayoutItem;
import com.valvirex.module.call.video.PreviewVideoCell;
import com.jalrovik.log.Logger2;
import com.jalrovik.log.LoggerManager;
import vulture.module.call.surfacetexture.SurfaceTextureManager;

public class USBPreviewCell extends PreviewVideoCell {

    private static final Logger2 LOG = LoggerManager.getLogger("USBPreviewVideoCell");

    private TextureView textureView;

    private SurfaceTexture surfaceTexture = null;

    private Matrix matrix = new Matrix();

    /**
     * Id registered with the manager as waiting for a surface; -1 means nothing is pending, and
     * releasePendingSurface resets it to -1.
     */
    private int pendingViewId = -1;

    /**
     * Id whose surface the cell shows or waits for; it stays -1 until setLayoutInfo accepts an id.
     * At zero or below, applySurface and the retry in onAttachedToWindow do nothing.
     */
    private int viewId = -1;

    public USBPreviewCell(Context context) {
        super(context);
        // The matrix must be set before setLayoutInfo, because that call applies it to the
        // TextureView it creates.
        matrix.setScale(1.002f, 1f);
        setLayoutInfo(new LayoutItem(30001));
    }

    @Override
    public void setSourceId(String id) {
    }

    @Override
    public void release() {
        //empty
    }

    public void refreshCell() {
        if (textureView != null) {
            removeView(textureView);
            textureView = null;
        }
        if (surfaceTexture != null) {
            SurfaceTextureManager.getInstance().recycleSurface(viewId, surfaceTexture, false);
        }
    }

    private TextureView.SurfaceTextureListener surfaceTextureListener = new TextureView.SurfaceTextureListener() {
        @Override
        public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
            applySurface();
        }

        @Override
        public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {

        }

        @Override
        public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
            // Returning false stops TextureView from releasing the surface itself, since it goes
            // back to the manager instead. The field is cleared so that applySurface fetches a
            // surface again.
            SurfaceTextureManager.getInstance().recycleSurface(viewId, surface, false);
            surfaceTexture = null;
            return false;
        }

        @Override
        public void onSurfaceTextureUpdated(SurfaceTexture surface) {

        }
    };

    private void applySurface() {
        // Example: surfaceTexture holds S1 and the manager now returns S2 for the id, so S2 is
        // installed; if the manager returns S1 or null, the view is left unchanged.
        if (viewId > 0) {
            if (surfaceTexture == null) {
                surfaceTexture = SurfaceTextureManager.getInstance().getSurface(viewId);
                LOG.debug("onSurfaceTextureAvailable: set surface when surface is null " + surfaceTexture);
                if (surfaceTexture == null) {
                    return;
                }
            } else {
                SurfaceTexture optinal = SurfaceTextureManager.getInstance().getSurface(viewId);
                if (optinal != null && optinal != surfaceTexture) {
                    surfaceTexture = optinal;
                    LOG.debug("onSurfaceTextureAvailable: set surface when optinal is not null" + surfaceTexture);
                } else {
                    return;
                }
            }
            textureView.setSurfaceTexture(surfaceTexture);
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        drawCellDecoration(canvas);
    }

    @Override
    public TextureView getVideoView() {
        return this.textureView;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // viewId is reset to -1 first because setLayoutInfo ignores an id equal to the current
        // viewId; without the reset, a pending id would never be requested again.
        if (textureView == null && viewId > 0) {
            int id = viewId;
            viewId = -1;
            setLayoutInfo(new LayoutItem(id));
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        LOG.debug("onDetachedFromWindow mSurface " + surfaceTexture + ", mViewId " + viewId);
        // The pending id is released first; then refreshCell removes the TextureView and recycles
        // the surface.
        releasePendingSurface();
        super.onDetachedFromWindow();
        refreshCell();
    }

    private void releasePendingSurface() {
        if (pendingViewId != -1) {
            LOG.info("releaseSurfacePendingView");
            SurfaceTextureManager.getInstance().releasePendingView(pendingViewId);
            pendingViewId = -1;
        }
    }


    private void setLayoutInfo(LayoutItem layoutItem) {
        if (layoutItem != null) {
            int layoutIntdex = layoutItem.layoutIndex;
            // Skips a repeat of the current id and skips id 0; from the constructor, viewId -1
            // differs from 30001, so the request goes ahead.
            if (viewId != layoutIntdex && layoutIntdex != 0) {
                LOG.info("create surface with viewId: " + layoutIntdex);
                surfaceTexture = SurfaceTextureManager.getInstance().getSurface(layoutIntdex);
                if (surfaceTexture != null) {
                    ViewGroup.LayoutParams params;
                    // The old view's layout params are reused so the replacement takes its place;
                    // a first view gets -1, -1, which is MATCH_PARENT in both directions.
                    if (textureView != null) {
                        params = textureView.getLayoutParams();
                        removeView(textureView);
                    } else {
                        params = new ViewGroup.LayoutParams(-1, -1);
                    }
                    TextureView texture = new TextureView(getContext());
                    texture.setVisibility(INVISIBLE);
                    texture.setSurfaceTexture(surfaceTexture);
                    texture.setSurfaceTextureListener(surfaceTextureListener);
                    texture.setVisibility(VISIBLE);
                    texture.setTransform(matrix);
                    // A surface has arrived, so any id still pending is released before the new id
                    // is recorded.
                    releasePendingSurface();
                    this.textureView = texture;
                    addView(textureView, params);
                    viewId = layoutIntdex;
                } else {
                    // The old TextureView is not removed here, and the id waits as pending; it is
                    // kept as viewId so that attaching the cell to a window asks for it again.
                    textureView = null;
                    pendingViewId = layoutIntdex;
                    viewId = layoutIntdex;
                    LOG.info("surface is null, pending viewId " + layoutIntdex + " , this: " + this);
                }
            }
        }
    }

}
