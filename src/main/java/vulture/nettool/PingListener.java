package vulture.nettool;

/**
 * Called from the background thread, not the UI thread.
 */
public interface PingListener {
    void onStart();
    void onStop();
    void onLine(String info);
}
