// Stands in for the native half of vulture.module.usb.XYUSBCamera (libcallmodule_dory's decoder for the
// camera stream that the Java side reads over bulk transfers): recvData takes each received packet for
// the named camera and counts it, jniunInit drops what was kept for that name.
package flo.stubs.shadows;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

import java.util.HashMap;
import java.util.Map;

@Implements(className = "vulture.module.usb.XYUSBCamera", isInAndroidSdk = false)
public class ShadowXYUSBCamera {

    /** What arrived for one camera name. */
    public static class Stream {
        public long packets;
        public long bytes;
        public byte[] last;
    }

    private static final Map<String, Stream> streams = new HashMap<>();

    @Implementation
    protected void recvData(String name, byte[] data, int length) {
        if (name == null || data == null || length <= 0 || length > data.length) {
            return;
        }
        synchronized (streams) {
            Stream stream = streams.get(name);
            if (stream == null) {
                stream = new Stream();
                streams.put(name, stream);
            }
            stream.packets++;
            stream.bytes += length;
            stream.last = java.util.Arrays.copyOf(data, length);
        }
    }

    @Implementation
    protected void jniunInit(String name) {
        synchronized (streams) {
            streams.remove(name);
        }
    }

    /** What arrived for this camera name since its last jniunInit, or null. */
    public static Stream streamOf(String name) {
        synchronized (streams) {
            return streams.get(name);
        }
    }

    @Resetter
    public static void reset() {
        synchronized (streams) {
            streams.clear();
        }
    }
}
