/*
 * Shows a camera SurfaceTexture from OmapCameraHolder inside a single TextureView child, and hides
 * that view while no texture is available. Attaching to a window registers the cell with the
 * holder and sets it as the view's surface listener. Detaching removes both, so texture callbacks
 * only reach the cell while it is attached. The holder's created and released callbacks post to
 * the view's message queue: showSurface installs the texture and shows the view, and refreshCell
 * hides it again. Children are drawn only once the TextureView has a texture, but the cell
 * decoration is drawn on every frame.
 */
package com.valvirex.module.call.video.hard;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.SurfaceTexture;
import android.view.TextureView;

import com.valvirex.module.call.camera.OmapCameraHolder;
import com.valvirex.module.call.video.PreviewVideoCell;
import com.jalrovik.log.Logger2;
import com.jalrovik.log.LoggerManager;

public class HardPreviewCell extends PreviewVideoCell implements TextureView.SurfaceTextureListener, OmapCameraHolder.TextureListener {

    private static final Logger2 LOG = LoggerManager.getLogger("HardPreviewVideoCell");
    private final TextureView textureView;
    private Matrix matrix = new Matrix();

    public HardPreviewCell(Context context) {
        super(context);
        textureView = new TextureView(context);
        // Scales x by 1.002 and leaves y unchanged; this transform is set once here and nowhere
        // else in this class.
        matrix.setScale(1.002f, 1f);
        textureView.setTransform(matrix);
        // The view starts hidden; only showSurface makes it visible, and only after it has
        // installed a texture.
        textureView.setVisibility(INVISIBLE);
        addView(textureView);
    }

    private void refreshCell() {
        textureView.setVisibility(INVISIBLE);
    }

    private void showSurface(SurfaceTexture texture) {
        textureView.setSurfaceTexture(texture);
        textureView.setVisibility(VISIBLE);
        requestLayout();
    }

    @Override
    public void setSourceId(String id) {

    }

    @Override
    public void release() {
        // empty
    }

    @Override
    public void onTextureCreated(final SurfaceTexture texture) {
        LOG.debug("onSurfaceAvailable texture=" + texture);
        // Posting defers the change to the view's message queue, so the view is updated there
        // rather than on whatever thread the holder calls from.
        textureView.post(() -> showSurface(texture));
    }

    @Override
    public void onTextureReleased(SurfaceTexture texture) {
        LOG.debug("onSurfaceUnavailable texture=" + texture);
        textureView.post(() -> refreshCell());
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        TextureView preview = getVideoView();

        // A TextureView without a SurfaceTexture has nothing to show, so children are drawn only
        // once it has one; the decoration below is drawn in every case.
        if (null != preview && preview.getSurfaceTexture() != null) {
            super.dispatchDraw(canvas);
        }
        drawCellDecoration(canvas);
    }

    @Override
    public TextureView getVideoView() {
        return textureView;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        OmapCameraHolder.getInstance().addListener(this);
        textureView.setSurfaceTextureListener(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        LOG.debug("onDetachedFromWindow");
        super.onDetachedFromWindow();
        OmapCameraHolder.getInstance().removeListener(this);
        textureView.setSurfaceTextureListener(null);
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        LOG.debug("onSurfaceTextureAvailable surface=" + surface);
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {

    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        LOG.debug("onSurfaceTextureDestroyed surface=" + surface);
        // Returning false tells TextureView not to release the SurfaceTexture itself; the texture
        // stays with the holder that supplied it.
        return false;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {

    }
}
