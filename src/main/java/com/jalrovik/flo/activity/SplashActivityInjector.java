/*
 * Copies the given AppConfig into a SplashActivity's config field.
 */
package com.jalrovik.flo.activity;

import com.jalrovik.flo.config.AppConfig;

public final class SplashActivityInjector {

    public static void injectConfig(SplashActivity targets, AppConfig config) {
        targets.config = config;
    }

}
