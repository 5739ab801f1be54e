/*
 * token and getNetTestServer both return what the abstract a returns, and JSON conversion goes
 * through NetTestServerInfoValue.JsonAdapter built from the given Gson.
 */
package com.jalrovik.api.rest.sdk.data;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;

abstract public class Token {
    public abstract String a();

    public String token() {
        return a();
    }

    /**
     * The token under its JSON name, "netTestServer".
     */
    public String getNetTestServer() {
        return token();
    }

    public static TypeAdapter<Token> typeAdapter(Gson gson) {
        return new NetTestServerInfoValue.JsonAdapter(gson);
    }
}
