/*
 * Wraps one required string, returned by message(), with value equality against any TestDetail.
 */
package com.jalrovik.api.rest.sdk.data;

abstract class AutoValue_TestData extends TestDetail {

  private final String result;

  AutoValue_TestData(
      String result) {
    // A null result is rejected at construction, which lets equals and hashCode call methods on it
    // without further checks.
    if (result == null) {
      throw new NullPointerException("Null result");
    }
    this.result = result;
  }

  @Override
  public String message() {
    return result;
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    if (o instanceof TestDetail) {
      TestDetail that = (TestDetail) o;
      return this.result.equals(that.message());
    }
    return false;
  }

  @Override
  public int hashCode() {
    int h$ = 1;
    h$ *= 1000003;
    h$ ^= result.hashCode();
    return h$;
  }

  @Override
  public String toString() {
    return "TestData{"
        + "result=" + result
        + "}";
  }

}
