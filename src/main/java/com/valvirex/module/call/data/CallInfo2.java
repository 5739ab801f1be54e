/*
 * Holds the changing state of one call. Its id, remote URI and direction are fixed; the local id,
 * state string, mode, session key, recording state and media flags are updated through setters as
 * the call goes on. The state queries compare the state string and mode name against fixed
 * constants, so they only give useful answers once callers store exactly those strings. A call
 * with no state yet counts as dialing or ringing, depending on its direction.
 */
package com.valvirex.module.call.data;

public class CallInfo2 implements Cloneable {
    public final int callId;
    public final String remoteUri;
    public final int callDirection; // 0: dialing, 1: incoming
    private String localId;
    private String callState;
    private int callIndex;

    private String modeName;
    private String sessionKey;
    private boolean inviting;
    private boolean toggled;

    private String extraInfo = "";
    private RecordState recordState;
    private boolean notifyEnabled = true;

    private boolean sendVideo = true;
    private boolean recvAudio = true;

    /**
     * Starts with callIndex -1 and a default RecordState. That state has meetingControl and
     * allowed true but authorized false, so its isEnabled is false until a new state is set.
     */
    public CallInfo2(int callId, String localUri, String remoteUri, int callDirection, String modeName) {
        this.callId = callId;
        this.localId = localUri;
        this.remoteUri = remoteUri;
        this.callDirection = callDirection;
        this.modeName = modeName;
        callIndex = -1;
        recvAudio = true;
        recordState = RecordState.builder().build();
    }

    /**
     * Builds an incoming call (direction 1) with an empty remote URI; the mode is used as given.
     */
    public static CallInfo2 createWithMode(int callId, String localUri, String callMode) {
        return new CallInfo2(callId, localUri, "", 1, callMode);
    }

    /**
     * Builds a dialing call (direction 0) in CallMode_AudioVideo with an empty local id.
     */
    public static CallInfo2 createAudioVideo(int callId, String remoteUri) {
        return new CallInfo2(callId, "", remoteUri, 0, "CallMode_AudioVideo");
    }

    public String getCallState() {
        return callState;
    }

    public void setCallIndex(int callIndex) {
        this.callIndex = callIndex;
    }

    public void setRecordState(RecordState recordState) {
        this.recordState = recordState;
    }

    public void setCallState(String callState) {
        this.callState = callState;
    }

    public void setInviting(boolean inviting) {
        this.inviting = inviting;
    }

    public String getModeName() {
        return modeName;
    }

    public void setModeName(String modeName) {
        this.modeName = modeName;
    }

    public void setSendVideo(boolean sendVideo) {
        this.sendVideo = sendVideo;
    }

    /**
     * The session key is the meeting id the engine reports for the call, its URI on the server.
     */
    public String getCallUri() {
        return sessionKey;
    }

    public void setSessionKey(String sessionKey) {
        this.sessionKey = sessionKey;
    }

    public void setRecvAudio(boolean recvAudio) {
        this.recvAudio = recvAudio;
    }

    public void setExtraInfo(String extraInfo) {
        this.extraInfo = extraInfo;
    }

    public void setNotifyEnabled(boolean notifyEnabled) {
        this.notifyEnabled = notifyEnabled;
    }

    /**
     * True only when the state is CALL_STATE_CONNECTED and the mode is not CallMode_Observed; a
     * null state gives false.
     */
    public boolean isActiveCall() {
        return !"CallMode_Observed".equals(modeName)
                && "CALL_STATE_CONNECTED".equals(callState);
    }

    public void setLocalId(String localId) {
        this.localId = localId;
    }

    /**
     * True for an outgoing call in any state except connected, idle or disconnected, including a
     * null state. So a call from createAudioVideo reports dialing before any state is set.
     */
    public boolean isDialing() {
        return callDirection == 0
                && !"CALL_STATE_CONNECTED".equals(callState)
                && !"CALL_STATE_IDLE".equals(callState)
                && !"CALL_STATE_DISCONNECTED".equals(callState);
    }

    /**
     * Same test as isDialing but for direction 1, so a call from createWithMode reports ringing
     * until its state becomes one of the three excluded values.
     */
    public boolean isIncomingRinging() {
        return callDirection == 1
                && !"CALL_STATE_CONNECTED".equals(callState)
                && !"CALL_STATE_IDLE".equals(callState)
                && !"CALL_STATE_DISCONNECTED".equals(callState);
    }

    public boolean isInviting() {
        return inviting;
    }

    public boolean isToggled() {
        return toggled;
    }

    public boolean toggle() {
        // Flips the flag and returns the new value: a false flag becomes true and true is
        // returned.
        return (toggled = !toggled);
    }

    public String getExtraInfo() {
        return extraInfo;
    }

    public int getCallIndex() {
        return callIndex;
    }

    public boolean isSendVideo() {
        return sendVideo;
    }

    public boolean isRecvAudio() {
        return recvAudio;
    }

    public boolean isNotifyEnabled() {
        return notifyEnabled;
    }

    public RecordState getRecordState() {
        return recordState;
    }

    public String getLocalId() {
        return localId;
    }
}
