/*
 * Gives Dagger AppModule's single AppConfig, which was already tuned for the device model when the
 * module was built.
 */
package com.jalrovik.flo.module;

import com.jalrovik.flo.config.AppConfig;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class ConfigFactory implements Factory<AppConfig> {
  private AppModule module;

  public ConfigFactory(AppModule module) {
    this.module = module;
  }

  public static AppConfig provideConfig(AppModule module) {
    return Preconditions.checkNotNull(module.getConfig(),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  /**
   * Every get() returns the same config object; checkNotNull throws with the shown message on
   * null.
   */
  public AppConfig createConfig() {
    return Preconditions.checkNotNull(module.getConfig(),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  @Override public AppConfig get() {
    return createConfig();
  }
}
