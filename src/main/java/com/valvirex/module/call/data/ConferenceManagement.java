/*
 * Snapshot of conference-control settings for one call, identified by callIndex. It holds the
 * operation, chairman mode and URI, the local role, which features (mute, fecc, content, record,
 * whiteboard) are disabled, roll-call and venue-check state, and layout settings. The constructor
 * sets every field once; only recordIsDisabled and whiteboardIsDisabled are non-final and can
 * change afterwards.
 */
package com.valvirex.module.call.data;

import android.support.annotation.Keep;

@Keep
public class ConferenceManagement {

    /**
     * The operation value that isMute() tests for.
     */
    public static final String OPS_MUTE = "mute";

    public final String operation;
    /**
     * Unlike the other flags, this and whiteboardIsDisabled are not final, so whoever holds the
     * object can update them in place.
     */
    public boolean recordIsDisabled;
    public boolean whiteboardIsDisabled;

    public final boolean isChairmanMode;
    public final String chairmanUri;
    public final int confRole;     //当前会议人员身份角色
    public final boolean muteIsDisabled;
    public final boolean feccIsDisabled;
    public final boolean contentIsDisabled;
    public final boolean isRollCall;
    public final String rollCallUri;
    public final String venueUri;
    public final boolean isCheckVenue;
    public final String confLayoutMode;
    public final int confLayoutDuration;
    public final String customizedLayout;
    public final int callIndex;

    /**
     * All arguments are positional with long runs of booleans and strings; swapping two neighbours
     * still compiles, so keep this exact order at every call site.
     */
    public ConferenceManagement(int callIndex, String operation, boolean isChairmanMode,
            String chairmanUri, int confRole, boolean muteIsDisabled, boolean feccIsDisabled,
            boolean contentIsDisabled, boolean recordIsDisabled, boolean whiteboardIsDisabled,
            boolean isRollCall, String rollCallUri, boolean isCheckVenue, String venueUri,
            String confLayoutMode, int confLayoutDuration, String customizedLayout) {
        this.callIndex = callIndex;
        this.operation = operation;
        this.isChairmanMode = isChairmanMode;
        this.chairmanUri = chairmanUri;
        this.confRole = confRole;
        this.muteIsDisabled = muteIsDisabled;
        this.feccIsDisabled = feccIsDisabled;
        this.contentIsDisabled = contentIsDisabled;
        this.recordIsDisabled = recordIsDisabled;
        this.whiteboardIsDisabled = whiteboardIsDisabled;
        this.isRollCall = isRollCall;
        this.rollCallUri = rollCallUri;
        this.venueUri = venueUri;
        this.isCheckVenue = isCheckVenue;
        this.confLayoutMode = confLayoutMode;
        this.confLayoutDuration = confLayoutDuration;
        this.customizedLayout = customizedLayout;
    }

    /**
     * Compares from the constant, so a null operation gives false rather than throwing.
     */
    public boolean isMute() {
        return OPS_MUTE.equals(operation);
    }

    @Override
    public String toString() {
        // Logs only a subset; URIs, roll-call, venue and layout fields are left out.
        return "ConferenceManagement{" +
                "callIndex=" + callIndex +
                ", operation='" + operation + '\'' +
                ", isChairmanMode=" + isChairmanMode +
                ", confRole=" + confRole +
                ", muteIsDisabled=" + muteIsDisabled +
                ", feccIsDisabled=" + feccIsDisabled +
                ", contentIsDisabled=" + contentIsDisabled +
                ", recordIsDisabled=" + recordIsDisabled +
                ", whiteboardIsDisabled=" + whiteboardIsDisabled +
                '}';
    }
}
