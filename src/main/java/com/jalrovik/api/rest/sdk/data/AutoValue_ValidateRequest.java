/*
 * Pairs a required number string and password string, returned as name() and value(), with value
 * equality against any NameValuePair.
 */
package com.jalrovik.api.rest.sdk.data;

abstract class AutoValue_ValidateRequest extends NameValuePair {

  private final String number;
  private final String passwd;

  AutoValue_ValidateRequest(
      String number,
      String passwd) {
    // Each argument is checked before it is stored, so a null throws NullPointerException naming
    // the missing field and no half-built object is returned.
    if (number == null) {
      throw new NullPointerException("Null number");
    }
    this.number = number;
    if (passwd == null) {
      throw new NullPointerException("Null passwd");
    }
    this.passwd = passwd;
  }

  @Override
  public String name() {
    return number;
  }

  @Override
  public String value() {
    return passwd;
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    if (o instanceof NameValuePair) {
      NameValuePair that = (NameValuePair) o;
      return this.number.equals(that.name())
          && this.passwd.equals(that.value());
    }
    return false;
  }

  @Override
  public int hashCode() {
    int h$ = 1;
    h$ *= 1000003;
    // The two strings are mixed in sequence, so swapping number and passwd usually changes the
    // hash.
    h$ ^= number.hashCode();
    h$ *= 1000003;
    h$ ^= passwd.hashCode();
    return h$;
  }

  @Override
  public String toString() {
    return "ValidateRequest{"
        + "number=" + number + ", "
        + "passwd=" + passwd
        + "}";
  }

}
