/*
 * Produces a text stamp of the current local time in a fixed pattern, with Locale.US keeping the
 * digits ASCII whatever the device's language.
 */
package com.jalrovik.flo.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class TimeUtils {

    /**
     * The current local date and time as "yyyy-MM-dd HH:mm:ss". A new formatter is made on each
     * call, since SimpleDateFormat is not thread-safe.
     */
    public static String currentTimeString() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
    }
}
