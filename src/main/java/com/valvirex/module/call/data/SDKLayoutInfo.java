/*
 * Plain mutable holder with public fields and no constructor or checks. Every field starts at its
 * Java default until it is filled from the engine's update.
 */
package com.valvirex.module.call.data;

import android.support.annotation.Keep;

/**
 * One entry of a layout update from the call engine: who is shown, in which surface
 * (layoutUIResources) and in which state. remoteName arrives Base64-encoded.
 */
@Keep
public class SDKLayoutInfo {
    public int participantId;
    public String remoteID;
    /**
     * Must be decoded before it is shown.
     */
    public String remoteName;
    public boolean isAudioMute;
    public boolean isVideoMute;
    /**
     * One of the engine's kLayoutState* names, for example "kLayoutStateObserving".
     */
    public String layoutVideoState;
    public String videoMuteReason;
    public boolean isActiveSpeaker;
    public int feccOri;
    public UILayoutResource layoutUIResources;
    public String dataSourceID;
}
