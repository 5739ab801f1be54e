/*
 * Finds the local IPv4 address and hardware address behind the active network. getNetworkState
 * turns the connection type into an interface-name prefix. findInterface then walks the system's
 * interfaces for the first up one with that prefix and a usable IPv4 address, and the result
 * becomes a NetworkState. A disconnected or null NetworkInfo, or a search that finds nothing,
 * returns NetworkState.EMPTY.
 */
package com.jalrovik.network;

import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;
import android.util.Log;

import com.jalrovik.check.MacFormatter;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;

public class NetworkInspector {
    private static final String TAG = "Networks";
    private static final String ADDRESS_INVALID = "0.0.0.0";

    public static final byte[] EMPTY_MAC = new byte[0];

    public static NetworkState getNetworkState(NetworkInfo info) {
        if (info != null && info.isConnected()) {
            int type = info.getType();
            String interfaceName = null;
            // Any other type leaves the prefix null, which findInterface treats as no name filter,
            // so any up interface can match.
            switch (type) {
                case ConnectivityManager.TYPE_ETHERNET:
                    interfaceName = "eth";
                    break;
                case ConnectivityManager.TYPE_WIFI:
                case ConnectivityManager.TYPE_WIMAX:
                    interfaceName = "wlan";
                    break;
            }
            // For example, on a Wi-Fi connection with interfaces lo and wlan0, lo is skipped by
            // name and wlan0's first suitable address is taken.
            InterfaceInfo interfaceInfo = findInterface(interfaceName);
            if (interfaceInfo == null) {
                return NetworkState.EMPTY;
            }
            Log.i(TAG, String.format("parse result: type=%d, mAddress=%s, mac=%s",
                    type, interfaceInfo.address,
                    MacFormatter.format(interfaceInfo.mac, false)));
            return new NetworkState(type, interfaceInfo.address, interfaceInfo.mac);
        }
        return NetworkState.EMPTY;
    }

    private static InterfaceInfo findInterface(String interfaceName) {
        Enumeration<NetworkInterface> networkInterfaces = null;
        try {
            // If the enumeration fails, the exception is logged, the enumeration stays null, and
            // the method returns null, which the caller turns into EMPTY.
            networkInterfaces = NetworkInterface.getNetworkInterfaces();
        } catch (SocketException e) {
            Log.e(TAG, "fail to getNetworkInterfaces", e);
        }
        if (networkInterfaces == null) {
            return null;
        }
        while (networkInterfaces.hasMoreElements()) {
            NetworkInterface ni = networkInterfaces.nextElement();
            if (ni == null) {
                continue;
            }
            try {
                // && binds tighter than ||, so an interface is skipped when it is down, or when a
                // prefix is set and the name does not start with it.
                if (!ni.isUp() || !TextUtils.isEmpty(interfaceName) &&
                        !ni.getName().startsWith(interfaceName)) {
                    continue;
                }

                Enumeration<InetAddress> addresses = ni.getInetAddresses();
                while (addresses.hasMoreElements()) {
                    InetAddress address = addresses.nextElement();
                    // Loopback, link-local and wildcard addresses are passed over, and so is the
                    // text 0.0.0.0. The first IPv4 address left wins and is paired with the
                    // interface's hardware address, which getHardwareAddress may return as null.
                    if (address instanceof Inet4Address &&
                            !isSpecialAddress(address) &&
                            !ADDRESS_INVALID.equals(address.getHostAddress())) {
                        return new InterfaceInfo(ni.getHardwareAddress(), address);
                    }
                }
            } catch (SocketException e) {
                // A failure on one interface is logged, and the loop moves on to the next
                // interface.
                Log.e(TAG, "fail to check NetworkInterface", e);
            }
        }

        return null;
    }

    private static boolean isSpecialAddress(InetAddress address) {
        return address.isLoopbackAddress() || address.isLinkLocalAddress() || address.isAnyLocalAddress();
    }

    public static class InterfaceInfo {
        public final byte[] mac;
        public final InetAddress address;

        public InterfaceInfo(byte[] mac, InetAddress address) {
            this.mac = mac;
            this.address = address;
        }
    }
}
