/*
 * Hands AppModule's one EventBus to Dagger; both the static provideBus and the get() path return
 * that same bus and reject null through checkNotNull.
 */
package com.jalrovik.flo.module;

import com.valvirex.message.EventBus;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class BusFactory implements Factory<EventBus> {
  private AppModule module;

  public BusFactory(AppModule module) {
    this.module = module;
  }

  public static EventBus provideBus(AppModule module) {
    return Preconditions.checkNotNull(module.getBus(),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  /**
   * No caching happens here, because the module field already holds the single bus.
   */
  public EventBus createBus() {
    return Preconditions.checkNotNull(module.getBus(),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  @Override public EventBus get() {
    return createBus();
  }
}
