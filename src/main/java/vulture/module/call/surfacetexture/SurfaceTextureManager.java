/*
 * Owns a fixed set of SurfaceTextures keyed by view id and passes them between the native renderer
 * and the UI cells. create builds a new instance, whose constructor makes and attaches every
 * texture, then makes it the shared instance and releases the old one. Cells borrow a texture with
 * getSurfaceTexture and return it with releaseSurface, and the lent set allows one borrower per
 * id. renew puts a fresh texture in place when the old one must be dropped. Every method that
 * touches textures or lent is synchronized on the instance.
 */
package vulture.module.call.surfacetexture;

import android.graphics.SurfaceTexture;

import com.valvirex.module.call.data.UILayoutResource;
import com.jalrovik.log.Logger2;
import com.jalrovik.log.LoggerManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import vulture.home.call.media.omap.DisplayNativeStub;

/**
 * The SurfaceTextures the call engine draws video into, one per view id, shared with the video
 * cells. Each texture is attached to the engine under its view id when it is made; a cell borrows
 * it by view id to show it in a TextureView and gives it back when its view goes away, so the next
 * cell can show the same stream. A texture is lent to one cell at a time.
 *
 * View ids: dynamic layout cells from 10001, the 1xN layout from 20001, the local preview from
 * 30001.
 */
public class SurfaceTextureManager {

    private static final Logger2 log = LoggerManager.getLogger("SurfaceTextureManager");

    /**
     * Each base leaves room for 10000 ids, so a count above that runs into the next range. For
     * example, a dynamicCount of 3 gives ids 10001 to 10003.
     */
    private static final int DYNAMIC_VIEW_ID_BASE = 10001;
    private static final int LAYOUT_1XN_VIEW_ID_BASE = 20001;
    private static final int PREVIEW_VIEW_ID_BASE = 30001;

    /**
     * Empty until create() runs, so cells asking early get no surface instead of a crash.
     */
    private static volatile SurfaceTextureManager instance = new SurfaceTextureManager(0, 0, 0);

    private final List<UILayoutResource> dynamicResources;
    private final List<UILayoutResource> layout1xNResources;
    private final List<UILayoutResource> previewResources;
    /**
     * textures and lent are initialized before the constructor body runs, which makeResources
     * relies on because it fills textures during construction.
     */
    private final Map<Integer, SurfaceTexture> textures = new HashMap<>();
    /**
     * Ids held by a cell. An id is added only when it has a texture, and renew runs only on ids
     * not in this set.
     */
    private final Set<Integer> lent = new HashSet<>();

    private SurfaceTextureManager(int dynamicCount, int layout1xNCount, int previewCount) {
        dynamicResources = makeResources(DYNAMIC_VIEW_ID_BASE, dynamicCount);
        layout1xNResources = makeResources(LAYOUT_1XN_VIEW_ID_BASE, layout1xNCount);
        previewResources = makeResources(PREVIEW_VIEW_ID_BASE, previewCount);
    }

    /**
     * Makes a new set of surfaces and makes it the shared instance; the textures of the previous
     * instance are released.
     */
    public static synchronized SurfaceTextureManager create(int dynamicCount, int layout1xNCount,
                                                            int previewCount) {
        // The new instance is published before the old one is released. releaseAll also forgets
        // what was lent, so a cell that later returns an old texture through getInstance reaches
        // the new instance, fails the identity check and is ignored.
        SurfaceTextureManager previous = instance;
        instance = new SurfaceTextureManager(dynamicCount, layout1xNCount, previewCount);
        previous.releaseAll();
        return instance;
    }

    public static SurfaceTextureManager getInstance() {
        return instance;
    }

    private List<UILayoutResource> makeResources(int firstViewId, int count) {
        List<UILayoutResource> resources = new ArrayList<>(count);
        for (int i = 0; i < count; i++) {
            int viewId = firstViewId + i;
            attachNew(viewId);
            resources.add(new UILayoutResource(viewId));
        }
        // Unmodifiable, so callers of the getters cannot change the id lists the textures were
        // built from.
        return Collections.unmodifiableList(resources);
    }

    private void attachNew(int viewId) {
        // Texture name 0: the TextureView that shows it attaches it to its own GL context.
        SurfaceTexture texture = new SurfaceTexture(0);
        texture.detachFromGLContext();
        textures.put(viewId, texture);
        // The native result is only logged, so a failed attach still leaves the texture registered
        // and lendable.
        int result = DisplayNativeStub.attachSurface(viewId, texture);
        log.debug("attach surface viewId=" + viewId + ", result=" + result);
    }

    private void renew(int viewId) {
        // Removing the old texture before attachNew means the map never holds a released texture.
        SurfaceTexture old = textures.remove(viewId);
        if (old != null) {
            old.release();
        }
        attachNew(viewId);
    }

    private synchronized void releaseAll() {
        for (SurfaceTexture texture : textures.values()) {
            texture.release();
        }
        textures.clear();
        lent.clear();
    }

    /**
     * Lends the texture of viewId; null when there is none or another cell holds it.
     */
    public synchronized SurfaceTexture getSurfaceTexture(int viewId) {
        SurfaceTexture texture = textures.get(viewId);
        // For example, a second cell asking for 10001 while the first still holds it gets null
        // until releaseSurface returns it.
        if (texture == null || lent.contains(viewId)) {
            log.debug("no surface for viewId " + viewId + (texture == null ? "" : ", in use"));
            return null;
        }
        lent.add(viewId);
        return texture;
    }

    /**
     * Same as getSurfaceTexture; the preview cell's name for it.
     */
    public SurfaceTexture getSurface(int viewId) {
        return getSurfaceTexture(viewId);
    }

    /**
     * Takes back a lent texture; a texture that is not the current one of viewId (for example the
     * TextureView's own) is ignored. With destroy, the texture is released and a fresh one is
     * attached under the same id.
     */
    public synchronized void releaseSurface(int viewId, SurfaceTexture surface, boolean destroy) {
        // The check compares by identity, so only the exact object this manager lent is taken
        // back, and a null surface is ignored.
        if (surface == null || textures.get(viewId) != surface) {
            return;
        }
        // The id is freed before renew, so the fresh texture starts out available to the next
        // cell.
        lent.remove(viewId);
        if (destroy) {
            renew(viewId);
        }
    }

    /**
     * Same as releaseSurface; the preview cell's name for it.
     */
    public void recycleSurface(int viewId, SurfaceTexture surface, boolean destroy) {
        releaseSurface(viewId, surface, destroy);
    }

    /**
     * A cell waited for viewId but never showed it. If no cell holds that texture, the stream
     * drawn into it is dropped by releasing the texture, and a fresh one is attached under the
     * same id.
     */
    public synchronized void releasePendingView(int viewId) {
        // Skipped when the id is unknown or still lent, so a texture a cell is showing is never
        // released under it.
        if (textures.containsKey(viewId) && !lent.contains(viewId)) {
            renew(viewId);
        }
    }

    /**
     * The three lists are fixed at construction and never change for this instance.
     */
    public List<UILayoutResource> getDynamicResources() {
        return dynamicResources;
    }

    public List<UILayoutResource> getLayout1xNResources() {
        return layout1xNResources;
    }

    /**
     * The local preview surfaces.
     */
    public List<UILayoutResource> getLayouts() {
        return previewResources;
    }
}
