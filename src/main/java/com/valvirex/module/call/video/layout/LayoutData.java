/*
 * Pairs one preview cell with an ordered array of remote cells, plus a mutable active-speaker
 * flag.
 */
package com.valvirex.module.call.video.layout;

import android.support.annotation.Keep;

/**
 * The cells of one screen layout: where the local preview goes and one rectangle per remote, in
 * the order of the layout list.
 */
@Keep
public class LayoutData {

    private final CellData preview;
    private final CellData[] remotes;
    private boolean switchActiveSpeaker;

    public LayoutData(CellData preview, CellData[] remotes) {
        this.preview = preview;
        // Both arguments are kept as given, not copied, so the same cells and arrays can sit in
        // many layouts; getRemotes hands back that same array.
        this.remotes = remotes;
    }

    public CellData getPreview() {
        return preview;
    }

    public CellData[] getRemotes() {
        return remotes;
    }

    public boolean isSwitchActiveSpeaker() {
        return switchActiveSpeaker;
    }

    /**
     * Sets the flag on this object and returns it, so a shared layout keeps the flag of the mode
     * that used it last.
     */
    public LayoutData setSwitchActiveSpeaker(boolean switchActiveSpeaker) {
        this.switchActiveSpeaker = switchActiveSpeaker;
        return this;
    }
}
