package com.jalrovik.flo.module.rest;

import com.jalrovik.api.rest.sdk.QrCodeApi;

public final class LiveSdkClientProvider implements b.a.a_2<QrCodeApi> {
  private RestClients module;

  public static QrCodeApi proxyProvideLiveApiClient(RestClients instance) {
    return b.a.b_2.a(instance.getLiveApiClient(), "Cannot return null from a non-@Nullable @Provides method");
  }

  public QrCodeApi provideLiveApiClient() {
    return b.a.b_2.a(module.getLiveApiClient(), "Cannot return null from a non-@Nullable @Provides method");
  }

  @Override
  public Object b() {
    return provideLiveApiClient();
  }

}
