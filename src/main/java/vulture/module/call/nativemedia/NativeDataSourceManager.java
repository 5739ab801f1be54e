/*
 * Static native entry points push video and audio frames into the engine. The library loads during
 * class initialisation, so a load failure shows on first use, and later uses fail with
 * NoClassDefFoundError. As a sizing example, a 10 ms audio frame at 16000 Hz is 320 bytes, and 10
 * ms is 100000 timestamp units.
 */
package vulture.module.call.nativemedia;

/**
 * Hands captured media to the native call engine. Each frame goes to the data source named by
 * sourceId (a capture source the engine asked for, or a default pool such as
 * "video_capture_pool"); the engine copies the data before the call returns, so the caller may
 * reuse the buffer.
 */
public class NativeDataSourceManager {

    static {
        // The engine lives in the same library as the other call-module natives.
        System.loadLibrary("callmodule_dory");
    }

    private NativeDataSourceManager() {
    }

    /**
     * One camera preview frame of length bytes, width x height pixels; rotation is in
     * quarter turns, and mirror is set for a front-facing camera.
     */
    public static native void putVideoData(String sourceId, byte[] data, int length, int width,
                                           int height, int rotation, boolean mirror);

    /**
     * One frame of 16-bit mono PCM of length bytes at sampleRate Hz; timestamp is in units of
     * 100 ns.
     */
    public static native void putAudioData(String sourceId, byte[] data, int length, int sampleRate,
                                           long timestamp);
}
