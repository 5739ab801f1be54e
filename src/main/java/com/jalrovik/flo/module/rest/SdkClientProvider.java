/*
 * Hands out the DeviceApi client held by a RestClients module through dagger's Factory interface,
 * checking for null on each request.
 */
package com.jalrovik.flo.module.rest;

import com.jalrovik.api.rest.sdk.DeviceApi;

public final class SdkClientProvider implements dagger.internal.Factory<DeviceApi> {
  private RestClients module;

  public SdkClientProvider(RestClients module) {
    this.module = module;
  }

  /**
   * Same null check as the instance method, applied to whichever module is passed in.
   */
  public static DeviceApi provideApiClient(RestClients instance) {
    return dagger.internal.Preconditions.checkNotNull(instance.getApiClient(), "Cannot return null from a non-@Nullable @Provides method");
  }

  public DeviceApi provideApiClient() {
    return dagger.internal.Preconditions.checkNotNull(module.getApiClient(), "Cannot return null from a non-@Nullable @Provides method");
  }

  @Override
  public DeviceApi get() {
    return provideApiClient();
  }

}
