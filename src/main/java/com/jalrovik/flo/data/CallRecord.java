/*
 * A plain mutable holder for one call-history row, filled by the full constructor or by setters.
 * Several members are second names for the same field. getName and setDisplayName use remoteName.
 * getNumber, getCallerNumber and setCallerNumber use remoteNumber. getType and setCallType use
 * callDirection. getTime and setTimestamp use startTime, and setContactName writes profile. A
 * change made through one name is seen through all the others.
 */
package com.jalrovik.flo.data;

/**
 * One row of the call history table "records" (see RecordDaoImpl), keyed by remoteUri.
 */
public class CallRecord {

    private String remoteUri;
    private String remoteName;
    private String numberType;
    private String remoteNumber;
    private long startTime;
    private String countryCode;
    private String profile;
    /**
     * Holds the direction codes described at getCallDirection.
     */
    private int callDirection;

    /**
     * Every field starts null or zero and is filled through the setters.
     */
    public CallRecord() {
    }

    /**
     * Arguments follow RecordDaoImpl, with profile before startTime and countryCode.
     */
    public CallRecord(String remoteUri, String remoteName, String numberType, String remoteNumber,
                      String profile, long startTime, String countryCode, int callDirection) {
        // Each argument goes to the field of the same name, so the unusual position of profile
        // matters only to callers.
        this.remoteUri = remoteUri;
        this.remoteName = remoteName;
        this.numberType = numberType;
        this.remoteNumber = remoteNumber;
        this.profile = profile;
        this.startTime = startTime;
        this.countryCode = countryCode;
        this.callDirection = callDirection;
    }

    public String getRemoteUri() {
        return remoteUri;
    }

    /**
     * Only this setter changes the key field; no other member writes remoteUri.
     */
    public void setRemoteUri(String remoteUri) {
        this.remoteUri = remoteUri;
    }

    public String getRemoteName() {
        return remoteName;
    }

    public String getNumberType() {
        return numberType;
    }

    public String getRemoteNumber() {
        return remoteNumber;
    }

    public long getStartTime() {
        return startTime;
    }

    public String getCountryCode() {
        return countryCode;
    }

    /**
     * Avatar URL of the remote party.
     */
    public String getProfile() {
        return profile;
    }

    /**
     * 0 marks a call placed from here (the list shows the outgoing icon for it); incoming calls
     * are stored as 1 when answered, 2 when answered automatically and 3 when not answered.
     */
    public int getCallDirection() {
        return callDirection;
    }

    // The names below are the ones the list adapter, the dial tab and BusinessManager use for the
    // same columns.

    public String getName() {
        return remoteName;
    }

    public void setDisplayName(String displayName) {
        this.remoteName = displayName;
    }

    public String getNumber() {
        return remoteNumber;
    }

    public String getCallerNumber() {
        return remoteNumber;
    }

    public void setCallerNumber(String callerNumber) {
        this.remoteNumber = callerNumber;
    }

    public int getType() {
        return callDirection;
    }

    /**
     * Stores any int as given, including values outside 0 to 3.
     */
    public void setCallType(int callType) {
        this.callDirection = callType;
    }

    public long getTime() {
        return startTime;
    }

    public void setTimestamp(long timestamp) {
        this.startTime = timestamp;
    }

    /**
     * Takes what RecordRepository.findContactName returns for the remote uri: the profile stored
     * with the earlier record of that uri, so a new record keeps the known avatar.
     */
    public void setContactName(String contactName) {
        // Overwrites any avatar that the constructor set.
        this.profile = contactName;
    }
}
