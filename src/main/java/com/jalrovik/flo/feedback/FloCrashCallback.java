/*
 * Receives Bugly crash callbacks and writes each crash's type, error type, message and stack into
 * the app log. It then hands back whatever the superclass returns, so crash reporting keeps its
 * default extra data.
 */
package com.jalrovik.flo.feedback;

import android.content.Context;

import com.tencent.bugly.crashreport.CrashReport;
import com.jalrovik.log.Logger2;
import com.jalrovik.log.LoggerManager;

import java.util.Locale;
import java.util.Map;

public class FloCrashCallback extends CrashReport.CrashHandleCallback {
    private static final Logger2 logger = LoggerManager.getLogger("FloCrashReport");
    private final Context context;

    public FloCrashCallback(Context context) {
        this.context = context;
    }

    /**
     * synchronized keeps log lines from simultaneous crashes apart, and Locale.US keeps the %d
     * number as ASCII digits.
     */
    @Override
    public synchronized Map<String, String> onCrashHandleStart(int crashType, String errorType,
                                                               String errorMessage, String errorStack) {
        logger.error(String.format(Locale.US,
                "crashType:%d, errorType:%s, errorMessage:%s, errorStack:%s",
                crashType, errorType, errorMessage, errorStack));

        return super.onCrashHandleStart(crashType, errorType, errorMessage, errorStack);
    }

}
