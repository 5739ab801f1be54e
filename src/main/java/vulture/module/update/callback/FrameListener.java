/*
 * Callbacks for one frame stream: start, data chunks passed with a length, end, or error.
 */
package vulture.module.update.callback;

public interface FrameListener {
    void onStart();

    void onData(byte[] data, int len);

    void onEnd();


    void onError();
}
