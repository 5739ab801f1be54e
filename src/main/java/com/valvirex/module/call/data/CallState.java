/*
 * Immutable result of a layout update, built once and then only read. The constructor accepts
 * speech and webStream but does not store them, and showToolbar is true exactly when group is.
 */
package com.valvirex.module.call.data;

import com.valvirex.module.call.video.layout.LayoutData;

import java.util.List;

/**
 * What the conference screen shows after a layout update, posted sticky as 3025: the cells
 * (layoutInfos) in the layout template, the shared content size (null when nothing is shared), the
 * number of layouts the engine reports, and whether the toolbar should come up.
 */
public class CallState {
    public final boolean showToolbar;
    /**
     * Taken as passed; the constructor does not compare it with the size of layoutInfos.
     */
    public final int remoteCount;
    /**
     * Stored by reference, not copied, so later changes to the passed list show through here.
     */
    public final List<LayoutItem> layoutInfos;
    public final Reso content;
    public final LayoutData layoutTemplate;

    /**
     * The toolbar is brought up for a group layout; the speech and web-stream flags have already
     * shaped the items and the template, so they are not kept.
     */
    public CallState(boolean group, boolean speech, boolean webStream, int remoteCount,
                     List<LayoutItem> layoutInfos, Reso content, LayoutData layoutTemplate) {
        this.showToolbar = group;
        this.remoteCount = remoteCount;
        this.layoutInfos = layoutInfos;
        this.content = content;
        this.layoutTemplate = layoutTemplate;
    }
}
