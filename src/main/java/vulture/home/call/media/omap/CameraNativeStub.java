/*
 * Declares static native calls that start, stop and send commands to a Camera, with start and stop
 * keyed by a pipe name.
 */
package vulture.home.call.media.omap;

import android.hardware.Camera;

public class CameraNativeStub {
    static public native int start(Camera camera, String pipeName, int width, int height);
    static public native void stop(Camera camera, String pipeName);
    static public native void sendCommand(Camera camera, int command, int arg1, int arg2);
}
