/*
 * Turns a version-check response into one of four result codes plus a download URL and version
 * name. The result is held in a VersionResultValue made through create.
 */
package com.jalrovik.flo.data;

import com.jalrovik.api.rest.sdk.data.VersionResponse;

public abstract class VersionResult {

  /**
   * Codes 0 and 1 both report a newer version and are told apart by the response's new version
   * code. Code 2 means no update is needed and code 3 means failure.
   */
  private static final int CODE_UPDATE_NOTIFY = 0;
  private static final int CODE_UPDATE_USER = 1;
  private static final int CODE_NOT_NEED_UPDATE = 2;
  private static final int CODE_FAILED = 3;

  public abstract String getAppUrl();

  public abstract String getVersionName();

  public abstract int getCode();

  public static VersionResult create(int code, String appUrl, String versionName) {
    return new VersionResultValue(appUrl, versionName, code);
  }

  public static VersionResult fromResponse(VersionResponse response) {
    if (response != null) {
      String downloadUrl = response.getDownloadUrl();
      String versionName = response.getVersionName();
      // A missing download URL or version name counts as failure, with empty strings passed so the
      // non-null checks in VersionResultValue still pass.
      if (downloadUrl == null || versionName == null) {
        return create(CODE_FAILED, "", "");
      }

      int majorVersionCode = response.getMajorVersionCode();
      int minorVersionCode = response.getMinorVersionCode();
      // For example, major 10500 with minor 448 passes, 10500 with minor 447 does not, and 10501
      // passes with any minor.
      boolean isAboveThreshold = isAboveThreshold(majorVersionCode, minorVersionCode);
      if (isAboveThreshold) {
        // Above the threshold, a new version code over 10500 gives code 0, while a code of exactly
        // 10500 or less gives code 1.
        boolean isPhoneUpdateNotify = 10500 < response.getNewVersionCode();
        if (isPhoneUpdateNotify) {
          return create(CODE_UPDATE_NOTIFY,downloadUrl,versionName);
        } else {
          return create(CODE_UPDATE_USER, downloadUrl, versionName);
        }
      } else {
        return create(CODE_NOT_NEED_UPDATE, downloadUrl, versionName);
      }
    } else {
      return create(CODE_FAILED, "", "");
    }
  }

  // true when the version is newer than 10500.447
  private static boolean isAboveThreshold(int majorVersion, int minorVersion) {
    return majorVersion > 10500
        || (majorVersion == 10500
        && minorVersion > 447);
  }
}
