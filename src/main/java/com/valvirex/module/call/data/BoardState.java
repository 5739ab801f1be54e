/*
 * Pairs a whiteboard action with a URL, and holds constants for the whiteboard media type, a
 * default URL and a resolution string.
 */
package com.valvirex.module.call.data;

import android.support.annotation.Keep;

@Keep
public class BoardState {

    public static final int WHITE_BOARD_MEDIA = 1;

    public static final String WHITE_BOARD_URL = "wb/0";

    public static final String WHITE_BOARD_PROR = "1280x720";

    public static final String ACTION_START = "start";
    public final String action;
    public final String url;

    public BoardState(String action, String url) {
        this.action = action;
        this.url = url;
    }

    /**
     * Compares from the constant, so a null action returns false instead of throwing; any action
     * other than exactly "start" is also false.
     */
    public boolean isStart() {
        return ACTION_START.equals(action);
    }
}
