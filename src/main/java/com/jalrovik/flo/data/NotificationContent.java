/*
 * Holds the body of a notification as a flat set of optional fields: a message, requester and
 * friend details, a circle, a time and type, an owner, and several ids and names. Each field has a
 * plain getter and setter with no checks or derived values. Any field that is never set keeps null
 * or 0.
 */
package com.jalrovik.flo.data;

import android.support.annotation.Keep;

@Keep
public class NotificationContent {
    private String  message;
    /**
     * Requester and friend details are each split into name, phone and picture strings; only the
     * requester also has a bare requester string.
     */
    private String  requester,  requestername, requesterphone,requesterpicture;
    private String  friendname, friendphone,friendpicture;
    /**
     * circleid and time are longs; nothing here fixes the unit of time or whether 0 means unset.
     */
    private long    circleid;
    private long    time;
    /**
     * type is a free-form string; nothing in this class limits its values.
     */
    private String  type;
    
    private String  owner;
    /**
     * These ids are longs, while friendid below is a String, so the two kinds of id cannot be
     * compared without converting one of them.
     */
    private long    id, nemoid;
    private long    deviceId, fileId;
    private String  nemoName;
    /**
     * These five strings are stored apart from the friend and requester fields above; setting one
     * never fills or clears another.
     */
    private String  displayname, friendid, friend, presence, profilepicture;
    
    /**
     * Getters return fields as stored, so each reports exactly what was last set or left at its
     * default.
     */
    public long getCircleid() {
        return circleid;
    }
    
    public long getDeviceId() {
        return deviceId;
    }
    
    public String getDisplayname() {
        return displayname;
    }
    
    public long getFileId() {
        return fileId;
    }

    public String getFriend() {
        return friend;
    }

    public String getFriendid() {
        return friendid;
    }

    public String getFriendname() {
        return friendname;
    }
    
    public String getFriendphone() {
        return friendphone;
    }

    public String getFriendpicture() {
        return friendpicture;
    }

    public long getId() {
        return id;
    }

    public String getMessage() {
        return message;
    }

    public String getNemoName() {
        return nemoName;
    }

    public long getNemoid() {
        return nemoid;
    }

    public String getOwner() {
        return owner;
    }
    
    public String getPresence() {
        return presence;
    }

    public String getProfilepicture() {
        return profilepicture;
    }

    public String getRequester() {
        return requester;
    }
    
    public String getRequestername() {
        return requestername;
    }
    
    public String getRequesterphone() {
        return requesterphone;
    }
    
    public String getRequesterpicture() {
        return requesterpicture;
    }

    public long getTime() {
        return time;
    }

    public String getType() {
        return type;
    }

    public void setCircleid(long circleid) {
        this.circleid = circleid;
    }
    
    public void setDeviceId(long deviceId) {
        this.deviceId = deviceId;
    }
    
    public void setDisplayname(String displayname) {
        this.displayname = displayname;
    }
    
    public void setFileId(long fileId) {
        this.fileId = fileId;
    }

    public void setFriend(String friend) {
        this.friend = friend;
    }

    public void setFriendid(String friendid) {
        this.friendid = friendid;
    }

    public void setFriendname(String friendname) {
        this.friendname = friendname;
    }
    
    public void setFriendphone(String friendphone) {
        this.friendphone = friendphone;
    }
    
    public void setFriendpicture(String friendpicture) {
        this.friendpicture = friendpicture;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setNemoName(String nemoName) {
        this.nemoName = nemoName;
    }
    
    public void setNemoid(long nemoid) {
        this.nemoid = nemoid;
    }

    public void setOwner(String owner) {
        this.owner = owner;
    }

    public void setPresence(String presence) {
        this.presence = presence;
    }

    public void setProfilepicture(String profilepicture) {
        this.profilepicture = profilepicture;
    }

    public void setRequester(String requester) {
        this.requester = requester;
    }
    
    public void setRequestername(String requestername) {
        this.requestername = requestername;
    }
    
    public void setRequesterphone(String requesterphone) {
        this.requesterphone = requesterphone;
    }
    
    public void setRequesterpicture(String requesterpicture) {
        this.requesterpicture = requesterpicture;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public void setType(String type) {
        this.type = type;
    }
    
}
