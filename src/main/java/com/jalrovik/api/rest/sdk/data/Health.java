/*
 * Reads the inherited a and b as enabled and label; conversion to and from JSON uses
 * RecordingAuthorizationValue.JsonAdapter built from the given Gson.
 */
package com.jalrovik.api.rest.sdk.data;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;

abstract public class Health extends RecordingAuthorization {
    public boolean enabled() {
        return a();
    }

    public String label() {
        return b();
    }

    public static TypeAdapter<Health> typeAdapter(Gson gson) {
        return new RecordingAuthorizationValue.JsonAdapter(gson);
    }
}
