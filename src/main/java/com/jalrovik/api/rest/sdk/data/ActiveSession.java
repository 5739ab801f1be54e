/*
 * Exposes the inherited a, b and c values as active, startTime and endTime, and converts to and
 * from JSON through StorageStats.StorageStatsAdapter built from the given Gson.
 */
package com.jalrovik.api.rest.sdk.data;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;

public abstract class ActiveSession extends RecordingSpace {
    public boolean active() {
        return a();
    }

    public long startTime() {
        return b();
    }

    public long endTime() {
        return c();
    }

    public static TypeAdapter<ActiveSession> typeAdapter(Gson gson) {
        return new StorageStats.StorageStatsAdapter(gson);
    }
}
