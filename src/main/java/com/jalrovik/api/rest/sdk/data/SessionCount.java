/*
 * Carries a single int sessionCount; reading and writing go through SessionInfo.SessionInfoAdapter
 * created from the given Gson.
 */
package com.jalrovik.api.rest.sdk.data;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.annotations.SerializedName;

abstract public class SessionCount {
    @SerializedName("sessionCount")
    public abstract int sessionCount();

    public static TypeAdapter<SessionCount> typeAdapter(Gson gson) {
        return new SessionInfo.SessionInfoAdapter(gson);
    }
}
