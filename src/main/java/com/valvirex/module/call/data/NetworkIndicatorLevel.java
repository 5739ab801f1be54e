/*
 * Mutable holder for one network level value, exposed through a getter and setter; it starts at 0.
 */
package com.valvirex.module.call.data;

import android.support.annotation.Keep;

@Keep
public class NetworkIndicatorLevel {
    private int netLevel;

    public int getNetLevel() {
        return netLevel;
    }

    public void setNetLevel(int netLevel) {
        this.netLevel = netLevel;
    }
}
