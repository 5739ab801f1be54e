/*
 * Static setters that put an EventBus, a DeviceApi client and an AppConfig into package-visible
 * fields of SelectCameraActivity. Each method sets one field and replaces whatever it held.
 */
package com.jalrovik.flo.activity.setting;

import com.valvirex.message.EventBus;
import com.jalrovik.api.rest.sdk.DeviceApi;
import com.jalrovik.flo.config.AppConfig;

public final class SelectCameraInjector {
  public static void injectEventBus(SelectCameraActivity instance, EventBus fieldvalue) {
    instance.callService = fieldvalue;
  }

  public static void injectRestClient(SelectCameraActivity instance, DeviceApi fieldvalue) {
    instance.restClient = fieldvalue;
  }

  public static void injectConfig(SelectCameraActivity instance, AppConfig fieldvalue) {
    instance.appConfig = fieldvalue;
  }
}
