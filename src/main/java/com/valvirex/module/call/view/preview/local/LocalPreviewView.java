/*
 * Displays the engine-drawn local preview by swapping the view's own texture for a surface
 * borrowed from SurfaceTextureManager. Binding happens when the view's texture first becomes
 * available and again on every pausePreview call, and it is skipped while the current surface is
 * already held. When a surface is destroyed, a borrowed one goes back to the manager, and the
 * view's own texture takes the usual release path.
 */
package com.valvirex.module.call.view.preview.local;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.view.TextureView;

import com.valvirex.module.call.data.UILayoutResource;
import com.jalrovik.log.Logger2;
import com.jalrovik.log.LoggerManager;

import java.util.List;

import vulture.module.call.surfacetexture.SurfaceTextureManager;

/**
 * Shows the local preview that the call engine draws: the camera frames go to the engine under
 * the source id, and the engine draws the preview into the first preview surface of
 * SurfaceTextureManager, which this view borrows and shows.
 */
public class LocalPreviewView extends TextureView implements TextureView.SurfaceTextureListener {

    private static final Logger2 LOG = LoggerManager.getLogger("LocalPreviewView");

    private String sourceId;
    private boolean content;
    private SurfaceTexture previewTexture;
    /**
     * previewTexture and previewViewId hold the borrowed surface and its view id; null and -1 mean
     * none is held.
     */
    private int previewViewId = -1;

    public LocalPreviewView(Context context) {
        super(context);
        // Needed so that onSurfaceTextureAvailable and onSurfaceTextureDestroyed reach this view.
        setSurfaceTextureListener(this);
    }

    public void setSourceId(String sourceId) {
        this.sourceId = sourceId;
    }

    /**
     * Whether the source is shared content rather than the camera.
     */
    public void setContent(boolean content) {
        this.content = content;
    }

    /**
     * Called on every tick of the preview cell's refresh loop while the view is shown. The engine
     * makes new preview surfaces when a call sets up its layouts, so the view takes the current
     * one whenever it has changed.
     */
    public void pausePreview() {
        if (isAvailable()) {
            bindPreviewSurface();
        }
    }

    private void bindPreviewSurface() {
        SurfaceTextureManager manager = SurfaceTextureManager.getInstance();
        List<UILayoutResource> previews = manager.getLayouts();
        if (previews == null || previews.isEmpty()) {
            return;
        }
        // Only the first layout entry is used, even when the manager lists several.
        int viewId = previews.get(0).viewId;
        // Null while this view already holds the current surface.
        SurfaceTexture texture = manager.getSurface(viewId);
        // The identity check keeps the per-tick calls from setting the same texture again.
        if (texture == null || texture == previewTexture) {
            return;
        }
        LOG.debug(String.format("bind preview surface viewId=%d, source=%s, content=%b", viewId, sourceId, content));
        previewTexture = texture;
        previewViewId = viewId;
        setSurfaceTexture(texture);
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        bindPreviewSurface();
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
    }

    /**
     * The engine's surface goes back to the manager, which owns it, so false is returned for it.
     */
    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        if (surface != previewTexture) {
            // This is not the borrowed surface, so returning true lets TextureView release it as
            // usual.
            return true;
        }
        SurfaceTextureManager.getInstance().recycleSurface(previewViewId, surface, false);
        previewTexture = null;
        // Cleared so the next binding takes a surface even if the manager hands back this same
        // object.
        previewViewId = -1;
        return false;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {
    }
}
