/*
 * Abstract holder of addr, a TestDetail and an int timeout; JSON conversion goes through
 * NetToolServerValue.NetToolServerAdapter built from the given Gson.
 */
package com.jalrovik.api.rest.sdk.data;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;

abstract public class ConnectionTest {
    public abstract String addr();

    public abstract TestDetail test();

    public abstract int timeout();

    public static TypeAdapter<ConnectionTest> typeAdapter(Gson gson) {
        return new NetToolServerValue.NetToolServerAdapter(gson);
    }
}
