/*
 * Holds a license expiry string, a day count and two flags behind the DeviceOption accessors a()
 * to d(). expTime is the only reference field, and the constructor rejects it when null, so equals
 * and hashCode use it without null checks. equals accepts any DeviceOption and compares the four
 * accessor values in order.
 */
package com.jalrovik.api.rest.sdk.data;

abstract class LicenseInfoValue2 extends DeviceOption {

    private final String expTime;

    private final int effectiveDays;

    private final boolean probation;

    private final boolean showTip;

    /**
     * effectiveDays is stored without a range check, so zero or negative values are kept as given.
     */
    LicenseInfoValue2(String expTime, int effectiveDays, boolean probation, boolean showTip) {
        if (expTime == null) {
            throw new NullPointerException("Null expTime");
        }
        this.expTime = expTime;
        this.effectiveDays = effectiveDays;
        this.probation = probation;
        this.showTip = showTip;
    }

    @Override
    public String a() {
        return expTime;
    }

    @Override
    public int b() {
        return effectiveDays;
    }

    @Override
    public boolean c() {
        return probation;
    }

    @Override
    public boolean d() {
        return showTip;
    }

    @Override
    public String toString() {
        return "LicenseInfo{"
                + "expTime=" + expTime + ", "
                + "effectiveDays=" + effectiveDays + ", "
                + "probation=" + probation + ", "
                + "showTip=" + showTip
                + "}";
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        if (o instanceof DeviceOption) {
            DeviceOption that = (DeviceOption) o;
            return (this.expTime.equals(that.a()))
                    && (this.effectiveDays == that.b())
                    && (this.probation == that.c())
                    && (this.showTip == that.d());
        }
        return false;
    }

    @Override
    public int hashCode() {
        // The int effectiveDays is XORed in directly, and each flag adds 1231 or 1237 as
        // Boolean.hashCode does.
        int h = 1;
        h *= 1000003;
        h ^= expTime.hashCode();
        h *= 1000003;
        h ^= effectiveDays;
        h *= 1000003;
        h ^= probation ? 1231 : 1237;
        h *= 1000003;
        h ^= showTip ? 1231 : 1237;
        return h;
    }

}
