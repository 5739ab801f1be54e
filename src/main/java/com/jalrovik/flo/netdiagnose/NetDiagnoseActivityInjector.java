/*
 * Static setters that fill NetDiagnoseActivity's package-private dependency fields; each one only
 * assigns the given object to the matching field, so a null argument leaves that field null.
 */
package com.jalrovik.flo.netdiagnose;

import com.valvirex.message.EventBus;
import com.jalrovik.api.rest.sdk.DeviceApi;
import com.jalrovik.flo.config.AppConfig;

public final class NetDiagnoseActivityInjector {

  public static void injectRestClient(NetDiagnoseActivity instance, DeviceApi restClient) {
    instance.restClient = restClient;
  }

  public static void injectEventBus(NetDiagnoseActivity instance, EventBus messageClient) {
    instance.messageClient = messageClient;
  }

  public static void injectConfig(NetDiagnoseActivity instance, AppConfig config) {
    instance.appConfig = config;
  }
}
