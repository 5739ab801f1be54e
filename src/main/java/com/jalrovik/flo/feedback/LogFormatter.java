/*
 * Renders one LogEvent as a single text record: pid, tid, level, name, message, then any stack
 * trace.
 */
package com.jalrovik.flo.feedback;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Locale;

public class LogFormatter {

    public LogFormatter() {

    }

    public synchronized String format(LogEvent logEvent) {
        String stack = "";
        // Example: pid 100, tid 101, level 0, name "A", message "m" and no throwable gives
        // "100,101 0 A: m " with a trailing space; a throwable's trace starts on a fresh line.
        if (logEvent.throwable != null) {
            StringWriter stringWriter = new StringWriter();
            PrintWriter printWriter = new PrintWriter(stringWriter);
            printWriter.println();
            logEvent.throwable.printStackTrace(printWriter);
            printWriter.close();
            stack = stringWriter.toString();
        }
        String result = String.format(Locale.US, "%d,%d %d %s: %s %s", logEvent.pid, logEvent.tid, logEvent.level, logEvent.name, logEvent.message, stack);
        return result;
    }
}
