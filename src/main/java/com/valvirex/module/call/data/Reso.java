/*
 * Immutable resolution entry: width, height, and layout priority and video quality strings taken
 * from RosterInfo constants. The five presets are 1080p high, 720p normal and high, and 360p base
 * and normal.
 */
package com.valvirex.module.call.data;

import android.support.annotation.Keep;

@Keep
public class Reso {

    public static final Reso RESO_1080P = new Reso(1920, 1080, RosterInfo.PRIORITY_HIGH, RosterInfo.QUALITY_HIGH);
    public static final Reso RESO_720P_NORMAL = new Reso(1280, 720, RosterInfo.PRIORITY_NORMAL, RosterInfo.QUALITY_NORMAL);
    public static final Reso RESO_720P_HIGH = new Reso(1280, 720, RosterInfo.PRIORITY_HIGH, RosterInfo.QUALITY_HIGH);
    public static final Reso RESO_360P_BASE = new Reso(640, 360, RosterInfo.PRIORITY_NORMAL, RosterInfo.QUALITY_BASE);
    public static final Reso RESO_360P_NORMAL = new Reso(640, 360, RosterInfo.PRIORITY_NORMAL, RosterInfo.QUALITY_NORMAL);

    /**
     * RosterInfo's constructor copies w and h into its width and height.
     */
    public final int w;
    public final int h;
    public final String priority;
    public final String quality;



    public Reso(int w, int h, String priority, String quality) {
        this.w = w;
        this.h = h;
        this.priority = priority;
        this.quality = quality;
    }

    @Override
    public String toString() {
        // E.g. RESO_360P_BASE prints reso: {640x360, kLayoutPriorityNormal, kVideoQualityBase}.
        return String.format("reso: {%dx%d, %s, %s}", w, h, priority, quality);
    }
}
