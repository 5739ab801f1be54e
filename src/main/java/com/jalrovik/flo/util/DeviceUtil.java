/*
 * Answers whether the device is on mobile data or Wi-Fi by asking NetworkState.hasActiveInterface
 * about fixed interface name sets; the two checks are independent calls, so both can be true at
 * the same moment.
 */
package com.jalrovik.flo.util;

import com.jalrovik.flo.utils.NetworkState;

/**
 * Tells which kind of network the device is on, from the names of its interfaces that are up and
 * hold a usable address: "wlan" for Wi-Fi, the usual modem names for mobile data.
 */
public class DeviceUtil {

    public static boolean isMobile() {
        return NetworkState.hasActiveInterface("rmnet", "ccmni", "pdp", "ppp", "wwan");
    }

    public static boolean isWifi() {
        return NetworkState.hasActiveInterface("wlan");
    }
}
