/*
 * Describes how to receive video: a mode string, whether to follow the active speaker, a list of
 * resolution tiers (each an inner list of Reso) and how many streams to receive. Three presets
 * share the mode "1+N": SIMPLE and BOARD each have one tier of one Reso, and CONTENT has two
 * tiers. Every constructor chains into the four-argument one, and unless given, maxReceiveCount
 * equals the number of tiers.
 */
package com.valvirex.module.call.data;

import android.support.annotation.Keep;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@Keep
public class LayoutModeData {

    public static final LayoutModeData SIMPLE = new LayoutModeData("1+N",
            Collections.singletonList(Collections.singletonList(Reso.RESO_1080P)));

    public static final LayoutModeData BOARD = new LayoutModeData("1+N",
            Collections.singletonList(Collections.singletonList(Reso.RESO_360P_BASE)));

    /**
     * Two tiers, so maxReceiveCount is 2: first a lone 1080p entry, then 1080p plus a 360p base
     * entry.
     */
    public static final LayoutModeData CONTENT = new LayoutModeData(
            "1+N", Arrays.asList(
            Collections.singletonList(Reso.RESO_1080P),
            Arrays.asList(Reso.RESO_1080P, Reso.RESO_360P_BASE))
    );

    public final String layoutMode;
    public final boolean switchActiveSpeaker;
    public final List<List<Reso>> resolutions;
    public final int maxReceiveCount;

    /**
     * Copies mode, tiers and speaker flag from another instance but replaces the count; e.g. new
     * LayoutModeData(CONTENT, 4) keeps two tiers with maxReceiveCount 4.
     */
    public LayoutModeData(LayoutModeData mode, int maxReceiveCount) {
        this(mode.layoutMode, mode.resolutions, mode.switchActiveSpeaker, maxReceiveCount);
    }

    /**
     * Speaker switching defaults to true; resolutions must be non-null because size() is called on
     * it.
     */
    public LayoutModeData(String layoutMode, List<List<Reso>> resolutions) {
        this(layoutMode, resolutions, true, resolutions.size());
    }

    public LayoutModeData(String layoutMode, List<List<Reso>> resolutions, boolean switchActiveSpeaker) {
        this(layoutMode, resolutions, switchActiveSpeaker, resolutions.size());
    }

    public LayoutModeData(String layoutMode, List<List<Reso>> resolutions, boolean switchActiveSpeaker, int maxReceiveCount) {
        this.layoutMode = layoutMode;
        this.resolutions = resolutions;
        this.maxReceiveCount = maxReceiveCount;
        this.switchActiveSpeaker = switchActiveSpeaker;
    }

    @Override
    public String toString() {
        return String.format("set: %s max receive count", layoutMode, resolutions.size());
    }

    /**
     * Reso has no equals of its own, so tier entries match only when they are the same instance,
     * as with the shared constants.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj instanceof LayoutModeData) {
            LayoutModeData other = (LayoutModeData) obj;
			// The null check allows resolutions to be null on either side, but layoutMode must be
			// non-null on this side.
			return !(!layoutMode.equals(other.layoutMode)
                    || maxReceiveCount != other.maxReceiveCount
                    || switchActiveSpeaker != other.switchActiveSpeaker
                    || (resolutions == null ? other.resolutions != null
                    : !resolutions.equals(other.resolutions)));
        }
        return false;
    }
}
