/*
 * Single static setter that stores an AppConfig in SettingAddressActivity's config field.
 */
package com.jalrovik.flo.activity.setting;

import com.jalrovik.flo.config.AppConfig;

public final class SettingAddressInjector {
  public static void injectConfig(SettingAddressActivity instance, AppConfig fieldvalue) {
    instance.config = fieldvalue;
  }
}
