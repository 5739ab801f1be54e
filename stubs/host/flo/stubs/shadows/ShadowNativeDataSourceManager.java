/*
 * Stand-in for the media input of the native call engine (libcallmodule_dory) behind
 * vulture.module.call.nativemedia.NativeDataSourceManager, which can't be had here. It takes the
 * captured frames as the engine would (copied before the call returns) and keeps per-source counts,
 * the last frame's format and the audio peak, which ShadowCallSdkJni reads for its answers.
 */
package flo.stubs.shadows;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

import java.util.HashMap;
import java.util.Map;

@Implements(className = "vulture.module.call.nativemedia.NativeDataSourceManager", isInAndroidSdk = false)
public class ShadowNativeDataSourceManager {

    private static final Map<String, Source> sources = new HashMap<>();
    private static int lastSampleRate;
    private static int audioPeak;

    private static final class Source {
        long frames;
        long bytes;
        int width;
        int height;
        int rotation;
        boolean mirror;
        int sampleRate;
        long timestamp;
    }

    /**
     * The real class loads the engine library here.
     */
    @Implementation
    protected static void __staticInitializer__() {
    }

    private static Source source(String sourceId) {
        Source source = sources.get(sourceId);
        if (source == null) {
            source = new Source();
            sources.put(sourceId, source);
        }
        return source;
    }

    @Implementation
    protected static synchronized void putVideoData(String sourceId, byte[] data, int length, int width,
                                                    int height, int rotation, boolean mirror) {
        Source source = source(sourceId);
        source.frames++;
        source.bytes += length;
        source.width = width;
        source.height = height;
        source.rotation = rotation;
        source.mirror = mirror;
    }

    /**
     * 16-bit little-endian mono PCM; the largest sample magnitude is kept for the engine's audio
     * check.
     */
    @Implementation
    protected static synchronized void putAudioData(String sourceId, byte[] data, int length, int sampleRate,
                                                    long timestamp) {
        Source source = source(sourceId);
        source.frames++;
        source.bytes += length;
        source.sampleRate = sampleRate;
        source.timestamp = timestamp;
        lastSampleRate = sampleRate;
        int end = Math.min(length, data == null ? 0 : data.length) - 1;
        for (int i = 0; i < end; i += 2) {
            int sample = (short) ((data[i] & 0xff) | (data[i + 1] << 8));
            audioPeak = Math.max(audioPeak, Math.abs(sample));
        }
    }

    /**
     * Frames the engine has taken from sourceId so far.
     */
    public static synchronized long frameCount(String sourceId) {
        Source source = sources.get(sourceId);
        return source == null ? 0 : source.frames;
    }

    public static synchronized long byteCount(String sourceId) {
        Source source = sources.get(sourceId);
        return source == null ? 0 : source.bytes;
    }

    /**
     * {width, height} of the last video frame of sourceId, or null before the first.
     */
    public static synchronized int[] lastVideoSize(String sourceId) {
        Source source = sources.get(sourceId);
        return source == null || source.width == 0 ? null : new int[]{source.width, source.height};
    }

    /**
     * Sample rate of the last audio frame from any source, 0 before the first.
     */
    static synchronized int lastSampleRate() {
        return lastSampleRate;
    }

    /**
     * The largest sample magnitude since the last call, then starts over.
     */
    static synchronized int takeAudioPeak() {
        int peak = audioPeak;
        audioPeak = 0;
        return peak;
    }

    @Resetter
    public static synchronized void reset() {
        sources.clear();
        lastSampleRate = 0;
        audioPeak = 0;
    }
}
