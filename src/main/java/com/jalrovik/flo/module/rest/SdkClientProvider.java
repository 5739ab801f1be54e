package com.jalrovik.flo.module.rest;

import com.jalrovik.api.rest.sdk.DeviceApi;

public final class SdkClientProvider implements b.a.a_2<DeviceApi> {
  private RestClients module;

  public static DeviceApi proxyProvideApiClient(RestClients instance) {
    return b.a.b_2.a(instance.getApiClient(), "Cannot return null from a non-@Nullable @Provides method");
  }

  public DeviceApi provideApiClient() {
    return b.a.b_2.a(module.getApiClient(), "Cannot return null from a non-@Nullable @Provides method");
  }

  @Override
  public Object b() {
    return provideApiClient();
  }

}
