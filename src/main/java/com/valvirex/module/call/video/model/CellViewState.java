/*
 * Carries the display state for one video cell's overlay, with EMPTY as the blank state.
 */
package com.valvirex.module.call.video.model;

import android.graphics.drawable.Drawable;
import android.support.annotation.Keep;

/**
 * What the overlay of one video cell shows (VideoCellOverlay.setOverlayData).
 */
@Keep
public class CellViewState {

    /** A blanked cell: no panel, no icons, no text. */
    public static final CellViewState EMPTY = new CellViewState("", null, false, false, false, "", false, false);

    /** Name drawn on the panel. */
    public final String title;
    /**
     * May be null, as EMPTY shows.
     */
    public final Drawable avatar;
    /** Draw the avatar on the panel (large cells only). */
    public final boolean showFaceIcon;
    /** Cover the video with the panel. */
    public final boolean showPanel;
    /** Draw the muted-microphone icon. */
    public final boolean showMuteIcon;
    /** State text: on the panel, or as the bottom label when the panel is hidden. */
    public final String subtitle;
    /** Highlight the cell as selected (active speaker). */
    public final boolean showSelected;
    /** RemoteVideoCell draws the highlight border when this is set. */
    public final boolean audioMuted;

    /**
     * All fields are final and set only here, so a single instance such as EMPTY can be handed to
     * many cells at once.
     */
    public CellViewState(String title, Drawable avatar, boolean showFaceIcon, boolean showPanel,
                         boolean showMuteIcon, String subtitle, boolean showSelected, boolean audioMuted) {
        this.title = title;
        this.avatar = avatar;
        this.showFaceIcon = showFaceIcon;
        this.showPanel = showPanel;
        this.showMuteIcon = showMuteIcon;
        this.subtitle = subtitle;
        this.showSelected = showSelected;
        this.audioMuted = audioMuted;
    }

    /**
     * State of a remote cell, where the mute icon follows the audio mute.
     */
    public static CellViewState of(String title, Drawable avatar, boolean showFaceIcon, boolean showPanel,
                                   boolean audioMuted, String subtitle, boolean showSelected) {
        // audioMuted is passed twice, as showMuteIcon and as audioMuted, so the two always agree
        // for states built here: of("A", null, false, true, true, "", false) gives showMuteIcon
        // true and audioMuted true.
        return new CellViewState(title, avatar, showFaceIcon, showPanel, audioMuted, subtitle, showSelected,
                audioMuted);
    }
}
