/*
 * Stores one int session count, exposes it as sessionCount(), and supplies value equality, hashing
 * and a text form.
 */
package com.jalrovik.api.rest.sdk.data;

import com.google.gson.annotations.SerializedName;

abstract class AutoValue_SessionCount extends SessionCount {

  private final int count;

  AutoValue_SessionCount(int count) {
    this.count = count;
  }

  @SerializedName("sessionCount")
  @Override
  public int sessionCount() {
    return count;
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    if (o instanceof SessionCount) {
      SessionCount that = (SessionCount) o;
      // Any SessionCount with the same value from sessionCount() is equal, whatever its class.
      return this.count == that.sessionCount();
    }
    return false;
  }

  @Override
  public int hashCode() {
    int h = 1;
    h *= 1000003;
    // For a count of 5 the hash is 1000003 ^ 5 = 1000006.
    h ^= count;
    return h;
  }

  @Override
  public String toString() {
    return "SessionCount{"
        + "count=" + count
        + "}";
  }
}
