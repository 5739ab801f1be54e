/*
 * Provides Dagger with AppModule's shared Gson, configured with the REST SDK adapter factory.
 */
package com.jalrovik.flo.module;

import com.google.gson.Gson;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class GsonFactory implements Factory<Gson> {
  private AppModule module;

  public GsonFactory(AppModule module) {
    this.module = module;
  }

  public static Gson provideGson(AppModule module) {
    return Preconditions.checkNotNull(module.getGson(),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  /**
   * The same instance comes back on every call, so all injected users share one set of registered
   * adapters.
   */
  public Gson createGson() {
    return Preconditions.checkNotNull(module.getGson(),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  @Override public Gson get() {
    return createGson();
  }
}
