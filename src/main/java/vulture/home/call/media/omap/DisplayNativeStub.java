/*
 * Passes a SurfaceTexture to native code under an integer id, first wrapping it in a Surface when
 * the native side reports that it supports one.
 */
package vulture.home.call.media.omap;

import android.graphics.SurfaceTexture;
import android.view.Surface;

public class DisplayNativeStub {
    public static int attachSurface(int id, SurfaceTexture surface) {
        if(supportSurface()) {
            return getNativeSurfaceTexture(id, new Surface(surface));
        } else {
            return getNativeSurfaceTexture(id, surface);
        }
    }

    private static native boolean supportSurface();
    private static native int getNativeSurfaceTexture(int id, Object obj);
}
