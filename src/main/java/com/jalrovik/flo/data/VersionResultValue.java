/*
 * Holds the immutable fields behind a VersionResult, rejects a null URL or version name, and gives
 * value-based equals, hashCode and toString.
 */
package com.jalrovik.flo.data;

final class VersionResultValue extends VersionResult {
  private final String appUrl;
  private final String versionName;
  private final int code;

  VersionResultValue(String appUrl, String versionName, int code) {
    if (appUrl == null) {
      throw new NullPointerException("Null appUrl");
    }
    this.appUrl = appUrl;
    if (versionName == null) {
      throw new NullPointerException("Null versionName");
    }
    this.versionName = versionName;
    this.code = code;
  }

  @Override
  public String getAppUrl() {
    return appUrl;
  }

  @Override
  public String getVersionName() {
    return versionName;
  }

  @Override
  public int getCode() {
    return code;
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    // Compares against any VersionResult through its getters, so equality covers all three fields
    // whatever the other object's concrete class is.
    if (o instanceof VersionResult) {
      VersionResult that = (VersionResult) o;
      return (this.appUrl.equals(that.getAppUrl()))
          && (this.versionName.equals(that.getVersionName()))
          && (this.code == that.getCode());
    }
    return false;
  }

  @Override
  public int hashCode() {
    // Folds in each field in turn by multiplying by 1000003 and then XORing the field's hash, so
    // the order of fields affects the result.
    int h = 1;
    h *= 1000003;
    h ^= appUrl.hashCode();
    h *= 1000003;
    h ^= versionName.hashCode();
    h *= 1000003;
    h ^= code;
    return h;
  }

  @Override
  public String toString() {
    return "VersionResult{"
        + "appUrl=" + appUrl + ", "
        + "versionName=" + versionName + ", "
        + "code=" + code
        + "}";
  }

}
