/*
 * Mutable record of dual-stream mode, state and reason codes for a call; @Keep on each field keeps
 * its name through shrinking.
 */
package com.valvirex.module.call.data;

import android.support.annotation.Keep;

public class DualStreamState {

    @Keep
    public int callIndex;
    @Keep
    public int dualStreamMode;
    @Keep
    public int dualStreamState;
    @Keep
    public int dualStreamReason;
}
