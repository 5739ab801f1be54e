/*
 * Supplies Dagger with the Context that the AppModule was constructed with.
 */
package com.jalrovik.flo.module;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class ContextFactory implements Factory<Context> {
  private AppModule module;

  public ContextFactory(AppModule module) {
    this.module = module;
  }

  public static Context provideContext(AppModule module) {
    return Preconditions.checkNotNull(module.getContext(),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  /**
   * The same context comes back on every call; a null context throws a NullPointerException that
   * carries the shown message.
   */
  public Context createContext() {
    return Preconditions.checkNotNull(module.getContext(),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  @Override public Context get() {
    return createContext();
  }
}
