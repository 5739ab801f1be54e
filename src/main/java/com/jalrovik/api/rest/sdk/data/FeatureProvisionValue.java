/*
 * Holds a feature name, its string value and a reboot flag, exposed through FeatureFlags as key(),
 * value() and enabled(). The constructor rejects a null name or value, so equals and hashCode call
 * methods on those fields without null checks. The flag is a primitive and needs no check.
 */
package com.jalrovik.api.rest.sdk.data;

abstract class FeatureProvisionValue extends FeatureFlags {

    private final String name;

    private final String value;

    private final boolean reboot;

    /**
     * name is checked before value, so when both are null the exception message is "Null name".
     */
    FeatureProvisionValue(String name, String value, boolean reboot) {
        if (name == null) {
            throw new NullPointerException("Null name");
        }
        this.name = name;
        if (value == null) {
            throw new NullPointerException("Null value");
        }
        this.value = value;
        this.reboot = reboot;
    }

    @Override
    public String key() {
        return name;
    }

    @Override
    public String value() {
        return value;
    }

    /**
     * enabled() returns the reboot flag passed to the constructor.
     */
    @Override
    public boolean enabled() {
        return reboot;
    }

    @Override
    public String toString() {
        return "FeatureProvision{"
                + "name=" + name + ", "
                + "value=" + value + ", "
                + "reboot=" + reboot
                + "}";
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        // Any FeatureFlags implementation can be equal, so its key(), value() and enabled() must
        // follow the same contract.
        if (o instanceof FeatureFlags) {
            FeatureFlags that = (FeatureFlags) o;
            return (this.name.equals(that.key()))
                    && (this.value.equals(that.value()))
                    && (this.reboot == that.enabled());
        }
        return false;
    }

    @Override
    public int hashCode() {
        int h = 1;
        h *= 1000003;
        // name and value are known to be non-null here, so their hash codes are taken directly.
        h ^= name.hashCode();
        h *= 1000003;
        h ^= value.hashCode();
        h *= 1000003;
        h ^= reboot ? 1231 : 1237;
        return h;
    }

}
