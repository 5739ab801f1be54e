package com.jalrovik.api.rest.sdk.data;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;

abstract public class DeviceOption {
    public abstract String name();

    public abstract int count();

    public abstract boolean enabled();

    public abstract boolean visible();

    /**
     * Returns the adapter defined in ProbationInfo for DeviceOption values.
     */
    public static TypeAdapter<DeviceOption> typeAdapter(Gson gson) {
        return new ProbationInfo.ProbationInfoAdapter(gson);
    }

    /**
     * Builds an instance through ProbationInfo; its null rules apply.
     */
    public static DeviceOption create(String name, int count, boolean enabled, boolean visible) {
        return new ProbationInfo(name, count, enabled, visible);
    }

}
