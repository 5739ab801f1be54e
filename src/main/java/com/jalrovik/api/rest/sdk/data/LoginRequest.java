/*
 * Models the device login body as an abstract value. create builds it with DeviceInfoValue, and
 * typeAdapter gives the Gson adapter that serialises it. The four getters forward to the short
 * accessors in order, from getMachineCode on a() through getBrand on d().
 */
package com.jalrovik.api.rest.sdk.data;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;

/**
 * Body of the device login: the machine code and package of the app and the device model and
 * brand. The value class implements the short accessors a() to d().
 */
public abstract class LoginRequest {
    public abstract String a();

    public abstract String b();

    public abstract String c();

    public abstract String d();

    public String getMachineCode() {
        return a();
    }

    public String getPackageName() {
        return b();
    }

    public String getModel() {
        return c();
    }

    public String getBrand() {
        return d();
    }

    /**
     * Returns the adapter defined in DeviceInfoValue, which writes every login request.
     */
    public static TypeAdapter<ServerEntry> typeAdapter(Gson gson) {
        return new DeviceInfoValue.JsonAdapter(gson);
    }

    /**
     * Builds an instance through DeviceInfoValue, passing all four fields.
     */
    public static LoginRequest create(String machineCode, String packageName, String model, String brand) {
        // All four parameters are strings, so the compiler cannot catch a swap. Keep the order
        // machine code, package name, model, brand.
        return new DeviceInfoValue(machineCode, packageName, model, brand);
    }
}
