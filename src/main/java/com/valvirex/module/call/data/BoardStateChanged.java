/*
 * Immutable notice that the whiteboard changed for the call at callIndex, carrying its data and
 * reason as raw strings.
 */
package com.valvirex.module.call.data;

import android.support.annotation.Keep;

@Keep
public class BoardStateChanged {

    public final String whiteboardData;
    public final String whiteboardReason;
    public final int callIndex;

    public BoardStateChanged(String whiteboardData, String whiteboardReason, int callIndex) {
        this.whiteboardData = whiteboardData;
        this.whiteboardReason = whiteboardReason;
        this.callIndex = callIndex;
    }
}
