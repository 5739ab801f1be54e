/*
 * Application-wide lifecycle callback that logs each activity lifecycle step and turns starts and
 * stops into foreground messages on the shared EventBus. A running count of started activities
 * decides when the app has left the foreground. Each destroyed activity is also passed to
 * ImmLeakFixer. FloApplication registers one instance using its app module's bus.
 */
package com.jalrovik.flo.app;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.valvirex.message.EventBus;
import com.valvirex.message.Message2;
import com.jalrovik.flo.ImmLeakFixer;
import com.jalrovik.log.Logger2;
import com.jalrovik.log.LoggerManager;

public class ActivityLifecycleTracker implements Application.ActivityLifecycleCallbacks {

    private static final Logger2 LOG = LoggerManager.getLogger("ActivityLifecycle");
    private EventBus callBus;

    public ActivityLifecycleTracker(EventBus callBus) {
        this.callBus = callBus;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        LOG.debug("onActivityCreated() called with: activity = [" + activity + "], savedInstanceState = [" + savedInstanceState + "]");
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        ImmLeakFixer.clearImmLeak(activity);
        LOG.debug("onActivityDestroyed() called with: activity = [" + activity + "]");
    }

    @Override
    public void onActivityPaused(Activity activity) {
        LOG.debug("onActivityPaused() called with: activity = [" + activity + "]");
    }

    @Override
    public void onActivityResumed(Activity activity) {
        LOG.debug("onActivityResumed() called with: activity = [" + activity + "]");
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        LOG.debug("onActivitySaveInstanceState() called with: activity = [" + activity + "], outState = [" + outState + "]");
    }

    private int startedCount = 0;

    // message 7 carries whether the app is in the foreground
    @Override
    public void onActivityStarted(Activity activity) {
        // Every start posts true, even when another activity is already started, so listeners can
        // receive repeated true messages.
        startedCount++;
        callBus.post(Message2.obtain(7, true));
        LOG.debug("onActivityStarted() called with: activity = [" + activity + "]");
    }

    @Override
    public void onActivityStopped(Activity activity) {
        startedCount--;
        // Only the stop that brings the count to zero posts false. Example: A starts (1, true), B
        // starts (2, true), A stops (1, nothing), B stops (0, false).
        if (startedCount == 0) {
            callBus.post(Message2.obtain(7, false));
        }
        LOG.debug("onActivityStopped() called with: activity = [" + activity + "]");
    }
}
