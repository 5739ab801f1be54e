/*
 * Keeps a page of CheckData entries together with two ints, exposed as pageNumber(), pageSize()
 * and items(), and compares pages by all three.
 */
package com.jalrovik.api.rest.sdk.data;

import java.util.ArrayList;

abstract class AutoValue_TopologyCheckData extends CheckDataPage {

  private final int sequence;
  private final int type;
  private final ArrayList<CheckData> test;

  AutoValue_TopologyCheckData(
      int sequence,
      int type,
      ArrayList<CheckData> test) {
    this.sequence = sequence;
    this.type = type;
    // Only the list needs a null check. It is stored as given, not copied.
    if (test == null) {
      throw new NullPointerException("Null test");
    }
    this.test = test;
  }

  @Override
  public int pageNumber() {
    return sequence;
  }

  @Override
  public int pageSize() {
    return type;
  }

  @Override
  public ArrayList<CheckData> items() {
    // Returns the stored list itself, so changes made through it also change this object's
    // equality and hash.
    return test;
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    if (o instanceof CheckDataPage) {
      CheckDataPage that = (CheckDataPage) o;
      // List equality depends on order, so the same entries in a different order make two pages
      // unequal.
      return this.sequence == that.pageNumber()
          && this.type == that.pageSize()
          && this.test.equals(that.items());
    }
    return false;
  }

  @Override
  public int hashCode() {
    int h$ = 1;
    h$ *= 1000003;
    h$ ^= sequence;
    h$ *= 1000003;
    h$ ^= type;
    h$ *= 1000003;
    h$ ^= test.hashCode();
    return h$;
  }

  @Override
  public String toString() {
    return "TopologyCheckData{"
        + "sequence=" + sequence + ", "
        + "type=" + type + ", "
        + "test=" + test
        + "}";
  }

}
