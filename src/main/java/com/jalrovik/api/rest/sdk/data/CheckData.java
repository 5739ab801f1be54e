/*
 * Abstract holder of addr, result and reason; create builds an AutoValue_AddressResult in that
 * argument order and typeAdapter returns its AddressResultTypeAdapter for the given Gson.
 */
package com.jalrovik.api.rest.sdk.data;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;

abstract public class CheckData {
    public abstract String addr();

    public abstract String result();

    public abstract String reason();

    public static TypeAdapter<CheckData> typeAdapter(Gson gson) {
        return new AutoValue_AddressResult.AddressResultTypeAdapter(gson);
    }

    public static CheckData create(String addr, String result, String reason) {
        return new AutoValue_AddressResult(addr, result, reason);
    }
}
