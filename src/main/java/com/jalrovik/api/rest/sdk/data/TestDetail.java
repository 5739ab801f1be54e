/*
 * Holds one message string that result also returns; instances are read and written by
 * ApiResult.ApiResultAdapter built from the given Gson.
 */
package com.jalrovik.api.rest.sdk.data;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;

abstract public class TestDetail {
    public abstract String message();

    /**
     * The message under its JSON name, "result".
     */
    public String result() {
        return message();
    }

    public static TypeAdapter<TestDetail> typeAdapter(Gson gson) {
        return new ApiResult.ApiResultAdapter(gson);
    }
}
