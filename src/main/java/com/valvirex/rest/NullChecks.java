/*
 * Throws NullPointerException with the message when the argument is null, otherwise returns it.
 */
package com.valvirex.rest;

class NullChecks {

  static <T> T requireNonNull(T obj, String msg) {
    if (obj == null) {
      throw new NullPointerException(msg);
    }
    return obj;
  }
}
