/*
 * Holds the largest input for a window of updates, then falls back to the largest input seen in
 * the second half of that window. With a window of 25, a -10 input followed by steady -40 inputs
 * returns -10 for 24 more calls and then -40.
 */
package vulture.module.audio;

/**
 * 音频峰值检测类
 *
 */
class PeakHold {
    private final float floor = -10000000000f;
    private float current = floor;
    private float candidate = floor;
    private int count = 0;
    private int window = 0;

    public PeakHold(int windowTime) {
        this.window = windowTime;
    }

    public float update(float input) {
        if (current < input) {
            current = input;
            candidate = floor;
            count = 0;
        } else {
            ++count;
        }
        if (count > (window / 2)) {
            if (candidate < input) {
                candidate = input;
            }
        }
        if (count == window) {
            current = candidate;
            candidate = floor;
            count = window / 2;
        }
        return current;
    }
}
