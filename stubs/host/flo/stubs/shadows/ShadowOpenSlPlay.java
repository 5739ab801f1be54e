// Stands in for the native half of vulture.module.audio.OpenSlPlay (libcallmodule_dory's OpenSL ES
// player): the player keeps the sources it is told to play per usage, its rates, whether it runs and
// whether it is muted. There is no speaker on this host, so nothing is sounded.
package flo.stubs.shadows;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

import java.util.HashMap;
import java.util.Map;

/**
 * start fails (false) for a rate or buffer length that is not positive, and stop when the player is
 * not running; an empty source id clears the source of that usage.
 */
@Implements(className = "vulture.module.audio.OpenSlPlay", isInAndroidSdk = false)
public class ShadowOpenSlPlay {

    private static int engineInits;

    private final Map<Integer, String> sources = new HashMap<>();
    private boolean playing;
    private boolean muted;
    private int frameRate;
    private int ratePerBuffer;
    private long startedAt;

    @Implementation
    protected static synchronized void jniInit() {
        engineInits++;
    }

    @Implementation
    protected synchronized boolean setSource(String sourceId, int sourceUsage) {
        if (sourceId == null || sourceId.isEmpty()) {
            sources.remove(sourceUsage);
        } else {
            sources.put(sourceUsage, sourceId);
        }
        return true;
    }

    @Implementation
    protected synchronized boolean start(int frameRate, int ratePerBuffer) {
        if (frameRate <= 0 || ratePerBuffer <= 0) {
            return false;
        }
        this.frameRate = frameRate;
        this.ratePerBuffer = ratePerBuffer;
        playing = true;
        startedAt = System.nanoTime();
        return true;
    }

    @Implementation
    protected synchronized boolean stop() {
        if (!playing) {
            return false;
        }
        playing = false;
        return true;
    }

    @Implementation
    protected synchronized boolean mute(boolean mute) {
        muted = mute;
        return true;
    }

    public static synchronized int getEngineInits() {
        return engineInits;
    }

    /** The source id played for this usage (0 people, 2 content, 8 loopback), or null. */
    public synchronized String sourceOf(int usage) {
        return sources.get(usage);
    }

    public synchronized boolean isPlaying() {
        return playing;
    }

    public synchronized boolean isMuted() {
        return muted;
    }

    public synchronized int getFrameRate() {
        return frameRate;
    }

    public synchronized int getRatePerBuffer() {
        return ratePerBuffer;
    }

    /** Buffers of ratePerBuffer frames the player has asked for since it started (0 when stopped). */
    public synchronized long getBuffersPlayed() {
        if (!playing) {
            return 0;
        }
        long frames = (System.nanoTime() - startedAt) / 1000L * frameRate / 1_000_000L;
        return frames / ratePerBuffer;
    }

    @Resetter
    public static synchronized void reset() {
        engineInits = 0;
    }
}
