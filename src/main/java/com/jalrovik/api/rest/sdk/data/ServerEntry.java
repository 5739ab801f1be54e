/*
 * Maps the inherited a through d onto name, number, type and description. create builds a
 * DeviceInfoValue with its arguments in that same order, and typeAdapter returns
 * DeviceInfoValue.JsonAdapter for the given Gson.
 */
package com.jalrovik.api.rest.sdk.data;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;

abstract public class ServerEntry extends LoginRequest {
    public String name() {
        return a();
    }

    public String number() {
        return b();
    }

    public String type() {
        return c();
    }

    public String description() {
        return d();
    }

    public static TypeAdapter<ServerEntry> typeAdapter(Gson gson) {
        return new DeviceInfoValue.JsonAdapter(gson);
    }

    public static ServerEntry create(String name, String number, String type, String description) {
        return new DeviceInfoValue(name, number, type, description);
    }
}
