/*
 * Immutable recording status: a control URI, state and reason strings, and whether recording has
 * taken place.
 */
package com.valvirex.module.call.data;

import android.support.annotation.Keep;

@Keep
public class SdkRecordingState {
    public final String controlUri;
    public final String state;
    public final String reason;
    public final boolean isRecorded;

    public SdkRecordingState(String controlUri, String state, String reason, boolean isRecorded) {
        this.controlUri = controlUri;
        this.state = state;
        this.reason = reason;
        this.isRecorded = isRecorded;
    }
}
