/*
 * Holds machineCode, sn and brand as final strings, rejects a null machineCode or sn at
 * construction, and provides equals, hashCode and toString based on all three values.
 */
package com.jalrovik.api.rest.sdk.data;

abstract class CameraBindBody extends CameraBind {
    CameraBindBody(String machineCode, String sn, String brand) {
        // machineCode is checked before sn, so if both are null the exception message names
        // machineCode; brand is stored without a check and may be null.
        if (machineCode == null) {
            throw new NullPointerException("Null machineCode");
        } else {
            this.machineCode = machineCode;
            if (sn == null) {
                throw new NullPointerException("Null sn");
            } else {
                this.sn = sn;
                this.brand = brand;
            }
        }
    }

    @Override
    public String machineCode() {
        return this.machineCode;
    }

    @Override
    public String sn() {
        return this.sn;
    }

    @Override
    public String brand() {
        return this.brand;
    }

    @Override
    public String toString() {
        return "CameraBindBody{machineCode=" + this.machineCode + ", sn=" + this.sn + ", brand=" + this.brand + "}";
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        } else {
            if (o instanceof CameraBind) {
                CameraBind that = (CameraBind) o;
                // Only brand is compared null-safely, because the constructor guarantees the other
                // two are non-null; fields are read through the other object's accessors, so any
                // CameraBind with equal values counts as equal.
                return this.machineCode.equals(that.machineCode()) && this.sn.equals(that.sn()) && (this.brand == null ? that.brand() == null : this.brand.equals(that.brand()));
            }

            return false;
        }
    }

    @Override
    public int hashCode() {
        // Multiplies by 1000003 and then XORs in each field's hash, letting int overflow wrap; a
        // null brand adds 0. This must stay in step with equals.
        int h = 1;
        h *= 1000003;
        h ^= this.machineCode.hashCode();
        h *= 1000003;
        h ^= this.sn.hashCode();
        h *= 1000003;
        h ^= this.brand == null ? 0 : this.brand.hashCode();
        return h;
    }

    private final String machineCode;
    private final String sn;
    private final String brand;
}
