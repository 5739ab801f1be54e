/*
 * Static setters for SettingGeneralActivity, each writing one injected object into a
 * package-visible field: the EventBus into deviceService, the DeviceApi client into restClient and
 * the AppConfig into config.
 */
package com.jalrovik.flo.activity.setting;

import com.valvirex.message.EventBus;
import com.jalrovik.api.rest.sdk.DeviceApi;
import com.jalrovik.flo.config.AppConfig;

public final class SettingGeneralInjector {
  public static void injectEventBus(SettingGeneralActivity instance, EventBus fieldvalue) {
    instance.deviceService = fieldvalue;
  }

  public static void injectRestClient(SettingGeneralActivity instance, DeviceApi fieldvalue) {
    instance.restClient = fieldvalue;
  }

  public static void injectConfig(SettingGeneralActivity instance, AppConfig fieldvalue) {
    instance.config = fieldvalue;
  }
}
