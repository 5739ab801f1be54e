/*
 * Assigns the event bus to RealDiagnoseActivity's package-private field.
 */
package com.jalrovik.flo.netdiagnose;

import com.valvirex.message.EventBus;

public final class RealDiagnoseActivityInjector {

  public static void injectEventBus(RealDiagnoseActivity instance, EventBus client) {
    instance.diagnoseClient = client;
  }
}
