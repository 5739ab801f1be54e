/*
 * Immutable participant entry stored as the strings di, dn and pi, read back as uri, name and
 * numeric id.
 */
package com.valvirex.module.call.data;

import android.support.annotation.Keep;

@Keep
public class Participant {
    private final String di;
    private final String dn;
    private final String pi;

    public Participant(String di, String dn, String pi) {
        this.di = di;
        this.dn = dn;
        this.pi = pi;
    }

    public String name() {
        return dn;
    }

    public String uri() {
        return di;
    }

    /**
     * Parses pi on each call; a null or non-numeric pi throws NumberFormatException.
     */
    public int participantId() {
        return Integer.valueOf(pi);
    }
}
