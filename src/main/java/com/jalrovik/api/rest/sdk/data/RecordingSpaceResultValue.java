/*
 * Holds an availability flag and two long counts, total and used, behind the ActiveSession
 * accessors a(), b() and c(). No value is validated, so used may exceed total and either count may
 * be negative. equals compares all three values through any ActiveSession's accessors.
 */
package com.jalrovik.api.rest.sdk.data;

abstract class RecordingSpaceResultValue extends ActiveSession {

    private final boolean available;

    private final long total;

    private final long used;

    RecordingSpaceResultValue(boolean available, long total, long used) {
        this.available = available;
        this.total = total;
        this.used = used;
    }

    @Override
    public boolean a() {
        return available;
    }

    @Override
    public long b() {
        return total;
    }

    @Override
    public long c() {
        return used;
    }

    @Override
    public String toString() {
        return "RecordingSpaceResult{"
                + "available=" + available + ", "
                + "total=" + total + ", "
                + "used=" + used
                + "}";
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        if (o instanceof ActiveSession) {
            ActiveSession that = (ActiveSession) o;
            return (this.available == that.a())
                    && (this.total == that.b())
                    && (this.used == that.c());
        }
        return false;
    }

    @Override
    public int hashCode() {
        int h = 1;
        h *= 1000003;
        h ^= available ? 1231 : 1237;
        h *= 1000003;
        // Each long is folded by XORing its high 32 bits onto itself and narrowing the result to
        // int, as Long.hashCode does; e.g. total = 1024 contributes 1024 because its high half is
        // zero.
        h ^= (total >>> 32) ^ total;
        h *= 1000003;
        h ^= (used >>> 32) ^ used;
        return h;
    }

}
