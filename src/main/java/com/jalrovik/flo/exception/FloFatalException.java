/*
 * Unchecked message-only exception; a catch of FloException does not catch it.
 */
package com.jalrovik.flo.exception;

public class FloFatalException extends RuntimeException{

  public FloFatalException(String message) {
    super(message);
  }
}
