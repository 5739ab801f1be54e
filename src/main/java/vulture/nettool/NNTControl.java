/*
 * Declares the three calls that drive the native diagnosis: init, start with a configuration, and
 * stop.
 */
package vulture.nettool;

public interface NNTControl {
    void init();
    void start(DiagnoseConfig config);
    void stop();
}
