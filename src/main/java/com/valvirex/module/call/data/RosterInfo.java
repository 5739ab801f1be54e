/*
 * Places one participant in a layout at a size, priority and quality copied from a Reso, and
 * defines the priority and quality strings that the Reso presets use.
 */
package com.valvirex.module.call.data;

import android.support.annotation.Keep;

@Keep
public class RosterInfo {

    public static final String PRIORITY_HIGH = "kLayoutPriorityHigh";
    public static final String PRIORITY_NORMAL = "kLayoutPriorityNormal";

    public static final String QUALITY_HIGH = "kVideoQualityHigh";
    public static final String QUALITY_NORMAL = "kVideoQualityNormal";
    public static final String QUALITY_BASE = "kVideoQualityBase";

    public final int participantId;
    public final int width;
    public final int height;
    public final String layoutPriority;
    public final String videoQuality;

    /**
     * reso must be non-null; e.g. new RosterInfo(7, Reso.RESO_720P_HIGH) yields 1280x720 with high
     * priority and high quality.
     */
    public RosterInfo(int participantId, Reso reso) {
        this.participantId = participantId;
        this.width = reso.w;
        this.height = reso.h;
        this.layoutPriority = reso.priority;
        this.videoQuality = reso.quality;
    }

    /**
     * Value equality over all five fields, which CustomLayout.equals relies on through
     * Arrays.equals; layoutPriority and videoQuality must be non-null on this side.
     */
    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof RosterInfo)) {
            return false;
        } else {
            RosterInfo other = (RosterInfo)obj;
            return participantId == other.participantId
                    && width == other.width && height == other.height
                    && layoutPriority.equals(other.layoutPriority)
                    && videoQuality.equals(other.videoQuality);
        }
    }

    @Override
    public String toString() {
        // Omits priority and quality.
        return String.format("{participantId: %d, width: %d, height: %d}", participantId, width, height);
    }
}
