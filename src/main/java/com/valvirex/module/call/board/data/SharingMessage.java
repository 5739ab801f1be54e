/*
 * Base protocol message that holds only its type; CLOSE, OPEN and DISABLED are shared instances
 * reused for each send.
 */
package com.valvirex.module.call.board.data;

import android.support.annotation.Keep;

public class SharingMessage {
    public static final SharingMessage CLOSE = new SharingMessage(2);
    public static final SharingMessage OPEN = new SharingMessage(3);
    public static final SharingMessage DISABLED = new SharingMessage(6);

    @Keep
    public final int type;

    public SharingMessage(int type) {
        this.type = type;
    }
}
