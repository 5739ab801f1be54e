package com.jalrovik.api.rest.sdk.data;

import com.google.gson.annotations.SerializedName;

/**
 * Plain Gson-bound holder; fields stay null when the JSON omits them.
 */
public class DataWrapper {
    @SerializedName("data")
    public DataBody data;

    public static class DataBody{
        /**
         * The QR code content, which the meeting page keeps as its conference number.
         */
        @SerializedName("content")
        public String name;
    }
}
