/*
 * Static setters that write an AppConfig into a UsbCameraChargeActivity's config field and an
 * EventBus into its callSession field; each call only assigns.
 */
package com.jalrovik.flo.activity;

import com.valvirex.message.EventBus;
import com.jalrovik.flo.config.AppConfig;

public final class UsbCameraChargeActivityInjector {

    public static void injectConfig(UsbCameraChargeActivity targets, AppConfig config) {
        targets.config = config;
    }

    public static void injectEventBus(UsbCameraChargeActivity targets, EventBus callSession) {
        targets.callSession = callSession;
    }

}
