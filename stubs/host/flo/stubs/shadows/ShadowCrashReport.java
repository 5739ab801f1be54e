// Stands in for Bugly's com.tencent.bugly.crashreport.CrashReport, whose crash reporting needs
// libBugly.so and Tencent's upload servers, neither of which can be reached from here: init, user data
// and caught exceptions are kept in memory and nothing is sent anywhere.
package flo.stubs.shadows;

import android.content.Context;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * isLastSessionCrash is false (no session ran before on this host) unless a test says the last
 * session crashed with setLastSessionCrash.
 */
@Implements(className = "com.tencent.bugly.crashreport.CrashReport", isInAndroidSdk = false)
public class ShadowCrashReport {

    private static boolean initialised;
    private static boolean lastSessionCrash;
    private static final Map<String, String> userData = new HashMap<>();
    private static final List<Throwable> caught = new ArrayList<>();

    /**
     * Each initCrashReport overload only sets the flag, so appId, debug and strategy are ignored,
     * whereas Bugly uses them to set up its crash reporting.
     */
    @Implementation
    protected static synchronized void initCrashReport(Context context) {
        initialised = true;
    }

    @Implementation
    protected static synchronized void initCrashReport(Context context,
            com.tencent.bugly.crashreport.CrashReport.UserStrategy strategy) {
        initialised = true;
    }

    @Implementation
    protected static synchronized void initCrashReport(Context context, String appId, boolean debug) {
        initialised = true;
    }

    @Implementation
    protected static synchronized void initCrashReport(Context context, String appId, boolean debug,
            com.tencent.bugly.crashreport.CrashReport.UserStrategy strategy) {
        initialised = true;
    }

    @Implementation
    protected static synchronized void putUserData(Context context, String key, String value) {
        userData.put(key, value);
    }

    /**
     * None of these overloads uploads anything, unlike Bugly, which reports the caught exception;
     * only the throwable is kept, and the thread and flag arguments are ignored.
     */
    @Implementation
    protected static synchronized void postCatchedException(Throwable throwable) {
        caught.add(throwable);
    }

    @Implementation
    protected static synchronized void postCatchedException(Throwable throwable, Thread thread) {
        caught.add(throwable);
    }

    @Implementation
    protected static synchronized void postCatchedException(Throwable throwable, Thread thread, boolean b) {
        caught.add(throwable);
    }

    @Implementation
    protected static synchronized boolean isLastSessionCrash() {
        return lastSessionCrash;
    }

    public static synchronized void setLastSessionCrash(boolean crashed) {
        lastSessionCrash = crashed;
    }

    public static synchronized boolean isInitialised() {
        return initialised;
    }

    public static synchronized String userData(String key) {
        return userData.get(key);
    }

    public static synchronized List<Throwable> caughtExceptions() {
        return new ArrayList<>(caught);
    }

    @Resetter
    public static synchronized void reset() {
        initialised = false;
        lastSessionCrash = false;
        userData.clear();
        caught.clear();
    }
}
