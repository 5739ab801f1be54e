/*
 * An OkHttp Dns that hands every lookup to the system resolver and records the first address
 * returned, which lastAddress reports; the field is volatile so a reader on another thread sees
 * the latest lookup.
 */
package com.jalrovik.push;

import okhttp3.Dns;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.List;

/**
 * System DNS that remembers the first address of its last lookup: the address the push server
 * is reached at, published with the connected state.
 */
public class RecordingDns implements Dns {
    private volatile InetAddress lastAddress;

    @Override
    public List<InetAddress> lookup(String hostname) throws UnknownHostException {
        List<InetAddress> addresses = Dns.SYSTEM.lookup(hostname);
        // An empty result keeps the earlier address, and before any lookup the value is null, so
        // lastAddress may lag behind or be absent.
        if (!addresses.isEmpty()) {
            lastAddress = addresses.get(0);
        }
        return addresses;
    }

    public InetAddress lastAddress() {
        return lastAddress;
    }
}
