/*
 * Static setters that fill four package-visible fields of SettingAboutActivity: the EventBus, the
 * DeviceApi client, the AppConfig and an AccountManager. Each method writes one field and
 * overwrites any earlier value.
 */
package com.jalrovik.flo.activity.setting;

import com.valvirex.message.EventBus;
import com.jalrovik.api.rest.sdk.DeviceApi;
import com.jalrovik.flo.upgrade.AccountManager;
import com.jalrovik.flo.config.AppConfig;

public final class SettingAboutInjector {
  public static void injectEventBus(SettingAboutActivity instance, EventBus fieldvalue) {
    instance.callService = fieldvalue;
  }

  public static void injectRestClient(SettingAboutActivity instance, DeviceApi fieldvalue) {
    instance.restApi = fieldvalue;
  }

  public static void injectConfig(SettingAboutActivity instance, AppConfig fieldvalue) {
    instance.config = fieldvalue;
  }

  public static void injectAccountManager(SettingAboutActivity instance, AccountManager fieldvalue) {
    instance.upgradeHelper = fieldvalue;
  }
}
