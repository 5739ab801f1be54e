/*
 * Exposes AppModule's CoreServiceObserverImpl to Dagger, typed as the CoreServiceObserver
 * interface.
 */
package com.jalrovik.flo.module;

import com.jalrovik.flo.service.CoreServiceObserver;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class ServiceFactory implements Factory<CoreServiceObserver> {
  private AppModule module;

  public ServiceFactory(AppModule module) {
    this.module = module;
  }

  public static CoreServiceObserver provideService(AppModule module) {
    return Preconditions.checkNotNull(module.getService(),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  /**
   * No new observer is made here; every get() returns the instance created in the AppModule
   * constructor.
   */
  public CoreServiceObserver createService() {
    return Preconditions.checkNotNull(module.getService(),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  @Override public CoreServiceObserver get() {
    return createService();
  }
}
