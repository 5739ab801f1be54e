/*
 * An abstract value whose getters forward in order: available reads a(), total reads b(), and used
 * reads c(). total and used are returned as given, with no check between them.
 */
package com.jalrovik.api.rest.sdk.data;

/**
 * The recording storage of a recording: whether space is available, and the total and used
 * amounts. The value class implements the short accessors a() to c().
 */
public abstract class RecordingSpace {
    public abstract boolean a();

    public abstract long b();

    public abstract long c();

    public boolean available() {
        return a();
    }

    public long total() {
        return b();
    }

    public long used() {
        return c();
    }
}
