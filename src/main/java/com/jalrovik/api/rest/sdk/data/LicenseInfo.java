/*
 * Gives a factory and a Gson adapter for licence values, and both delegate to DeviceOption. This
 * class holds no fields or accessors of its own.
 */
package com.jalrovik.api.rest.sdk.data;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;

/**
 * The licence state of this device (expiry time, days left, probation, whether to show the tip);
 * DeviceOption carries the accessors.
 */
public abstract class LicenseInfo {
    /**
     * Builds the value through DeviceOption, passing all four fields.
     */
    public static LicenseInfo create(String expTime, int effectiveDays, boolean probation, boolean showTip) {
        // The order expTime, effectiveDays, probation, showTip must match DeviceOption.create. The
        // two booleans sit next to each other, so swapping them would still compile.
        return DeviceOption.create(expTime, effectiveDays, probation, showTip);
    }

    /**
     * Returns the adapter of DeviceOption, which reads every licence value.
     */
    public static TypeAdapter<DeviceOption> typeAdapter(Gson gson) {
        return DeviceOption.typeAdapter(gson);
    }
}
