/*
 * Static setters that write an event bus, a DeviceApi client, AppConfig and an AccountManager
 * directly into MainActivity fields. The four calls share no state, so they may run in any order,
 * and each simply overwrites the field's previous value.
 */
package com.jalrovik.flo.activity.home;

import com.valvirex.message.EventBus;
import com.jalrovik.api.rest.sdk.DeviceApi;
import com.jalrovik.flo.upgrade.AccountManager;
import com.jalrovik.flo.config.AppConfig;

@SuppressWarnings("ALL")
public final class MainActivityInjector {
  public static void injectEventBus(MainActivity receiver, EventBus sdkClient) {
    receiver.sdkClient = sdkClient;
  }

  public static void injectRestClient(MainActivity receiver, DeviceApi restClient) {
    receiver.restClient = restClient;
  }

  public static void injectConfig(MainActivity receiver, AppConfig appConfig) {
    receiver.appConfig = appConfig;
  }

  public static void injectAccountManager(MainActivity receiver, AccountManager accountManager) {
    receiver.accountManager = accountManager;
  }
}
