/*
 * Abstract holder of machineCode, sn and brand; create builds an AutoValue_MachineInfo in that
 * argument order and typeAdapter returns AutoValue_MachineInfo.MachineInfoTypeAdapter for the
 * given Gson.
 */
package com.jalrovik.api.rest.sdk.data;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;

abstract public class CameraBind {
    public static TypeAdapter<CameraBind> typeAdapter(Gson gson) {
        return new AutoValue_MachineInfo.MachineInfoTypeAdapter(gson);
    }

    public static CameraBind create(String machineCode, String sn, String brand) {
        return new AutoValue_MachineInfo(machineCode, sn, brand);
    }

    public abstract String machineCode();

    public abstract String sn();

    public abstract String brand();
}
