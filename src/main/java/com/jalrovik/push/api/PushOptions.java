/*
 * Gathers the six inputs a push connection depends on as separate streams: where to connect
 * (accessServer, hostAndPort), the key and certificate checking (securityKey, trustAll), and
 * whether to connect at all (valid, networkAvailable).
 */
package com.jalrovik.push.api;

import rx.Observable;

/**
 * The inputs of a push connection, each as a stream of its current value. The connection is
 * (re)made whenever one of them changes.
 */
public interface PushOptions {

    /**
     * Whether any server certificate and host name are accepted.
     */
    Observable<Boolean> trustAll();

    /**
     * The HTTP proxy to connect through; null for a direct connection.
     */
    Observable<ServerAddress> hostAndPort();

    Observable<String> accessServer();

    Observable<String> securityKey();

    /**
     * Whether the device may hold a push connection at all.
     */
    Observable<Boolean> valid();

    Observable<Boolean> networkAvailable();
}
