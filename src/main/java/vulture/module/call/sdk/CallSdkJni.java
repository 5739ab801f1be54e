/*
 * Static bridge to the native library: requests leave through call, and events come back through
 * the one registered Listener. The static initializer loads the library once, so the first use of
 * any member pays that cost, and it throws UnsatisfiedLinkError if the library is absent.
 */
package vulture.module.call.sdk;

import android.content.res.AssetManager;
import android.support.annotation.Keep;

/**
 * The native call engine's entry points. Requests go in by function name with a JSON parameter
 * and may return a JSON or plain string; the engine reports its events to the one Listener given
 * to setListener, again by function name with a JSON parameter. Captured media enters through
 * NativeDataSourceManager, and video surfaces through DisplayNativeStub.
 */
public class CallSdkJni {

    static {
        // Loaded when the class initializes, before any native method can run.
        System.loadLibrary("callmodule_dory");
    }

    /**
     * Private, so the class is never instantiated and every entry point is used statically.
     */
    private CallSdkJni() {
    }

    /**
     * Runs one engine request and returns its result, which may be null or empty.
     */
    public static native String call(String function, String param);

    /**
     * Registers the receiver of all engine events; a later call replaces it, null removes it.
     * Events may arrive on any thread.
     */
    public static native void setListener(Listener listener);

    /**
     * Loads the face detection model from the app's assets.
     */
    public static native void initFaceDetectModel(AssetManager assetManager);

    /**
     * Receives the engine's events. Called by native code, so it is kept by name.
     */
    @Keep
    public interface Listener {
        /**
         * Returns an answer for the engine, or null when the event needs none.
         */
        @Keep
        String onEvent(String function, String param);
    }
}
