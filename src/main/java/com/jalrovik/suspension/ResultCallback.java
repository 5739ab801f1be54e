/*
 * Callback contract receiving an integer result code and a message string.
 */
package com.jalrovik.suspension;

public interface ResultCallback {
        void onResult(int code, String message);
    }
