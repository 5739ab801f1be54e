/*
 * Parses "host:port" strings by splitting on the colon; input counts as host and port only when it
 * has exactly two parts and the second is a positive decimal integer.
 */
package com.jalrovik.flo.utils;

import com.jalrovik.log.Logger2;
import com.jalrovik.log.LoggerManager;

public class HostPortUtil {

    private static final Logger2 LOG = LoggerManager.getLogger("AppUtil");

    public static boolean isHostPort(String input) {
        String value[] = input.split("\\:");
        LOG.debug("isIPAndPort value:" + input);
        if (value != null && value.length == 2) {
            try {
                int port = Integer.parseInt(value[1], 10);
                return 0 < port;
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }

        return false;
    }

    /**
     * Returns the part before the colon, or an empty string when the input fails the same test.
     */
    public static String getHost(String input) {
        String value[] = input.split("\\:");
        LOG.debug("isIPAndPort value:" + input);
        String rtn = "";
        if (value != null && value.length == 2) {
            try {
                int port = Integer.parseInt(value[1], 10);
                if (0 < port) {
                    rtn = value[0];
                }
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }

        LOG.debug("getHost rtn:" + rtn);
        return rtn;
    }

    /**
     * Falls back to 443 when the port is missing, not a number or not positive, so "box:x" gives
     * 443.
     */
    public static int getPort(String input) {
        String value[] = input.split("\\:");
        int port = 443;
        if (value != null && value.length == 2) {
            try {
                int tmp = Integer.parseInt(value[1], 10);
                if (0 < tmp) {
                    port = tmp;
                }
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }

        LOG.debug("getPort rtn:" + port);
        return port;
    }
}
