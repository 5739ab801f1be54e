/*
 * Splits a user@domain address string into its user id and domain, builds such strings, and maps
 * numeric device type codes to type names.
 */
package com.valvirex.module.call.data;

import java.util.regex.Pattern;

public final class DeviceAddress {
  private static final Pattern ADDRESS_SEPARATOR = Pattern.compile("@");

  public final String address;
  public final String userId;
  public final String domain;

  /**
   * The address needs an "@" with text after it. "42@x" gives userId "42" and domain "x", while
   * "42" or "42@" splits into one part and reading index 1 throws ArrayIndexOutOfBoundsException.
   */
  public DeviceAddress(String address) {
    String[] addressPair = split(address);
    this.address = address;
    this.userId = addressPair[0];
    this.domain = addressPair[1];
  }

  public static String typeFromCode(int code) {
    switch (code) {
      case 2:
        return "HARD";
      case 1:
        return "SOFT";
      case 3:
        return "BROWSER";
      case 5:
        return "DESK";
      case 6:
        return "H323";
      case 7:
        return "BRUCE";
      case 8:
        return "TVBOX";
      case 9:
        return "DEPARTMENT";
      case 0:
      case 97:
        return "GROUP";
      case 98:
        return "NEMONO";
      case 99:
        return "TEL";
    }
    // Codes not matched above, such as 4, fall back to "HARD", the same as code 2.
    return "HARD";
  }

  public static String compose(long userId, String domain) {
    return userId + "@" + domain;
  }

  public static String[] split(String address) {
    return ADDRESS_SEPARATOR.split(address);
  }
}
