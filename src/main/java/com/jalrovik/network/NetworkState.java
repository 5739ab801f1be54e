/*
 * Holds a connection type, an IPv4 address and a hardware address in final fields. EMPTY, with
 * type -1, no address and an empty MAC, stands for no usable network.
 */
package com.jalrovik.network;

import com.jalrovik.check.MacFormatter;

import java.net.InetAddress;
import java.util.Arrays;
import java.util.Locale;

public class NetworkState {
    public static final NetworkState EMPTY = new NetworkState(-1, null, NetworkInspector.EMPTY_MAC);

    public final int type;
    public final InetAddress address;
    public final byte[] mac;

    public NetworkState(int type, InetAddress address, byte[] mac) {
        this.type = type;
        this.address = address;
        this.mac = mac;
    }

    /**
     * Only the type is checked, so any state built with type -1 counts as invalid, whatever its
     * address.
     */
    public boolean isValid() {
        return type != -1;
    }

    @Override
    public boolean equals(Object o) {
        if (o instanceof NetworkState) {
            NetworkState state = (NetworkState) o;
            // Compares fields by value, and Arrays.equals checks the MAC bytes one by one, so two
            // states read separately from the same interface are equal.
            return type == state.type &&
                    (address == null && state.address == null ||
                            address != null && address.equals(state.address)) &&
                    (mac == null && state.mac == null ||
                            Arrays.equals(mac, state.mac));
        }
        return false;
    }

    @Override
    public int hashCode() {
        // an int shifted by 32 is unchanged, so the type cancels out here
        int result = type >>> 32 ^ type ^ 1000003;
        // A null address hashes to 0, as does Arrays.hashCode of a null mac, which keeps hashing
        // in step with equals treating two nulls as equal.
        result = result * 1000003 ^ (address == null ? 0 : address.hashCode());
        result = result * 1000003 ^ Arrays.hashCode(mac);
        return result;
    }

    @Override
    public String toString() {
        return String.format(Locale.US,
                "NetworkState(type: %d, address: %s, mac: %s)",
                type, address, MacFormatter.format(mac, true));
    }
}
