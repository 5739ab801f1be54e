/*
 * Immutable query result with every value set in the constructor, keyed by callIndex so a receiver
 * can match it to its call.
 */
package com.valvirex.module.call.data;

/**
 * Storage charge of the recording account, tagged with the call it was queried for: whether space
 * is available, and the total and used amounts as the server reports them.
 */
public class MemberInfo {
    public final int callIndex;
    public final boolean available;
    /**
     * Taken as reported; nothing here converts units or checks that used stays within total.
     */
    public final long total;
    public final long used;

    public MemberInfo(int callIndex, boolean available, long total, long used) {
        this.callIndex = callIndex;
        this.available = available;
        this.total = total;
        this.used = used;
    }

    @Override
    public String toString() {
        return "MemberInfo{callIndex=" + callIndex + ", available=" + available
                + ", total=" + total + ", used=" + used + '}';
    }
}
