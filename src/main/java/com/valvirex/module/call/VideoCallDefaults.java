/*
 * A constants-only holder with a private constructor; its one Rect is a mutable object shared by
 * every reader, unlike a primitive constant.
 */
package com.valvirex.module.call;

import android.graphics.Rect;

/**
 * Fixed sizes of the video call cells.
 */
public final class VideoCallDefaults {

    /**
     * Room kept for an avatar when a cell has none; the same 190 x 190 box avatars are laid out in.
     * Shared, so it must not be changed.
     */
    public static final Rect DEFAULT_AVATAR_BOUNDS = new Rect(0, 0, 190, 190);

    private VideoCallDefaults() {
    }
}
