/*
 * One static method that turns raw MAC bytes into text.
 */
package com.jalrovik.check;

import java.util.Locale;

/**
 * Formats MAC address bytes as upper-case hex pairs, for example "00:1A:2B:3C:4D:5E" with
 * separators or "001A2B3C4D5E" without. Null or empty bytes give an empty string.
 */
public class MacFormatter {

    public static String format(byte[] mac, boolean withSeparator) {
        if (mac == null || mac.length == 0) {
            return "";
        }
        // Three characters per byte hold two hex digits plus one separator.
        StringBuilder sb = new StringBuilder(mac.length * 3);
        for (int i = 0; i < mac.length; i++) {
            if (withSeparator && i > 0) {
                sb.append(':');
            }
            // Masking with 0xFF makes a negative byte such as -1 print as "FF", not as the
            // sign-extended "FFFFFFFF". Locale.US keeps the digits ASCII.
            sb.append(String.format(Locale.US, "%02X", mac[i] & 0xFF));
        }
        return sb.toString();
    }
}
