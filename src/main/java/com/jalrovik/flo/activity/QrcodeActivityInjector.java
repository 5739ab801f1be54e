/*
 * Static setters that copy an AppConfig into a QrcodeActivity's config field and an EventBus into
 * its callSession field.
 */
package com.jalrovik.flo.activity;

import com.valvirex.message.EventBus;
import com.jalrovik.flo.config.AppConfig;

public final class QrcodeActivityInjector {

    public static void injectConfig(QrcodeActivity targets, AppConfig config) {
        targets.config = config;
    }

    public static void injectEventBus(QrcodeActivity targets, EventBus callSession) {
        targets.callSession = callSession;
    }

}
