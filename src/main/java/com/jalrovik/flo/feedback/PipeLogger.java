/*
 * Turns each Logger2 call into a LogEvent stamped with uptime, process id and thread id, and
 * pushes it into the shared subject. Levels come from the code, not the method names: info(text)
 * 3, info formatted 2, info with throwable 1, debug(text) 2, debug formatted 1, debug with
 * throwable 0, warn 1, error 0.
 */
package com.jalrovik.flo.feedback;

import android.os.Process;
import android.os.SystemClock;

import com.jalrovik.log.Logger2;

public class PipeLogger implements Logger2 {
    private final rx.subjects.Subject<LogEvent, LogEvent> sink;
    private final String name;

    public PipeLogger(String name, rx.subjects.Subject<LogEvent, LogEvent> sink) {
        this.name = name;
        this.sink = sink;
    }

    LogEvent createEvent(String name, int level,
                         String message, Throwable throwable) {
        // uptimeMillis counts from boot but stops during deep sleep, so it orders events rather
        // than giving wall-clock time.
        return new LogEvent(SystemClock.uptimeMillis(), Process.myPid(), Process.myTid(),
                level, name, message, throwable);
    }

    @Override
    public void info(String text) {
        sink.onNext(createEvent(name, 3,
                text, null));
    }

    @Override
    public void info(String text, Throwable throwable) {
        sink.onNext(createEvent(name, 1
                , text, throwable));
    }

    @Override
    public void info(String text, Object... arguments) {
        // Despite the name, info with arguments goes through warnFormatted at level 2.
        warnFormatted(text, null, arguments);
    }

    public void warnFormatted(String text, Throwable throwable, Object... arguments) {
        // String.format uses the default locale and throws IllegalFormatException to the caller on
        // a bad pattern, so nothing is emitted.
        String msg = String.format(text, arguments);
        sink.onNext(createEvent(name, 2, msg, throwable));
    }

    @Override
    public void debug(String text) {
        sink.onNext(createEvent(name, 2, text, null));
    }

    @Override
    public void debug(String text, Throwable throwable) {
        sink.onNext(createEvent(name, 0, text, throwable));
    }

    @Override
    public void debug(String text, Object... arguments) {
        // Debug with arguments goes through errorFormatted, which emits at level 1.
        errorFormatted(text, null, arguments);
    }

    public void errorFormatted(String text, Throwable throwable, Object... arguments) {
        String msg = String.format(text, arguments);
        sink.onNext(createEvent(name, 1, msg, throwable));
    }

    @Override
    public void warn(String text) {
        sink.onNext(createEvent(name, 1,
                text, null));
    }

    @Override
    public void error(String text) {
        sink.onNext(createEvent(name, 0,
                text, null));
    }

    @Override
    public void error(String text, Throwable throwable) {
        sink.onNext(createEvent(name, 0,
                text, throwable));
    }

}
