/*
 * Finds the hardware address of the first up interface whose name starts with "wlan" or "eth" and
 * which holds a usable IPv4 address. Interfaces are checked in the order the platform lists them.
 * A failed query is logged and that interface skipped, and null means none qualified or
 * enumeration failed.
 */
package com.jalrovik.flo.utils;

import android.text.TextUtils;

import com.jalrovik.log.Logger2;
import com.jalrovik.log.LoggerManager;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;

public class MacAddressUtil {

    private static final Logger2 LOG = LoggerManager.getLogger("MacAddress");

    private static boolean isSpecialAddress(final InetAddress naddr) {
        return naddr.isLoopbackAddress() || naddr.isLinkLocalAddress() || naddr.isAnyLocalAddress();
    }

    public static byte[] getWlanMacAddress() {
        return getMacAddress("wlan");
    }

    private static byte[] getMacAddress(String prefix) {
        Enumeration<NetworkInterface> netIfs = null;
        try {
            netIfs = NetworkInterface.getNetworkInterfaces();
        } catch (SocketException e) {
            LOG.debug("fail to getNetworkInterfaces", e);
        }
        if (null == netIfs) {
            return null;
        }

        while (netIfs.hasMoreElements()) {
            NetworkInterface nif = netIfs.nextElement();
            try {
                // An empty prefix would accept every up interface.
                if (nif == null || !nif.isUp() || !TextUtils.isEmpty(prefix) && !nif.getName().startsWith(prefix)) {
                    continue;
                }
                Enumeration<InetAddress> addrs = nif.getInetAddresses();
                while (addrs.hasMoreElements()) {
                    InetAddress addr = addrs.nextElement();
                    // Only IPv4 counts; loopback, link-local and wildcard addresses are skipped.
                    if ((addr instanceof Inet4Address) && !isSpecialAddress(addr) && !"0.0.0.0".equals(addr.getHostAddress())) {
                        // getHardwareAddress can itself return null, which is passed straight to
                        // the caller.
                        return nif.getHardwareAddress();
                    }
                }
            } catch (SocketException se) {
                LOG.debug("fail to check NetworkInterface", se);
            }
        }
        return null;
    }

    public static byte[] getEthMacAddress() {
        return getMacAddress("eth");
    }

}
