/*
 * Holds an app update's download URL, version name and code, release notes, tags, channel, file
 * size, signature and MD5. It also serves as a call record through alias methods that forward to
 * the same setters and getters.
 */
package com.jalrovik.flo.data;

import java.util.List;

public class UpdateInfo {

    private String appUrl;
    private String versionName;
    private String releaseNotes;
    private List<String> tags;
    private String channel;
    private long fileSize;
    private String signature;
    private int versionCode;
    private String md5;
    
    /**
     * Leaves every field null or 0, so fields can be filled one at a time through setters.
     */
    public UpdateInfo() {
    }

    /**
     * Fills eight fields; tags is not a parameter and stays null until setTags or setAliases is
     * called.
     */
    public UpdateInfo(String appUrl, String versionName, String releaseNotes, String channel,
                          String md5, long fileSize, String signature, int versionCode) {
        // Explicit Object constructor call, with the same effect as the implicit one.
        super();
        this.appUrl = appUrl;
        this.versionName = versionName;
        this.releaseNotes = releaseNotes;
        this.channel = channel;
        this.md5 = md5;
        this.fileSize = fileSize;
        this.signature = signature;
        this.versionCode = versionCode;
    }

    public String getAppUrl() {
        return appUrl;
    }

    public void setVersionCode(int versionCode) {
        this.versionCode = versionCode;
    }

    public void setFileSize(long fileSize) {
        this.fileSize = fileSize;
    }

    public void setAppUrl(String appUrl) {
        this.appUrl = appUrl;
    }

    /**
     * Stores the caller's list itself, so later changes to that list show through here.
     */
    public void setTags(List<String> tags) {
        this.tags = tags;
    }

    public String getVersionName() {
        return versionName;
    }
    
    public void setVersionName(String versionName) {
        this.versionName = versionName;
    }
    
    public String getReleaseNotes() {
        return releaseNotes;
    }
    
    public void setReleaseNotes(String releaseNotes) {
        this.releaseNotes = releaseNotes;
    }

    public String getChannel() {
        return channel;
    }
    
    public void setChannel(String channel) {
        this.channel = channel;
    }

    public long getFileSize() {
        return fileSize;
    }

    public void setMd5(String md5) {
        this.md5 = md5;
    }

    public String getSignature() {
        return signature;
    }

    public int getVersionCode() {
        return versionCode;
    }

    public String getMd5() {
        return md5;
    }

    // A call record is kept in the same fields, as the meeting tab fills them: the call URI in
    // appUrl, the display name in versionName, the number in channel, the time in fileSize, the
    // type in versionCode, the avatar in md5, the domain in releaseNotes and the aliases in tags.

    public void setCallUri(String callUri) {
        // Writes appUrl, so getAppUrl returns the call URI afterwards.
        setAppUrl(callUri);
    }

    /**
     * Reads versionName, so it returns whatever setVersionName or setDisplayName stored last; for
     * example, setVersionName("2.0") makes this return "2.0".
     */
    public String getDisplayName() {
        return getVersionName();
    }

    public void setDisplayName(String displayName) {
        setVersionName(displayName);
    }

    public void setNumber(String number) {
        setChannel(number);
    }

    /**
     * Writes fileSize, so getFileSize returns the timestamp. One object cannot hold both an update
     * size and a call time.
     */
    public void setTimestamp(long timestamp) {
        setFileSize(timestamp);
    }

    /**
     * Writes versionCode, so getVersionCode returns the call type.
     */
    public void setType(int type) {
        setVersionCode(type);
    }

    public void setAvatar(String avatar) {
        setMd5(avatar);
    }

    public void setDomain(String domain) {
        setReleaseNotes(domain);
    }

    public void setAliases(List<String> aliases) {
        setTags(aliases);
    }
}
