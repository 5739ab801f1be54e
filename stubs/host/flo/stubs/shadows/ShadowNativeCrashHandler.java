// Stands in for the native crash catcher of Bugly, com.tencent.bugly.crashreport.crash.jni
// .NativeCrashHandler (libBugly.so, which can't be had here): its dump directory, which FeedbackModule
// watches and FeedbackFiles reads, is the one Bugly itself picks, the app's "bugly" directory
// (Context.getDir), unless set with setDumpFilePath; the directory is made if missing.
package flo.stubs.shadows;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

import java.io.File;

@Implements(className = "com.tencent.bugly.crashreport.crash.jni.NativeCrashHandler", isInAndroidSdk = false)
public class ShadowNativeCrashHandler {

    private static String dumpFilePath;

    @Implementation
    protected static synchronized String getDumpFilePath() {
        if (dumpFilePath == null) {
            dumpFilePath = RuntimeEnvironment.getApplication().getDir("bugly", Context.MODE_PRIVATE).getAbsolutePath();
        }
        new File(dumpFilePath).mkdirs();
        return dumpFilePath;
    }

    @Implementation
    protected static synchronized void setDumpFilePath(String path) {
        dumpFilePath = path;
    }

    @Resetter
    public static synchronized void reset() {
        dumpFilePath = null;
    }
}
