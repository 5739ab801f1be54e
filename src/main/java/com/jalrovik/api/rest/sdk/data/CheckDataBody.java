/*
 * Holds addr, result and reason as final strings, all three required, with equals, hashCode and
 * toString based on those values; toString labels the output CheckData, the name of the abstract
 * type, not CheckDataBody.
 */
package com.jalrovik.api.rest.sdk.data;

abstract class CheckDataBody extends CheckData {
    CheckDataBody(String addr, String result, String reason) {
        // Checks run in the order addr, result, reason, and the first null throws
        // NullPointerException naming that field; for example, a null result together with a null
        // reason reports "Null result".
        if (addr == null) {
            throw new NullPointerException("Null addr");
        } else {
            this.addr = addr;
            if (result == null) {
                throw new NullPointerException("Null result");
            } else {
                this.result = result;
                if (reason == null) {
                    throw new NullPointerException("Null reason");
                } else {
                    this.reason = reason;
                }
            }
        }
    }

    @Override
    public String addr() {
        return this.addr;
    }

    @Override
    public String result() {
        return this.result;
    }

    @Override
    public String reason() {
        return this.reason;
    }

    @Override
    public String toString() {
        return "CheckData{addr=" + this.addr + ", result=" + this.result + ", reason=" + this.reason + "}";
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        } else {
            if (o instanceof CheckData) {
                CheckData that = (CheckData) o;
                // No null guards are needed on this side, since the constructor rejects nulls;
                // values are read through the other object's accessors, so any CheckData with the
                // same three strings is equal.
                return this.addr.equals(that.addr()) && this.result.equals(that.result()) && this.reason.equals(that.reason());
            }

            return false;
        }
    }

    @Override
    public int hashCode() {
        // Starts at 1, then multiplies by 1000003 and XORs in each field's hash in turn, letting
        // int overflow wrap; the fields match those compared in equals.
        int h = 1;
        h *= 1000003;
        h ^= this.addr.hashCode();
        h *= 1000003;
        h ^= this.result.hashCode();
        h *= 1000003;
        h ^= this.reason.hashCode();
        return h;
    }

    private final String addr;
    private final String result;
    private final String reason;
}
