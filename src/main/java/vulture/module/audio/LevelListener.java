/*
 * Receives each capture chunk's level and held peak in dB, truncated to ints.
 */
package vulture.module.audio;

public interface LevelListener {
    public void onLevelChanged(int level, int peak);
}
