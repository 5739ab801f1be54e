/*
 * Pairs a value with a present flag, so a value that is present but null differs from an absent
 * one.
 */
package com.jalrovik.contact.model;

public class ValueHolder<T> {
  public final T value;
  public final boolean present;

  public ValueHolder(T value, boolean present) {
    this.value = value;
    this.present = present;
  }
}
