/*
 * An abstract value whose two getters forward to the short accessors: isAuthorize reads a(), and
 * getRecordingUrl reads b().
 */
package com.jalrovik.api.rest.sdk.data;

/**
 * Whether a conference may be recorded, and the URL a recording goes to. The value class
 * implements the short accessors a() and b().
 */
public abstract class RecordingAuthorization {
    public abstract boolean a();

    public abstract String b();

    public boolean isAuthorize() {
        return a();
    }

    public String getRecordingUrl() {
        return b();
    }
}
