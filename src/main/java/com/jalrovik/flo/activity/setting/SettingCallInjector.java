/*
 * Static setters for SettingCallActivity that write the EventBus into its deviceService field, the
 * DeviceApi client into restClient and the AppConfig into config, one field per call.
 */
package com.jalrovik.flo.activity.setting;

import com.valvirex.message.EventBus;
import com.jalrovik.api.rest.sdk.DeviceApi;
import com.jalrovik.flo.config.AppConfig;

public final class SettingCallInjector {
  public static void injectEventBus(SettingCallActivity instance, EventBus fieldvalue) {
    instance.deviceService = fieldvalue;
  }

  public static void injectRestClient(SettingCallActivity instance, DeviceApi fieldvalue) {
    instance.restClient = fieldvalue;
  }

  public static void injectConfig(SettingCallActivity instance, AppConfig fieldvalue) {
    instance.config = fieldvalue;
  }
}
