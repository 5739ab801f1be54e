/*
 * Stores the given EventBus in an ExStreamShareActivity's callSession field and does nothing else.
 */
package com.jalrovik.flo.activity;

import com.valvirex.message.EventBus;

public final class ExStreamShareActivityInjector {

    public static void injectEventBus(ExStreamShareActivity targets, EventBus callSession) {
        targets.callSession = callSession;
    }

}
