package com.valvirex.rest;

/**
 * Policy used by {@link RetryWithDelay} to do retry.
 * <p>
 * The delay between each retry is computed using the following formula:
 * <pre>
 *  retry delay in seconds = {@link #initialDelay} + {@link #delayIncrement} * (n - 1),
 *
 *  where n -- the nth retries.
 * </pre>
 * For example, if the {@link #initialDelay} and {@link #delayIncrement} are both 5,
 * then the first delay is 5 seconds, 2nd delay is 10 seconds and so on.
 * <p>
 * The maximum retries is specified by {@link #maxRetries}, e.g. 5 means up to 5 times retry.
 *
 */
public class RetryPolicy {

  public final int maxRetries;
  public final int initialDelay;
  public final int delayIncrement;
  /**
   * Up to five retries, first after 1 second, then 6, 11, 16 and 21 seconds.
   */
  public static final RetryPolicy DEFAULT = new RetryPolicy(5, 1, 5);

  /**
   * Values are stored unchecked; delays are in seconds.
   */
  public RetryPolicy(int maxRetries, int initialDelay, int delayIncrement) {
    this.maxRetries = maxRetries;
    this.initialDelay = initialDelay;
    this.delayIncrement = delayIncrement;
  }
}
