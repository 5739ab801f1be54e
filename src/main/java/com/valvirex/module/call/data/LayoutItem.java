/*
 * Describes what one layout slot shows: a fixed index, plus participant, mute, video state and
 * speaker fields that updateFrom overwrites from an SDKLayoutInfo.
 */
package com.valvirex.module.call.data;

import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.Base64;

public class LayoutItem {

    public final int layoutIndex;
    public int participantId;
    public String remoteId;
    public String remoteName;
    public Drawable avatar;
    public boolean isAudioMute;
    public boolean isVideoMute;
    public String layoutVideoState;
    public String videoMuteReason;
    public boolean isActiveSpeaker;
    public int feccOri;

    public LayoutItem(int layoutIndex) {
        this.layoutIndex = layoutIndex;
    }

    public void updateFrom(SDKLayoutInfo layoutInfo) {
        this.participantId = layoutInfo.participantId;
        this.remoteId = layoutInfo.remoteID;
        // The name arrives Base64-encoded. It is decoded without line wrapping and the bytes are
        // turned into a String with the platform default charset; invalid Base64 throws
        // IllegalArgumentException.
        this.remoteName = new String(Base64.decode(layoutInfo.remoteName, Base64.NO_WRAP));
        this.isAudioMute = layoutInfo.isAudioMute;
        this.isVideoMute = layoutInfo.isVideoMute;
        this.layoutVideoState = layoutInfo.layoutVideoState;
        this.videoMuteReason = layoutInfo.videoMuteReason;
        this.isActiveSpeaker = layoutInfo.isActiveSpeaker;
        this.feccOri = layoutInfo.feccOri;
    }

    public boolean isValid() {
        // Index 0 and negative indexes are never valid; a null video state counts as not
        // requesting.
        return layoutIndex > 0 && !TextUtils.equals(layoutVideoState, "kLayoutStateRequesting");
    }
}
