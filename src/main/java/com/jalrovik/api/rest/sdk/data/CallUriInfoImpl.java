/*
 * Immutable holder for a conference's call information that implements ConferenceInfo's getters
 * over final fields, with value-based equals, hashCode and toString. The constructor requires
 * callUrl, numberType and callNumber to be non-null while the other four fields may be null, and
 * equals and hashCode follow that split.
 */
package com.jalrovik.api.rest.sdk.data;

import java.util.List;

abstract class CallUriInfoImpl extends ConferenceInfo {

  /**
   * Throws NullPointerException naming the first missing required field, checked in the order
   * callUrl, numberType, callNumber. The alias list is stored as passed, so later changes the
   * caller makes to it show through getAlias and alter equals and hashCode.
   */
  CallUriInfoImpl(
      String callUrl,
      String numberType,
      String displayName,
      String avatar,
      String enablePwd,
      String callNumber,
      List<String> alias) {
    if (callUrl == null) {
      throw new NullPointerException("Null callUrl");
    }
    this.callUrl = callUrl;
    if (numberType == null) {
      throw new NullPointerException("Null numberType");
    }
    this.numberType = numberType;
    this.displayName = displayName;
    this.avatar = avatar;
    this.enablePwd = enablePwd;
    if (callNumber == null) {
      throw new NullPointerException("Null callNumber");
    }
    this.callNumber = callNumber;
    this.alias = alias;
  }

  private final String callUrl;
  private final String numberType;
  private final String displayName;
  private final String avatar;
  private final String enablePwd;
  private final String callNumber;
  private final List<String> alias;

  @Override
  public String getCallUrl() {
    return callUrl;
  }

  @Override
  public String getNumberType() {
    return numberType;
  }

  @Override
  public String getDisplayName() {
    return displayName;
  }

  @Override
  public String getAvatar() {
    return avatar;
  }

  @Override
  public String getEnablePwd() {
    return enablePwd;
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    // Compares against any ConferenceInfo through its getters, not only this class, so another
    // implementation returning the same seven values counts as equal. Required fields are compared
    // directly, while nullable ones treat two nulls as equal.
    if (o instanceof ConferenceInfo) {
      ConferenceInfo that = (ConferenceInfo) o;
      return (this.callUrl.equals(that.getCallUrl()))
          && (this.numberType.equals(that.getNumberType()))
          && ((this.displayName == null)
              ? (that.getDisplayName() == null)
              : this.displayName.equals(that.getDisplayName()))
          && ((this.avatar == null)
              ? (that.getAvatar() == null)
              : this.avatar.equals(that.getAvatar()))
          && ((this.enablePwd == null)
              ? (that.getEnablePwd() == null)
              : this.enablePwd.equals(that.getEnablePwd()))
          && (this.callNumber.equals(that.getCallNumber()))
          && ((this.alias == null) ? (that.getAlias() == null) : this.alias.equals(that.getAlias()));
    }
    return false;
  }

  @Override
  public String getCallNumber() {
    return callNumber;
  }

  @Override
  public List<String> getAlias() {
    return alias;
  }

  @Override
  public int hashCode() {
    // Multiplies the running value by 1000003 and XORs in each field in declaration order, with
    // null contributing 0. Starting from 1, the first step gives 1000003 ^ callUrl.hashCode(). Two
    // instances of this class that are equal under equals therefore hash the same.
    int h = 1;
    h *= 1000003;
    h ^= callUrl.hashCode();
    h *= 1000003;
    h ^= numberType.hashCode();
    h *= 1000003;
    h ^= (displayName == null) ? 0 : displayName.hashCode();
    h *= 1000003;
    h ^= (avatar == null) ? 0 : avatar.hashCode();
    h *= 1000003;
    h ^= (enablePwd == null) ? 0 : enablePwd.hashCode();
    h *= 1000003;
    h ^= callNumber.hashCode();
    h *= 1000003;
    h ^= (alias == null) ? 0 : alias.hashCode();
    return h;
  }

  @Override
  public String toString() {
    return "CallUriInfo{"
        + "callUrl=" + callUrl + ", "
        + "numberType=" + numberType + ", "
        + "displayName=" + displayName + ", "
        + "avatar=" + avatar + ", "
        + "enablePwd=" + enablePwd + ", "
        + "callNumber=" + callNumber + ", "
        + "alias=" + alias
        + "}";
  }
}
