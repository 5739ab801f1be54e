/*
 * Handler that owns its own started HandlerThread, so messages posted to it run on that thread
 * until quitThread stops the looper.
 */
package com.jalrovik.util;

import android.annotation.TargetApi;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;

public final class SafeQuitHandler extends Handler {
    private final HandlerThread thread;

    private SafeQuitHandler(HandlerThread thread) {
        super(thread.getLooper());
        this.thread = thread;
    }

    public static SafeQuitHandler create(String name, int priority) {
        HandlerThread thread = new HandlerThread(name, priority);
        // The thread is started first because getLooper waits for a started thread's looper and
        // returns null otherwise.
        thread.start();
        return new SafeQuitHandler(thread);
    }

    /**
     * quitSafely, which lets messages that are already due still run, is called only above API 18;
     * quit() then runs on every API level.
     */
    public void quitThread() {
        //noinspection ConstantConditions
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR2) {
            quitSafely();
        }
        thread.quit();
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    protected void quitSafely() {
        thread.quitSafely();
    }
}
