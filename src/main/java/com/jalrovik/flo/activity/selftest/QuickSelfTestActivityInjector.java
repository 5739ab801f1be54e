/*
 * Stores each dependency directly in the activity's package-visible fields, one static setter per
 * field. Nothing is checked, so whatever is passed, null included, is kept as is.
 */
package com.jalrovik.flo.activity.selftest;

import com.valvirex.message.EventBus;
import com.jalrovik.api.rest.sdk.DeviceApi;
import com.jalrovik.flo.config.AppConfig;

public final class QuickSelfTestActivityInjector {

  public static void injectEventBus(
      QuickSelfTestActivity obj, EventBus eventBus) {
    obj.eventBus = eventBus;
  }

  public static void injectRestClient(
      QuickSelfTestActivity obj, DeviceApi restClient) {
    obj.restClient = restClient;
  }

  public static void injectConfig(
      QuickSelfTestActivity obj, AppConfig appConfig) {
    obj.configManager = appConfig;
  }
}
