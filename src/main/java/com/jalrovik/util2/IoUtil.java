/*
 * Stream helpers. copy pumps an input stream into an output stream in 1024-byte chunks, flushes,
 * and leaves both streams open. closeQuietly closes resources while ignoring close failures.
 */
package com.jalrovik.util2;

import android.util.Log;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class IoUtil {
    private static final String TAG = "IoUtil";
    public static final byte[] EMPTY_BYTES = new byte[0];
    public static void copy(InputStream source, OutputStream target) {
        try {
            copyStream(source, target);
        } catch (IOException e) {
            // The IOException is only logged, so callers cannot tell a partial copy from a
            // complete one.
            Log.e(TAG, "copy stream failed", e);
        }
    }

    public static void closeQuietly(Closeable... closeables) {
        for (Closeable c : closeables) {
            // Null entries are skipped, and an IOException from one close does not stop the rest.
            if (c != null) {
                try {
                    c.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    private static void copyStream(InputStream source, OutputStream target) throws IOException {
        final byte[] bytes = new byte[1024];
        int count;

        while ((count = source.read(bytes)) > -1) {
            target.write(bytes, 0, count);
        }

        target.flush();
    }

}
