package com.jalrovik.push.core.impl;

import com.jalrovik.push.api.PushOptions;
import com.jalrovik.push.api.ServerAddress;
import com.jalrovik.push.core.PushCallback;

import rx.Observable;
import rx.subjects.BehaviorSubject;

/**
 * The push options as set by the app: each setter publishes a new value, and the connection
 * waits until every option has one.
 */
public class PushClient implements PushOptions {
    private final BehaviorSubject<String> accessServer = BehaviorSubject.create();
    private final BehaviorSubject<String> securityKey = BehaviorSubject.create();
    private final BehaviorSubject<Boolean> hasBadge = BehaviorSubject.create();
    private final BehaviorSubject<Boolean> networkAvailable = BehaviorSubject.create();
    private final BehaviorSubject<Boolean> debugMode = BehaviorSubject.create();
    private PushCallback callback;

    public void setAccessServer(String accessServer) {
        this.accessServer.onNext(accessServer);
    }

    public void setSecurityKey(String securityKey) {
        this.securityKey.onNext(securityKey);
    }

    /**
     * Whether the device holds a licence (a non-empty device option); only then may it connect.
     */
    public void setHasBadge(Boolean hasBadge) {
        this.hasBadge.onNext(hasBadge);
    }

    public void setNetworkAvailable(Boolean networkAvailable) {
        this.networkAvailable.onNext(networkAvailable);
    }

    /**
     * Debug mode turns on PushManager's trust-all option, whose trust manager and hostname verifier
     * still check against the platform.
     */
    public void setDebugMode(boolean debugMode) {
        this.debugMode.onNext(debugMode);
    }

    public void setCallback(PushCallback callback) {
        this.callback = callback;
    }

    @Override
    public Observable<Boolean> trustAll() {
        return debugMode;
    }

    /**
     * No proxy is configured: the connection goes direct.
     */
    @Override
    public Observable<ServerAddress> hostAndPort() {
        return Observable.just(null);
    }

    @Override
    public Observable<String> accessServer() {
        return accessServer;
    }

    @Override
    public Observable<String> securityKey() {
        return securityKey;
    }

    @Override
    public Observable<Boolean> valid() {
        return hasBadge;
    }

    @Override
    public Observable<Boolean> networkAvailable() {
        return networkAvailable;
    }
}
