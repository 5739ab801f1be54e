// Stands in for the native data sources behind vulture.module.call.nativemedia.NativeDataSourceManager
// (libcallmodule_dory's capture pools): each frame is checked, copied as the engine does, and counted
// under its source id, with its size, rotation and, for audio, rate, timestamp and level, so a test
// can see what the camera and microphone code delivered.
package flo.stubs.shadows;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * A video frame is taken when length is width*height*3/2 (NV21) and fits in data; an audio frame when
 * length is a whole number of 16-bit samples, fits in data and the rate is positive. Others count as
 * dropped.
 */
@Implements(className = "vulture.module.call.nativemedia.NativeDataSourceManager", isInAndroidSdk = false)
public class ShadowNativeDataSourceManager {

    /** What one source received. */
    public static class Source {
        public long videoFrames;
        public long audioFrames;
        public long bytes;
        public long dropped;
        public int width;
        public int height;
        public int rotation;
        public boolean mirror;
        public int sampleRate;
        public long audioSamples;
        public long lastTimestamp;
        /** Root mean square of the last audio frame, 0 to 32767. */
        public int level;
        public byte[] lastFrame;
    }

    private static final Map<String, Source> sources = new HashMap<>();
    private static int audioPeak;
    private static int lastSampleRate;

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
        if (data == null || width <= 0 || height <= 0 || length != width * height * 3 / 2 || length > data.length) {
            source.dropped++;
            return;
        }
        source.videoFrames++;
        source.bytes += length;
        source.width = width;
        source.height = height;
        source.rotation = rotation;
        source.mirror = mirror;
        source.lastFrame = Arrays.copyOf(data, length);
    }

    @Implementation
    protected static synchronized void putAudioData(String sourceId, byte[] data, int length, int sampleRate,
                                                    long timestamp) {
        Source source = source(sourceId);
        if (data == null || length <= 0 || length % 2 != 0 || length > data.length || sampleRate <= 0) {
            source.dropped++;
            return;
        }
        source.audioFrames++;
        source.bytes += length;
        source.sampleRate = sampleRate;
        source.audioSamples += length / 2;
        source.lastTimestamp = timestamp;
        lastSampleRate = sampleRate;
        double sum = 0;
        for (int i = 0; i + 1 < length; i += 2) {
            int sample = (short) ((data[i] & 0xFF) | (data[i + 1] << 8));
            sum += (double) sample * sample;
            audioPeak = Math.max(audioPeak, Math.abs(sample));
        }
        source.level = (int) Math.round(Math.sqrt(sum / (length / 2)));
        source.lastFrame = Arrays.copyOf(data, length);
    }

    /** What arrived under this source id, or null. */
    public static synchronized Source sourceOf(String sourceId) {
        return sources.get(sourceId);
    }

    /** The largest sample magnitude (0 to 32768) put since the last call, over all sources. */
    public static synchronized int takeAudioPeak() {
        int peak = audioPeak;
        audioPeak = 0;
        return peak;
    }

    /** The rate of the last audio frame taken, 0 before any. */
    public static synchronized int lastSampleRate() {
        return lastSampleRate;
    }

    @Resetter
    public static synchronized void reset() {
        sources.clear();
        audioPeak = 0;
        lastSampleRate = 0;
    }
}
