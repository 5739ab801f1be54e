/*
 * Models the login answer as an abstract value that Gson fills through the adapter from
 * typeAdapter. Each get or is method forwards to one short accessor in order, from getId on a()
 * through getConfDisplayName on l(). The getDevice methods repeat the identity values under a
 * second name. The licence getters hand back the expiry time, the effective days, the probation
 * flag and the tip flag.
 */
package com.jalrovik.api.rest.sdk.data;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;

/**
 * Answer to the device login: the device identity and key, its licence and its conference room.
 * The value class implements the short accessors a() to l(); the named accessors below read them
 * in that order.
 */
public abstract class LoginResponse {
    public abstract long a();

    public abstract String b();

    public abstract String c();

    public abstract String d();

    public abstract String e();

    public abstract String f();

    public abstract int g();

    public abstract boolean h();

    public abstract boolean i();

    public abstract boolean j();

    public abstract String k();

    public abstract String l();

    public long getId() {
        return a();
    }

    public String getSecurityKey() {
        return b();
    }

    public String getSn() {
        return c();
    }

    public String getNumber() {
        return d();
    }

    public String getName() {
        return e();
    }

    public String getExpTime() {
        return f();
    }

    public int getEffectiveDays() {
        return g();
    }

    public boolean isProbation() {
        return h();
    }

    public boolean isShowTip() {
        return i();
    }

    public boolean isDistributor() {
        return j();
    }

    public String getConferenceNumber() {
        return k();
    }

    public String getConfDisplayName() {
        return l();
    }

    /**
     * The getDevice methods go through getId, getSn, getNumber and getName, so overriding one of
     * those changes both names at once.
     */
    public long getDeviceId() {
        return getId();
    }

    public String getDeviceSn() {
        return getSn();
    }

    public String getDeviceNumber() {
        return getNumber();
    }

    public String getDeviceDisplayName() {
        return getName();
    }

    // The licence part of the answer, in the order LicenseInfo.create takes it.

    public String getLicenseType() {
        // Returns the expiry time string f(). Passing getLicenseType, getLicenseStartTime,
        // getLicenseEndTime and getLicenseStatus in that order rebuilds the licence as it arrived.
        return getExpTime();
    }

    public int getLicenseStartTime() {
        return getEffectiveDays();
    }

    public boolean getLicenseEndTime() {
        return isProbation();
    }

    public boolean getLicenseStatus() {
        return isShowTip();
    }

    /**
     * Returns the adapter defined in LicenseInfoValue for this type.
     */
    public static TypeAdapter<LoginResponse> typeAdapter(Gson gson) {
        return new LicenseInfoValue.JsonAdapter(gson);
    }
}
