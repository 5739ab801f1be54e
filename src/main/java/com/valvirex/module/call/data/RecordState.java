package com.valvirex.module.call.data;

/**
 * Immutable recording permissions and state. Change it through toBuilder() to get a modified copy.
 */
public class RecordState {
 public final boolean authorized;
 public final boolean meetingControl;
 public final boolean recording;
 public final boolean allowed;
 public final boolean owner;
 public final String uri;
 public final String sessionId;


    private RecordState(boolean authorized, boolean meetingControl, boolean recording, boolean allowed, boolean owner, String uri, String sessionId) {
        this.authorized = authorized;
        this.meetingControl = meetingControl;
        this.recording = recording;
        this.allowed = allowed;
        this.owner = owner;
        this.uri = uri;
        this.sessionId = sessionId;
    }

    public static RecordStateBuilder builder(){
        return new RecordStateBuilder();
    }

    /**
     * Copies every field, so any setter not called keeps its current value.
     */
    public RecordStateBuilder toBuilder(){
        return new RecordStateBuilder(  authorized, meetingControl, recording, allowed, owner,  uri,  sessionId);
    }

    /**
     * Needs both authorization and meeting control. While recording, only the owner is enabled;
     * for example, recording by a non-owner gives false.
     */
    public boolean isEnabled() {
        return authorized && meetingControl && (!recording || owner);
    }

    @Override
    public String toString() {
        // allowed and sessionId are not printed.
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
         * Defaults differ from false: meetingControl and allowed start true, so a fresh build() is
         * not enabled only because authorized is false.
         */
        public RecordStateBuilder() {
            this.meetingControl = true;
            this.allowed = true;
        }

        /**
         * Used only by toBuilder to copy an existing state.
         */
        private RecordStateBuilder(boolean authorized, boolean meetingControl, boolean recording, boolean allowed, boolean owner, String uri, String sessionId) {
            this.authorized = authorized;
            this.meetingControl = meetingControl;
            this.recording = recording;
            this.allowed = allowed;
            this.owner = owner;
            this.uri = uri;
            this.sessionId = sessionId;
        }

        public RecordStateBuilder setUri(String uri){
            this.uri = uri;
            return this;
        }


        public RecordStateBuilder setAuthorized(boolean authorized) {
            this.authorized = authorized;
            return this;
        }

        public RecordState build(){
            return new RecordState( authorized, meetingControl, recording, allowed, owner, uri,  sessionId);
        }


        public RecordStateBuilder setSessionId(String sessionId) {
            this.sessionId = sessionId;
            return this;
        }

        public RecordStateBuilder setMeetingControl(boolean meetingControl) {
            this.meetingControl = meetingControl;
            return this;
        }

        public RecordStateBuilder setRecording(boolean recording) {
            this.recording = recording;
            return this;
        }

        public RecordStateBuilder setOwner(boolean owner) {
            this.owner = owner;
            return this;
        }

        public RecordStateBuilder setAllowed(boolean allowed) {
            this.allowed = allowed;
            return this;
        }
    }


}
