/*
 * Immutable loop setting of mode, interval and count; EMPTY has interval 0 and so is disabled.
 */
package com.valvirex.module.call.data;

public class LoopConfig {
  public static final LoopConfig EMPTY = new LoopConfig("", 0, 0);

  public final String mode;
  public final int interval;
  public final int count;

  public LoopConfig(String mode, int interval, int count) {
    this.mode = mode;
    this.interval = interval;
    this.count = count;
  }

  public boolean isEnabled() {
    return interval > 0;
  }

  /**
   * Ignores count, and needs a non-null mode because this.mode.equals is called on it.
   */
  public boolean matches(String mode, int interval) {
    return this.mode.equals(mode) && this.interval == interval;
  }

  @Override
  public String toString() {
    return String.format("loop {mode: %s, interval: %d", this.mode, this.interval);
  }
}
