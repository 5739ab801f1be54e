/*
 * Argument checks that throw IllegalArgumentException with the caller's message, even for a null
 * object, where NullPointerException might otherwise be expected.
 */
package com.jalrovik.check;

public class Preconditions {

    public static void checkNotNull(Object obj, String message) {
        if (obj == null) {
            throw new IllegalArgumentException(message);
        }
    }

    public static void checkArgument(boolean expression, String message) {
        if (!expression) {
            throw new IllegalArgumentException(message);
        }
    }
}
