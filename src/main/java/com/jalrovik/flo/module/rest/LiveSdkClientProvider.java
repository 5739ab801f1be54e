/*
 * Hands out the QrCodeApi client held by a RestClients module through dagger's Factory interface;
 * get delegates to the instance method, which fails with the given message instead of ever
 * returning null.
 */
package com.jalrovik.flo.module.rest;

import com.jalrovik.api.rest.sdk.QrCodeApi;

public final class LiveSdkClientProvider implements dagger.internal.Factory<QrCodeApi> {
  private RestClients module;

  public LiveSdkClientProvider(RestClients module) {
    this.module = module;
  }

  /**
   * Static variant for callers holding only a module instance, with the same null check.
   */
  public static QrCodeApi provideLiveApiClient(RestClients instance) {
    return dagger.internal.Preconditions.checkNotNull(instance.getLiveApiClient(), "Cannot return null from a non-@Nullable @Provides method");
  }

  public QrCodeApi provideLiveApiClient() {
    return dagger.internal.Preconditions.checkNotNull(module.getLiveApiClient(), "Cannot return null from a non-@Nullable @Provides method");
  }

  @Override
  public QrCodeApi get() {
    return provideLiveApiClient();
  }

}
