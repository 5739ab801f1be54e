/*
 * An immutable host and port pair whose toString joins them with a colon, e.g. host "h" and port
 * 8080 give "h:8080".
 */
package com.jalrovik.push.api;

public class ServerAddress {
    private final String host;
    private final int port;

    public ServerAddress(String host, int port) {
        this.host = host;
        this.port = port;
    }

    public String getHost() {
        return host;
    }

    public int getPort() {
        return port;
    }

    @Override
    public String toString() {
        return host + ":" + port;
    }
}
