/*
 * Gives Dagger the DeviceInfo that AppModule chose once from the device brand.
 */
package com.jalrovik.flo.module;

import com.jalrovik.flo.device.DeviceInfo;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class PlatformFactory implements Factory<DeviceInfo> {
  private AppModule module;

  public PlatformFactory(AppModule module) {
    this.module = module;
  }

  public static DeviceInfo providePlatform(AppModule module) {
    return Preconditions.checkNotNull(module.getPlatform(),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  /**
   * Returns that stored object each time, so brand detection is not repeated here.
   */
  public DeviceInfo createPlatform() {
    return Preconditions.checkNotNull(module.getPlatform(),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  @Override public DeviceInfo get() {
    return createPlatform();
  }
}
