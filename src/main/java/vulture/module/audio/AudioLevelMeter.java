/*
 * Converts each 16-bit PCM chunk into a dBFS level, smoothed across calls, and a peak held by
 * PeakHold over 25 calls. The state carries over between calls, so one instance meters one stream.
 */
package vulture.module.audio;

/**
 * 音频电平测试类
 *
 */

public class AudioLevelMeter {
    private final float smoothing = 0.8f;
    PeakHold peakHold = null;
    private boolean first = true;
    private float lastLevel = 0;
    private float peak = 0;

    public AudioLevelMeter() {
        peakHold = new PeakHold(25);
    }

    public float getPeak() {
        return peak;
    }

    public float computeLevel(byte[] buffer, int len) {
        float maxPeak = 0;
        for (int i = 0; i < len; i += 2) {
            // Reads a little-endian sample. len must be even and within the buffer. For example,
            // the bytes 0x00, 0x80 give -32768, whose absolute value is full scale.
            short pcm = (short) (((buffer[i + 1] << 8) & 0xff00) | (buffer[i] & 0xff));
            float pcm_f = Math.abs((float) (pcm));
            maxPeak = Math.max(maxPeak, pcm_f);
        }
        // The 0.00001 offset keeps silence finite at -100 dB. A peak of 3277 gives about -20 dB.
        float curLevel = (float) (20 * Math.log10((float) (maxPeak / 32768 + 0.00001f)));
        peak = peakHold.update(curLevel);
        if (first) {
            first = false;
            lastLevel = curLevel;
        } else {
            // The weights are 0.2 for the previous level and 0.8 for the new one, so -100 followed
            // by -20 gives -36. PeakHold receives the unsmoothed level.
            curLevel = lastLevel * (smoothing - 0.6f) + curLevel * (1.0f - smoothing + 0.6f);
            lastLevel = curLevel;
        }
        return lastLevel;
    }

}
