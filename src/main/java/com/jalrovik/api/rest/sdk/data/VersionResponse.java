/*
 * Models the version-check answer as an abstract value that Gson fills through the adapter from
 * typeAdapter. The abstract getters carry the JSON fields. getDownloadUrl, getMajorVersionCode,
 * getMinorVersionCode and getNewVersionCode give some of those fields again under other names,
 * each forwarding unchanged.
 */
package com.jalrovik.api.rest.sdk.data;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;

/**
 * Answer of the version check: the newest build for a platform and where to download it.
 */
public abstract class VersionResponse {
    public abstract String getAppUrl();

    public abstract String getPlatform();

    public abstract String getVersionName();

    public abstract int getVersionCode();

    public abstract int getDevRevision();

    public abstract int getMinSupportVersion();

    public abstract long getReleaseTime();

    public abstract String getReleaseNote();

    public abstract String getMd5();

    public abstract String getType();

    public String getDownloadUrl() {
        return getAppUrl();
    }

    /**
     * The version code, e.g. 10500 for 1.5.0.
     */
    public int getMajorVersionCode() {
        return getVersionCode();
    }

    /**
     * The build number within the version code, e.g. 447 for 1.5.0-447.
     */
    public int getMinorVersionCode() {
        return getDevRevision();
    }

    /**
     * Returns getMinSupportVersion unchanged, so the value is the minimum supported version code.
     */
    public int getNewVersionCode() {
        return getMinSupportVersion();
    }

    /**
     * Returns the adapter defined in AppVersionImpl for this type.
     */
    public static TypeAdapter<VersionResponse> typeAdapter(Gson gson) {
        return new AppVersionImpl.TypeAdapter(gson);
    }
}
