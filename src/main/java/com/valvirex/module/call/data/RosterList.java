/*
 * Immutable result tied to a call by callIndex, with all three values fixed in the constructor.
 * controlUri is kept as given even when authorized is false.
 */
package com.valvirex.module.call.data;

/**
 * Recording authorization fetched for a connected call: whether this device may record and the
 * control URI to record through.
 */
public class RosterList {
    public final int callIndex;
    public final boolean authorized;
    public final String controlUri;

    public RosterList(int callIndex, boolean authorized, String controlUri) {
        this.callIndex = callIndex;
        this.authorized = authorized;
        this.controlUri = controlUri;
    }

    @Override
    public String toString() {
        return "RosterList{callIndex=" + callIndex + ", authorized=" + authorized
                + ", controlUri=" + controlUri + '}';
    }
}
