/*
 * Bundles one mode's per-count layouts with its mode data.
 */
package com.valvirex.module.call.video.layout;

import android.support.annotation.Keep;

import com.valvirex.module.call.data.LayoutModeData;

/**
 * The layouts of one mode, entry i for i+1 remotes, with the mode data that goes with them.
 */
@Keep
public class LayoutDataSet {

    public final LayoutData[] peopleAndPreview;
    public final LayoutModeData layoutMode;
    /**
     * The highest remote count that has its own layout; larger counts use the last one.
     */
    public final int maxRemoteCount;

    public LayoutDataSet(LayoutData[] peopleAndPreview, LayoutModeData layoutMode) {
        this.peopleAndPreview = peopleAndPreview;
        this.layoutMode = layoutMode;
        // Taken once from the array's length, so an empty array gives 0 and a null one throws
        // NullPointerException here.
        this.maxRemoteCount = peopleAndPreview.length;
    }
}
