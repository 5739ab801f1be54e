/*
 * Declares callbacks for a ping run: its start, its stop, and each output line.
 */
package vulture.nettool;

public interface PingListener {
    void onPingStart();
    void onPingStop();
    void onLine(String info);
}
