/*
 * Converts between boolean and int: true maps to 1, and any nonzero int reads as true.
 */
package com.jalrovik.check;

public class BooleanConverter {
    public static final int toInt(boolean b) {
        return (b ? 1 : 0);
    }

    public static final boolean toBoolean(int n) {
        return (n != 0);
    }
}
