/*
 * A requested custom video layout: a mode, whether to apply it at once, one RosterInfo per placed
 * participant, and a list of URIs to subscribe to.
 */
package com.valvirex.module.call.data;

import android.support.annotation.Keep;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@Keep
public class CustomLayout {
    public final String layoutMode;
    public final boolean immediate;
    public final RosterInfo[] layoutInfos;
    public final List<String> subscribeUris;

    /**
     * Passes an immutable empty list, so subscribeUris is never null through this constructor and
     * cannot be added to.
     */
    public CustomLayout(String layoutMode, boolean immediate, RosterInfo[] layoutInfos) {
        this(layoutMode, immediate, layoutInfos, Collections.<String>emptyList());
    }

    public CustomLayout(String layoutMode, boolean immediate, RosterInfo[] layoutInfos, List<String> subscribeUris) {
        this.layoutMode = layoutMode;
        this.immediate = immediate;
        this.layoutInfos = layoutInfos;
        this.subscribeUris = subscribeUris;
    }

    /**
     * Compares mode, immediate flag and roster array element by element via RosterInfo.equals;
     * subscribeUris is not compared, so layouts that differ only in subscriptions count as equal.
     * layoutMode must be non-null on this side.
     */
    @Override 
    public boolean equals(Object obj) {
        if (!(obj instanceof CustomLayout)) {
            return false;
        } else {
            CustomLayout other = (CustomLayout)obj;
            return this.layoutMode.equals(other.layoutMode) && this.immediate == other.immediate && Arrays.equals(this.layoutInfos,other.layoutInfos);
        }
    }

    @Override
    public String toString() {
        // Arrays.toString prints each RosterInfo through its own toString.
        return String.format("{layoutMode: %s, immediate: %b, layoutInfos: %s}",
                layoutMode, immediate, Arrays.toString(layoutInfos));
    }
}
