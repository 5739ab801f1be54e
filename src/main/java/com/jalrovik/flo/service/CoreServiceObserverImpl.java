/*
 * Turns a call session into a screen wake-up and a conference activity launch, using the context
 * given at construction.
 */
package com.jalrovik.flo.service;

import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;
import android.text.TextUtils;

import com.valvirex.module.call.data.CallInfo2;
import com.jalrovik.flo.activity.conference.ConferenceActivity;
import com.jalrovik.log.Logger2;
import com.jalrovik.log.LoggerManager;

public class CoreServiceObserverImpl implements CoreServiceObserver {

    private static final Logger2 LOG = LoggerManager.getLogger("CoreServiceObserverImpl");
    private final Context context;

    public CoreServiceObserverImpl(Context context) {
        this.context = context;
    }

    @Override
    public void onCallSession(CallInfo2 session) {
        // A null session is logged and ignored, and no wake lock is taken.
        if (session == null) {
            LOG.warn("session is null.");
            return;
        }
        PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        PowerManager.WakeLock wakeLock = powerManager.newWakeLock(PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.FULL_WAKE_LOCK, ":wakelock");
        // The timed acquire lets go after 3000 ms, so nothing here releases it; the wake-up flag
        // turns the screen on for the activity being launched.
        wakeLock.acquire(3000);
        
        Intent intent = new Intent(context, ConferenceActivity.class);
        intent.putExtra("callIndex", session.callId);
        if (!TextUtils.isEmpty(session.remoteUri)) {
            intent.putExtra("CallNumber", session.remoteUri);
        }
        // Required because the context may not be an activity, and starting an activity from a
        // non-activity context needs a new task.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
