/*
 * Describes a cloud meeting room as an abstract value. A subclass supplies the accessors, and Gson
 * builds the value through the adapter from typeAdapter. getNumber is the only derived member, and
 * it just forwards to meetingNumber.
 */
package com.jalrovik.api.rest.sdk.data;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;

/**
 * One cloud meeting room of a user, as listed by the server.
 */
public abstract class CloudMeetingRoom {
    public abstract String id();

    public abstract String meetingNumber();

    public abstract String displayName();

    public abstract String password();

    public abstract String meetingControlPassword();

    /**
     * autoMute and smartMutePerson are plain ints, passed through as given.
     */
    public abstract int autoMute();

    public abstract boolean chiefModel();

    public abstract int smartMutePerson();

    /**
     * The number to dial for this room.
     */
    public String getNumber() {
        return meetingNumber();
    }

    /**
     * Returns the adapter defined in CloudMeetingRoomValue for this type.
     */
    public static TypeAdapter<CloudMeetingRoom> typeAdapter(Gson gson) {
        return new CloudMeetingRoomValue.CloudMeetingRoomAdapter(gson);
    }
}
