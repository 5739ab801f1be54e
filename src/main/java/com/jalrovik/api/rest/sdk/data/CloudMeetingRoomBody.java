/*
 * Immutable holder of eight cloud meeting room values. The constructor stores them, the accessors
 * return them, and equals, hashCode and toString each cover every field, so two rooms with the
 * same values behave as the same key in a map or set. Only meetingNumber is required; id,
 * displayName and both password fields may be null.
 */
package com.jalrovik.api.rest.sdk.data;

abstract class CloudMeetingRoomBody extends CloudMeetingRoom {
    CloudMeetingRoomBody(String id, String meetingNumber, String displayName, String password, String meetingControlPassword, int autoMute, boolean chiefModel, int smartMutePerson) {
        this.id = id;
        // id is assigned before this check, but a null meetingNumber throws NullPointerException
        // with the message "Null meetingNumber", so the partly built object is never returned.
        if (meetingNumber == null) {
            throw new NullPointerException("Null meetingNumber");
        } else {
            this.meetingNumber = meetingNumber;
            this.displayName = displayName;
            this.password = password;
            this.meetingControlPassword = meetingControlPassword;
            this.autoMute = autoMute;
            this.chiefModel = chiefModel;
            this.smartMutePerson = smartMutePerson;
        }
    }

    @Override
    public String id() {
        return this.id;
    }

    @Override
    public String meetingNumber() {
        return this.meetingNumber;
    }

    @Override
    public String displayName() {
        return this.displayName;
    }

    @Override
    public String password() {
        return this.password;
    }

    @Override
    public String meetingControlPassword() {
        return this.meetingControlPassword;
    }

    @Override
    public String toString() {
        return "CloudMeetingRoom{id=" + this.id + ", meetingNumber=" + this.meetingNumber + ", displayName=" + this.displayName + ", password=" + this.password + ", meetingControlPassword=" + this.meetingControlPassword + ", autoMute=" + this.autoMute + ", chiefModel=" + this.chiefModel + ", smartMutePerson=" + this.smartMutePerson + "}";
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        } else {
            if (o instanceof CloudMeetingRoom) {
                CloudMeetingRoom that = (CloudMeetingRoom) o;
                // Compares against any CloudMeetingRoom through its accessors, so another
                // implementation with equal values is equal. The nullable strings treat two nulls
                // as equal, while meetingNumber uses plain equals because it cannot be null here;
                // ints and the boolean compare by value.
                return (this.id == null ? that.id() == null : this.id.equals(that.id())) && this.meetingNumber.equals(that.meetingNumber()) && (this.displayName == null ? that.displayName() == null : this.displayName.equals(that.displayName())) && (this.password == null ? that.password() == null : this.password.equals(that.password())) && (this.meetingControlPassword == null ? that.meetingControlPassword() == null : this.meetingControlPassword.equals(that.meetingControlPassword())) && this.autoMute == that.autoMute() && this.chiefModel == that.chiefModel() && this.smartMutePerson == that.smartMutePerson();
            }

            return false;
        }
    }

    @Override
    public int autoMute() {
        return this.autoMute;
    }

    @Override
    public boolean chiefModel() {
        return this.chiefModel;
    }

    @Override
    public int smartMutePerson() {
        return this.smartMutePerson;
    }

    @Override
    public int hashCode() {
        // Each step multiplies by 1000003 and then XORs in the next field, letting int overflow
        // wrap. Null strings add 0, ints are XORed as they are, and the boolean adds 1231 or 1237,
        // the values Boolean.hashCode uses. The first step, for example, gives 1 * 1000003 =
        // 1000003 before the id hash is mixed in. Any field added to equals must also be added
        // here.
        int h = 1;
        h *= 1000003;
        h ^= this.id == null ? 0 : this.id.hashCode();
        h *= 1000003;
        h ^= this.meetingNumber.hashCode();
        h *= 1000003;
        h ^= this.displayName == null ? 0 : this.displayName.hashCode();
        h *= 1000003;
        h ^= this.password == null ? 0 : this.password.hashCode();
        h *= 1000003;
        h ^= this.meetingControlPassword == null ? 0 : this.meetingControlPassword.hashCode();
        h *= 1000003;
        h ^= this.autoMute;
        h *= 1000003;
        h ^= this.chiefModel ? 1231 : 1237;
        h *= 1000003;
        h ^= this.smartMutePerson;
        return h;
    }

    private final String id;
    private final String meetingNumber;
    private final String displayName;
    private final String password;
    private final String meetingControlPassword;
    private final int autoMute;
    private final boolean chiefModel;
    private final int smartMutePerson;
}
