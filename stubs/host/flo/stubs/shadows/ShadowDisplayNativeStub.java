// Stands in for the native half of vulture.home.call.media.omap.DisplayNativeStub (libcallmodule_dory's
// renderer, which draws each video view into the surface it is given): the surface handed over for each
// view id is kept so that a test can see which views got one. It says it takes the SurfaceTexture
// itself (supportSurface false), so no native Surface is made for it.
package flo.stubs.shadows;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

import java.util.HashMap;
import java.util.Map;

/** getNativeSurfaceTexture answers 0 when taken, -1 for a null surface. */
@Implements(className = "vulture.home.call.media.omap.DisplayNativeStub", isInAndroidSdk = false)
public class ShadowDisplayNativeStub {

    private static final Map<Integer, Object> surfaces = new HashMap<>();

    @Implementation
    protected static boolean supportSurface() {
        return false;
    }

    @Implementation
    protected static synchronized int getNativeSurfaceTexture(int id, Object obj) {
        if (obj == null) {
            return -1;
        }
        surfaces.put(id, obj);
        return 0;
    }

    /** The surface the renderer holds for this view id, or null. */
    public static synchronized Object surfaceOf(int id) {
        return surfaces.get(id);
    }

    @Resetter
    public static synchronized void reset() {
        surfaces.clear();
    }
}
