/*
 * Static setters that store an EventBus, a DeviceApi client and an AppConfig in
 * SettingAutoAnswerActivity's fields; the bus goes into the field named callService and the client
 * into restApi.
 */
package com.jalrovik.flo.activity.setting;

import com.valvirex.message.EventBus;
import com.jalrovik.api.rest.sdk.DeviceApi;
import com.jalrovik.flo.config.AppConfig;

public final class SettingAutoAnswerInjector {
  public static void injectEventBus(SettingAutoAnswerActivity instance, EventBus fieldvalue) {
    instance.callService = fieldvalue;
  }

  public static void injectRestClient(SettingAutoAnswerActivity instance, DeviceApi fieldvalue) {
    instance.restApi = fieldvalue;
  }

  public static void injectConfig(SettingAutoAnswerActivity instance, AppConfig fieldvalue) {
    instance.config = fieldvalue;
  }
}
