/*
 * Static setters for SettingVideoActivity. The EventBus goes into callBus, which that activity's
 * onCreate subscribes to for event 6008, so it must be set before then.
 */
package com.jalrovik.flo.activity.setting;

import com.valvirex.message.EventBus;
import com.jalrovik.api.rest.sdk.DeviceApi;
import com.jalrovik.flo.config.AppConfig;

public final class SettingVideoInjector {
  public static void injectEventBus(SettingVideoActivity instance, EventBus fieldvalue) {
    instance.callBus = fieldvalue;
  }

  public static void injectRestClient(SettingVideoActivity instance, DeviceApi fieldvalue) {
    instance.restClient = fieldvalue;
  }

  public static void injectConfig(SettingVideoActivity instance, AppConfig fieldvalue) {
    instance.appConfig = fieldvalue;
  }
}
