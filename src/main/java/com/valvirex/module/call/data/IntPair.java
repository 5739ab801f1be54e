/*
 * Immutable pair of int width and height set at construction.
 */
package com.valvirex.module.call.data;

public class IntPair {
  public final int width;
  public final int height;

  public IntPair(int width, int height) {
    this.width = width;
    this.height = height;
  }
}
