/*
 * Immutable two-field result, set once in the constructor and matched to its call through
 * callIndex.
 */
package com.valvirex.module.call.data;

import android.support.annotation.Keep;

/**
 * Result of the recording space check for the call with the given index.
 */
@Keep
public class RecordSpaceInfo {
    public final int callIndex;
    public final boolean hasSpace;

    public RecordSpaceInfo(int callIndex, boolean hasSpace) {
        this.callIndex = callIndex;
        this.hasSpace = hasSpace;
    }
}
