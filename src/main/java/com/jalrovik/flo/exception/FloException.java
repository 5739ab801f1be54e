/*
 * Unchecked message-only exception, so methods throwing it need no throws clause.
 */
package com.jalrovik.flo.exception;

public class FloException extends RuntimeException{

  public FloException(String message) {
    super(message);
  }
}
