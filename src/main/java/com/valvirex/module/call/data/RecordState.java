/*
 * Immutable recording state of a call, built through RecordStateBuilder. The constructor derives
 * the extra fields from the seven inputs. toBuilder passes only those seven back, so a changed
 * copy gets its derived fields recomputed rather than carried over. isEnabled combines
 * authorization, meeting control and ownership into one flag.
 */
package com.valvirex.module.call.data;

public class RecordState {
 public final boolean authorized;
 public final boolean meetingControl;
 public final boolean recording;
 public final boolean allowed;
 public final boolean owner;
 public final String uri;
 public final String sessionId;
 /**
  * The room's recording control URI, the same value as uri; recording is started and stopped
  * with it.
  */
 public final String roomId;
 /**
  * Recording that this device owns, and recording by another party.
  */
 public final boolean selfRecording;
 public final boolean othersRecording;
 /**
  * Whether this device is the recorder, the same value as owner.
  */
 public final boolean recorder;


    private RecordState(boolean authorized, boolean meetingControl, boolean recording, boolean allowed, boolean owner, String uri, String sessionId) {
        this.authorized = authorized;
        this.meetingControl = meetingControl;
        this.recording = recording;
        this.allowed = allowed;
        this.owner = owner;
        this.uri = uri;
        this.sessionId = sessionId;
        this.roomId = uri;
        // With recording true, owner true gives selfRecording and owner false gives
        // othersRecording; with recording false both are false.
        this.selfRecording = recording && owner;
        this.othersRecording = recording && !owner;
        this.recorder = owner;
    }

    public static RecordStateBuilder builder(){
        return new RecordStateBuilder();
    }

    /**
     * Copies the seven base fields, so a call such as toBuilder().recording(false).build() changes
     * one field and keeps the rest.
     */
    public RecordStateBuilder toBuilder(){
        return new RecordStateBuilder(  authorized, meetingControl, recording, allowed, owner,  uri,  sessionId);
    }

    public boolean isEnabled() {
        // Needs authorization and meeting control, plus ownership while recording is on; allowed
        // is not consulted. Example: authorized, meetingControl and recording true with owner
        // false gives false, and the same with owner true gives true.
        return authorized && meetingControl && (!recording || owner);
    }

    public boolean isRecordEnabled() {
        return isEnabled();
    }

    @Override
    public String toString() {
        // The enable value is computed by isEnabled each time, not stored.
        return String.format("RecordState{athorize: %b, meetingControl: %b, enable: %b, recording: %b, owner: %b, uri: %s}",
                authorized, meetingControl, isEnabled(), recording, owner, uri);
    }



    public static class RecordStateBuilder {
        private boolean authorized;
        private boolean meetingControl;
        private boolean recording;
        private boolean allowed;
        private boolean owner;
        private String uri;
        private String sessionId;


        /**
         * Defaults are meetingControl and allowed true; authorized, recording and owner false; uri
         * and sessionId null.
         */
        public RecordStateBuilder() {
            this.meetingControl = true;
            this.allowed = true;
        }

        private RecordStateBuilder(boolean authorized, boolean meetingControl, boolean recording, boolean allowed, boolean owner, String uri, String sessionId) {
            this.authorized = authorized;
            this.meetingControl = meetingControl;
            this.recording = recording;
            this.allowed = allowed;
            this.owner = owner;
            this.uri = uri;
            this.sessionId = sessionId;
        }

        public RecordStateBuilder controlUri(String uri){
            // The built state also exposes this value as roomId.
            this.uri = uri;
            return this;
        }


        public RecordStateBuilder authorized(boolean authorized) {
            this.authorized = authorized;
            return this;
        }

        public RecordState build(){
            return new RecordState( authorized, meetingControl, recording, allowed, owner, uri,  sessionId);
        }


        /**
         * The record status names the recording by its URL, kept as the recording session id.
         */
        public RecordStateBuilder recordUrl(String sessionId) {
            this.sessionId = sessionId;
            return this;
        }

        public RecordStateBuilder meetingControl(boolean meetingControl) {
            this.meetingControl = meetingControl;
            return this;
        }

        public RecordStateBuilder recording(boolean recording) {
            this.recording = recording;
            return this;
        }

        /**
         * Writes the same field as fromSdk, so whichever of the two is called last decides owner.
         */
        public RecordStateBuilder setOwner(boolean owner) {
            this.owner = owner;
            return this;
        }

        /**
         * A state reported by the engine's recording state is someone else's recording; one from
         * this device's own record status is owned by this device.
         */
        public RecordStateBuilder fromSdk(boolean fromSdk) {
            this.owner = !fromSdk;
            return this;
        }

        public RecordStateBuilder allowed(boolean allowed) {
            this.allowed = allowed;
            return this;
        }
    }


}
