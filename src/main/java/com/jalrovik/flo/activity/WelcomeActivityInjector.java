package com.jalrovik.flo.activity;

import com.valvirex.message.EventBus;
import com.jalrovik.flo.config.AppConfig;

public final class WelcomeActivityInjector {

    /**
     * Assigns the bus to the activity's callSession field.
     */
    public static void injectEventBus(WelcomeActivity targets, EventBus callSession) {
        targets.callSession = callSession;
    }

    /**
     * Assigns the app config to the activity's config field.
     */
    public static void injectConfig(WelcomeActivity targets, AppConfig config) {
        targets.config = config;
    }

}
