/*
 * Holds an acknowledgement event as a subtype string, preset to "ACK", and a long floor value; the
 * no-argument constructor leaves floor at 0.
 */
package com.jalrovik.flo.data;

import android.support.annotation.Keep;

@Keep
public class ACKEvent {
    String subtype = "ACK";
    long floor;

    public ACKEvent() {
        floor = 0;
    }

    public ACKEvent(long floor) {
        this.floor = floor;
    }

    public long getFloor() {
        return floor;
    }

    public String getSubtype() {
        return subtype;
    }

    public void setFloor(final long floor) {
        this.floor = floor;
    }

    public void setSubtype(final String subtype) {
        this.subtype = subtype;
    }
}
