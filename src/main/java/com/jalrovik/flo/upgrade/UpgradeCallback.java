/*
 * Receives a single end-of-upgrade notice with a reason string.
 */
package com.jalrovik.flo.upgrade;

public interface UpgradeCallback {
    /**
     * DownloadTask passes "finished" or "canceled".
     */
    void onFinished(String reason);
}
