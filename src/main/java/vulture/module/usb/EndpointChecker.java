/*
 * Counts calls in batches of six and reports a failing endpoint when all six calls of a batch
 * arrive within five milliseconds of the batch's first call, logging the serial name given at
 * construction.
 */
package vulture.module.usb;

import android.os.SystemClock;

import com.jalrovik.log.Logger2;
import com.jalrovik.log.LoggerManager;

public class EndpointChecker {

    private static final Logger2 LOG = LoggerManager.getLogger("TimeoutChecker");


    private String name;
    private int callCount = 0;
    private final int maxCalls = 5;
    private final int minIntervalMs = 5;

    private long windowStartMs = 0;

    EndpointChecker(String name){
        this.name = name;
    }

    // Returns false when more than maxCalls failures happen within minIntervalMs.
    public boolean checkEndpoint() {
        boolean ret = true;

        if (0 == callCount) {
            windowStartMs = SystemClock.elapsedRealtime();
        }

        callCount++;
        if (callCount > maxCalls) {
            long duration = SystemClock.elapsedRealtime() - windowStartMs;
            if (duration < minIntervalMs) {
                ret = false;
                LOG.error(name + " endpoint is error");
            }

            // The batch restarts after every sixth call whatever its result, so the next call
            // records a new start time.
            callCount = 0;
        }

        return ret;
    }
}
