package com.jalrovik.api.rest.sdk.data;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;

public abstract class ActiveSession {
    public abstract boolean active();

    public abstract long startTime();

    public abstract long endTime();

    /**
     * Returns the adapter defined in StorageStats for this type.
     */
    public static TypeAdapter<ActiveSession> typeAdapter(Gson gson) {
        return new StorageStats.StorageStatsAdapter(gson);
    }
}
