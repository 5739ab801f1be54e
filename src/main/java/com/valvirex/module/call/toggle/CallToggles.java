/*
 * Declares get and set pairs for four call switches: audio, video, sharing and recording.
 */
package com.valvirex.module.call.toggle;

public interface CallToggles {
    void setAudioEnabled(boolean audioEnabled);
    boolean getAudioEnabled();
    void setVideoEnabled(boolean videoEnabled);
    boolean getVideoEnabled();
    void setSharingEnabled(boolean sharingEnabled);
    boolean getSharingEnabled();
    void setRecordingEnabled(boolean recordingEnabled);
    boolean getRecordingEnabled();
}
