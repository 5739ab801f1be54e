// Stands in for vulture.home.call.media.omap.CameraNativeStub (libcallmodule_dory's OMAP camera pipe,
// which takes preview frames straight from the TI camera HAL into a capture source). This host has no
// such HAL, so start answers -1 as the library does when the pipe cannot be set up, and the app takes
// its frames through the Java preview callback instead; starts, stops and commands are kept.
package flo.stubs.shadows;

import android.hardware.Camera;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

import java.util.ArrayList;
import java.util.List;

@Implements(className = "vulture.home.call.media.omap.CameraNativeStub", isInAndroidSdk = false)
public class ShadowCameraNativeStub {

    /** One call, as a line: "start pipe WxH", "stop pipe" or "command c a1 a2". */
    private static final List<String> calls = new ArrayList<>();

    @Implementation
    protected static synchronized int start(Camera camera, String pipeName, int width, int height) {
        calls.add("start " + pipeName + " " + width + "x" + height);
        return -1;
    }

    @Implementation
    protected static synchronized void stop(Camera camera, String pipeName) {
        calls.add("stop " + pipeName);
    }

    @Implementation
    protected static synchronized void sendCommand(Camera camera, int command, int arg1, int arg2) {
        calls.add("command " + command + " " + arg1 + " " + arg2);
    }

    public static synchronized List<String> calls() {
        return new ArrayList<>(calls);
    }

    @Resetter
    public static synchronized void reset() {
        calls.clear();
    }
}
