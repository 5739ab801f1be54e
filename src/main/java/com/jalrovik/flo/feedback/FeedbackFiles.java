/*
 * Finds the files a feedback upload carries and builds its upload URL. Three places are searched:
 * the newest "bugly_trace_" file under the app's files/bugly directory, the newest "tomb" file in
 * the native crash handler's dump path, and every rotated log file under the public ".appdata/log"
 * directory. The upload task combines the three results into one list.
 */
package com.jalrovik.flo.feedback;

import android.content.Context;
import android.os.Environment;

import com.tencent.bugly.crashreport.crash.jni.NativeCrashHandler;
import com.jalrovik.log.Logger2;
import com.jalrovik.log.LoggerManager;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.regex.Pattern;

public class FeedbackFiles {
    private static final Logger2 logger = LoggerManager.getLogger("LogUtil");
    private static final Pattern WHITESPACE_PATTERN = Pattern.compile("\\s+");
    /**
     * Both directories are resolved once, when the class loads, so the native crash handler's dump
     * path is read at that point.
     */
    private static final File logDir = new File(Environment.getExternalStoragePublicDirectory(".appdata"), "log");
    private static final File dumpDir = new File(NativeCrashHandler.getInstance().getDumpFilePath());
    private static final Comparator<File> modifiedTimeComparator = new FileTimeComparator();

    /**
     * Orders files by last-modified time, oldest first, so Collections.max returns the newest;
     * among equal times it keeps the first one listed.
     */
    static class FileTimeComparator implements Comparator<File> {

        @Override
        public int compare(File o1, File o2) {
            return Long.compare(o1.lastModified(), o2.lastModified());
        }
    }

    public static File findLatestBuglyTrace(Context context) {
        File buglyFile = new File(context.getFilesDir(), "bugly");
        if (buglyFile.isDirectory() && buglyFile.exists()) {
            File[] files = buglyFile.listFiles((dir, name) -> FeedbackFiles.isBuglyTraceFile(dir, name));
            if (files.length > 0) {
                return Collections.max(Arrays.asList(files), modifiedTimeComparator);
            }
        }
        // Null means the directory is absent or has no matching file; callers skip the entry in
        // that case.
        return null;
    }

    public static String buildUploadUrl(String serverUrl, String comments, String securityKey) {
        String encodedComments;
        try {
            // Example: comments "floapp-u1_1.0" stays the same, while a space becomes "+" and
            // non-ASCII characters become UTF-8 percent escapes.
            encodedComments = URLEncoder.encode(comments, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            encodedComments = comments;
        }
        // Only the comments are encoded; the security key is inserted exactly as given.
        return String.format(serverUrl + "/api/rest/v3/debugLogUpload?comments=%s&securityKey=%s", encodedComments, securityKey);
    }

    /**
     * Prefix matching also takes rotated copies, such as "logcat_full.log.1"; a missing directory
     * gives an empty list.
     */
    public static List<File> listLogFiles() {
        File dir = logDir;

        if (dir.isDirectory() && dir.exists()) {
            return Arrays.asList(dir.listFiles(
                    (dir1, name) -> isLogFile(dir1, name)));
        }
        return Collections.emptyList();
    }

    /**
     * Same "tomb" prefix as CrashDumpObserver uses to spot new native dumps.
     */
    private static boolean isTombFile(File dir, String name) {
        return name.startsWith("tomb");
    }

    public static File findLatestNativeDump() {
        File dir = dumpDir;
        if (dir.isDirectory() && dir.exists()) {
            File[] files = dir.listFiles((dir1, name) -> FeedbackFiles.isTombFile(dir1, name));
            if (files.length > 0) {
                return Collections.max(Arrays.asList(files), modifiedTimeComparator);
            }
        }
        return null;
    }

    private static boolean isBuglyTraceFile(File dir, String name) {
        return name.startsWith("bugly_trace_");
    }

    private static boolean isLogFile(File dir, String name) {
        return name.startsWith("logcat_full.log") || name.startsWith("crash.dmp.log");
    }

}
