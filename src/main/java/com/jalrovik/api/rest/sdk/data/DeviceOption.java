/*
 * Exposes the four abstract values a, b, c and d as name, count, enabled and visible, and
 * getLicenseCount is another name for count. create builds a ProbationInfo with its arguments in
 * that order, and typeAdapter uses ProbationInfo.ProbationInfoAdapter.
 */
package com.jalrovik.api.rest.sdk.data;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;

abstract public class DeviceOption extends LicenseInfo {
    public abstract String a();

    public abstract int b();

    public abstract boolean c();

    public abstract boolean d();

    public String name() {
        return a();
    }

    public int count() {
        return b();
    }

    public boolean enabled() {
        return c();
    }

    public boolean visible() {
        return d();
    }

    public int getLicenseCount() {
        return count();
    }

    public static TypeAdapter<DeviceOption> typeAdapter(Gson gson) {
        return new ProbationInfo.ProbationInfoAdapter(gson);
    }

    public static DeviceOption create(String name, int count, boolean enabled, boolean visible) {
        return new ProbationInfo(name, count, enabled, visible);
    }

}
