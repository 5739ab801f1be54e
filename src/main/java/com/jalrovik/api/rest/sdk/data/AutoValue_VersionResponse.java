/*
 * Holds a version record (download URL, platform, version name and numbers, release time, release
 * notes, checksum and type) and gives it value semantics. Every string may be null, and equality,
 * hashing and toString all accept null as a legal value.
 */
package com.jalrovik.api.rest.sdk.data;

abstract class AutoValue_VersionResponse extends VersionResponse {

  private final String appUrl;
  private final String platform;
  private final String versionName;
  private final int versionCode;
  private final int devRevision;
  private final int minSupportVersion;
  private final long releaseTime;
  private final String releaseNote;
  private final String md5;
  private final String type;

  AutoValue_VersionResponse(
      String appUrl,
      String platform,
      String versionName,
      int versionCode,
      int devRevision,
      int minSupportVersion,
      long releaseTime,
      String releaseNote,
      String md5,
      String type) {
    // No argument is checked, so any string field may be null and the ints and the long hold
    // whatever the caller passes.
    this.appUrl = appUrl;
    this.platform = platform;
    this.versionName = versionName;
    this.versionCode = versionCode;
    this.devRevision = devRevision;
    this.minSupportVersion = minSupportVersion;
    this.releaseTime = releaseTime;
    this.releaseNote = releaseNote;
    this.md5 = md5;
    this.type = type;
  }

  @Override
  public String getAppUrl() {
    return appUrl;
  }

  @Override
  public String getPlatform() {
    return platform;
  }

  @Override
  public String getVersionName() {
    return versionName;
  }

  @Override
  public int getVersionCode() {
    return versionCode;
  }

  @Override
  public int getDevRevision() {
    return devRevision;
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    if (o instanceof VersionResponse) {
      VersionResponse that = (VersionResponse) o;
      // Each string is compared in a null-safe way: two nulls match, but null against text does
      // not. The other object is read only through its getters, so any VersionResponse with equal
      // values counts as equal.
      return (this.appUrl == null ? that.getAppUrl() == null : this.appUrl.equals(that.getAppUrl()))
          && (this.platform == null ? that.getPlatform() == null : this.platform.equals(that.getPlatform()))
          && (this.versionName == null ? that.getVersionName() == null : this.versionName.equals(that.getVersionName()))
          && this.versionCode == that.getVersionCode()
          && this.devRevision == that.getDevRevision()
          && this.minSupportVersion == that.getMinSupportVersion()
          && this.releaseTime == that.getReleaseTime()
          && (this.releaseNote == null ? that.getReleaseNote() == null : this.releaseNote.equals(that.getReleaseNote()))
          && (this.md5 == null ? that.getMd5() == null : this.md5.equals(that.getMd5()))
          && (this.type == null ? that.getType() == null : this.type.equals(that.getType()));
    }
    return false;
  }

  @Override
  public int getMinSupportVersion() {
    return minSupportVersion;
  }

  @Override
  public long getReleaseTime() {
    return releaseTime;
  }

  @Override
  public String getReleaseNote() {
    return releaseNote;
  }

  @Override
  public int hashCode() {
    int h$ = 1;
    // Each step multiplies by 1000003 before mixing in the next field, so field order affects the
    // result.
    h$ *= 1000003;
    // Null strings hash as 0, matching how equals treats null.
    h$ ^= (appUrl == null) ? 0 : appUrl.hashCode();
    h$ *= 1000003;
    h$ ^= (platform == null) ? 0 : platform.hashCode();
    h$ *= 1000003;
    h$ ^= (versionName == null) ? 0 : versionName.hashCode();
    h$ *= 1000003;
    h$ ^= versionCode;
    h$ *= 1000003;
    h$ ^= devRevision;
    h$ *= 1000003;
    h$ ^= minSupportVersion;
    h$ *= 1000003;
    // The long is folded into an int by XORing its two halves, and the compound assignment keeps
    // only the low 32 bits. For releaseTime 4294967297 both halves are 1, so it adds nothing, the
    // same as a releaseTime of 0.
    h$ ^= (releaseTime >>> 32) ^ releaseTime;
    h$ *= 1000003;
    h$ ^= (releaseNote == null) ? 0 : releaseNote.hashCode();
    h$ *= 1000003;
    h$ ^= (md5 == null) ? 0 : md5.hashCode();
    h$ *= 1000003;
    h$ ^= (type == null) ? 0 : type.hashCode();
    return h$;
  }

  @Override
  public String getMd5() {
    return md5;
  }

  @Override
  public String getType() {
    return type;
  }

  @Override
  public String toString() {
    // Prints every field in declaration order, with null values shown as "null".
    return "VersionResponse{"
        + "appUrl=" + appUrl + ", "
        + "platform=" + platform + ", "
        + "versionName=" + versionName + ", "
        + "versionCode=" + versionCode + ", "
        + "devRevision=" + devRevision + ", "
        + "minSupportVersion=" + minSupportVersion + ", "
        + "releaseTime=" + releaseTime + ", "
        + "releaseNote=" + releaseNote + ", "
        + "md5=" + md5 + ", "
        + "type=" + type
        + "}";
  }

}
