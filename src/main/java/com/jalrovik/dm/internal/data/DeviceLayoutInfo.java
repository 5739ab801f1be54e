/*
 * Mutable holder of one participant's layout state: ids, names, speaker, chairman, content and
 * mute flags, and a few integer codes. Each field has a plain getter and setter with no validation
 * or derived logic. Nothing keeps related fields consistent, such as the video mute flag and its
 * reason. @Keep stops code shrinking from removing or renaming the members.
 */
package com.jalrovik.dm.internal.data;

import android.support.annotation.Keep;

@Keep
public class DeviceLayoutInfo {

    /**
     * Unset fields keep Java defaults: null for strings, 0 for ints and false for flags. An unset
     * value therefore cannot be told apart from a real 0 or false.
     */
    private String dataSourceID;
    private int feccOri;
    private boolean isActiveSpeaker;
    private boolean isAudioMute;
    private boolean isChairman;
    private boolean isContent;
    private boolean isContentSender;
    private String layoutState;
    private int participantId;
    private String remoteAlias;
    private String remoteID;
    private String remoteName;
    private int remoteType;
    private int ssrc;
    private boolean isVideoMute;
    private int videoMuteReason;

    public String getDataSourceID() {
        return dataSourceID;
    }

    public int getFeccOri() {
        return feccOri;
    }

    public String getLayoutState() {
        return layoutState;
    }

    public int getParticipantId() {
        return participantId;
    }

    public String getRemoteAlias() {
        return remoteAlias;
    }

    public String getRemoteID() {
        return remoteID;
    }

    public String getRemoteName() {
        return remoteName;
    }

    public int getRemoteType() {
        return remoteType;
    }

    public int getSsrc() {
        return ssrc;
    }

    public int getVideoMuteReason() {
        return videoMuteReason;
    }

    public boolean isActiveSpeaker() {
        return isActiveSpeaker;
    }

    public boolean isAudioMute() {
        return isAudioMute;
    }

    public boolean isChairman() {
        return isChairman;
    }

    public boolean isContent() {
        return isContent;
    }

    public boolean isContentSender() {
        return isContentSender;
    }

    public boolean isVideoMute() {
        return isVideoMute;
    }

    /**
     * Boolean setters drop the is prefix of their field: setActiveSpeaker writes isActiveSpeaker,
     * and isActiveSpeaker() reads it back.
     */
    public void setActiveSpeaker(boolean activeSpeaker) {
        isActiveSpeaker = activeSpeaker;
    }

    public void setAudioMute(boolean audioMute) {
        isAudioMute = audioMute;
    }

    public void setChairman(boolean chairman) {
        isChairman = chairman;
    }

    /**
     * isContent and isContentSender are independent, so setting one leaves the other unchanged.
     */
    public void setContent(boolean content) {
        isContent = content;
    }

    public void setContentSender(boolean contentSender) {
        isContentSender = contentSender;
    }

    public void setDataSourceID(String dataSourceID) {
        this.dataSourceID = dataSourceID;
    }

    public void setFeccOri(int feccOri) {
        this.feccOri = feccOri;
    }

    /**
     * layoutState is free text, and no set of allowed values is enforced here.
     */
    public void setLayoutState(String layoutState) {
        this.layoutState = layoutState;
    }

    public void setParticipantId(int participantId) {
        this.participantId = participantId;
    }

    public void setRemoteAlias(String remoteAlias) {
        this.remoteAlias = remoteAlias;
    }

    public void setRemoteID(String remoteID) {
        this.remoteID = remoteID;
    }

    public void setRemoteName(String remoteName) {
        this.remoteName = remoteName;
    }

    public void setRemoteType(int remoteType) {
        this.remoteType = remoteType;
    }

    public void setSsrc(int ssrc) {
        this.ssrc = ssrc;
    }

    /**
     * Leaves videoMuteReason untouched, so callers must set the reason separately.
     */
    public void setVideoMute(boolean videoMute) {
        isVideoMute = videoMute;
    }

    public void setVideoMuteReason(int videoMuteReason) {
        this.videoMuteReason = videoMuteReason;
    }
}
