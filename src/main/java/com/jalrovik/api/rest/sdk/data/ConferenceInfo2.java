/*
 * Models this device's own record as the server keeps it, as an abstract value that is also a
 * NemoInfo. A subclass implements the short accessors, and Gson fills them through the adapter
 * from typeAdapter. Each named accessor forwards to one short accessor, from id() on a() through
 * isOfficeDevice() on v(). getDisplayName is the one link to NemoInfo: it returns displayName(),
 * so code that holds only a NemoInfo still gets the device's display name.
 */
package com.jalrovik.api.rest.sdk.data;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;

import java.util.Map;

/**
 * The device record of this device (a nemo) as the server keeps it. The value class implements the
 * short accessors a() to v(); the named accessors below read them in that order.
 */
public abstract class ConferenceInfo2 extends NemoInfo {
    public abstract long a();

    public abstract int b();

    public abstract long c();

    public abstract String d();

    public abstract String e();

    public abstract String f();

    public abstract long g();

    public abstract int h();

    public abstract Map<String, String> i();

    public abstract String j();

    public abstract long k();

    public abstract String l();

    public abstract String m();

    public abstract String n();

    public abstract long o();

    public abstract boolean p();

    public abstract String q();

    public abstract int r();

    public abstract String s();

    public abstract String t();

    public abstract String u();

    public abstract boolean v();

    public long id() {
        return a();
    }

    public int type() {
        return b();
    }

    public long userProfileID() {
        return c();
    }

    public String displayName() {
        return d();
    }

    public String deviceSN() {
        return e();
    }

    public String securityKey() {
        return f();
    }

    /**
     * expirationTime, bindTimestamp and firstBindTime are longs passed through unchanged; no unit
     * is converted here.
     */
    public long expirationTime() {
        return g();
    }

    public int presence() {
        return h();
    }

    public Map<String, String> config() {
        return i();
    }

    public String nemoNumber() {
        return j();
    }

    public long bindTimestamp() {
        return k();
    }

    public String deviceModel() {
        return l();
    }

    public String avatar() {
        return m();
    }

    public String adminDisplayName() {
        return n();
    }

    public long firstBindTime() {
        return o();
    }

    public boolean autoBound() {
        return p();
    }

    public String fingerprint() {
        return q();
    }

    public int subType() {
        return r();
    }

    public String category() {
        return s();
    }

    public String enterpriseId() {
        return t();
    }

    public String departmentId() {
        return u();
    }

    public boolean isOfficeDevice() {
        return v();
    }

    /**
     * Implements the single abstract method of NemoInfo. Changing displayName() therefore changes
     * what every NemoInfo reader shows for this device.
     */
    @Override
    public String getDisplayName() {
        return displayName();
    }

    /**
     * Returns the adapter defined in DeviceDetail for this type.
     */
    public static TypeAdapter<ConferenceInfo2> typeAdapter(Gson gson) {
        return new DeviceDetail.DeviceDetailAdapter(gson);
    }
}
