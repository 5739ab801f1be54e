/*
 * Static setters for SettingQrCodeActivity that store the EventBus in its deviceService field, the
 * DeviceApi client in restClient and the AppConfig in config, each call overwriting one field.
 */
package com.jalrovik.flo.activity.setting;

import com.valvirex.message.EventBus;
import com.jalrovik.api.rest.sdk.DeviceApi;
import com.jalrovik.flo.config.AppConfig;

public final class SettingQrCodeInjector {
  public static void injectEventBus(SettingQrCodeActivity instance, EventBus fieldvalue) {
    instance.deviceService = fieldvalue;
  }

  public static void injectRestClient(SettingQrCodeActivity instance, DeviceApi fieldvalue) {
    instance.restClient = fieldvalue;
  }

  public static void injectConfig(SettingQrCodeActivity instance, AppConfig fieldvalue) {
    instance.config = fieldvalue;
  }
}
