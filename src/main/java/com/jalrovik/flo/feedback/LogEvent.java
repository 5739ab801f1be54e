/*
 * An immutable log record whose final fields are set once by the constructor; throwable is null
 * when nothing was thrown.
 */
package com.jalrovik.flo.feedback;

/**
 * One log record as emitted by a PipeLogger: when and where it was logged, its level, the logger
 * name, the message and an optional throwable.
 */
public class LogEvent {
    public final long time;
    public final int pid;
    public final int tid;
    public final int level;
    public final String name;
    public final String message;
    public final Throwable throwable;

    /**
     * The order is time, pid, tid, level, name, message, throwable. pid, tid and level are all
     * ints, so a swap among them still compiles.
     */
    public LogEvent(long time, int pid, int tid, int level, String name, String message, Throwable throwable) {
        this.time = time;
        this.pid = pid;
        this.tid = tid;
        this.level = level;
        this.name = name;
        this.message = message;
        this.throwable = throwable;
    }
}
