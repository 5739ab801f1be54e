/*
 * Provides a LayoutSource to Dagger by passing the config, layout constants, event bus and Gson to
 * AppModule.createCallSession, which builds a LayoutManager.
 */
package com.jalrovik.flo.module;

import com.google.gson.Gson;
import com.valvirex.message.EventBus;
import com.valvirex.module.call.layout.LayoutSource;
import com.valvirex.module.call.video.layout.LayoutConstants;
import com.jalrovik.flo.config.AppConfig;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

public final class CallDisplayFactory implements Factory<LayoutSource> {
  private AppModule module;
  private Provider<AppConfig> configProvider;
  private Provider<LayoutConstants> layoutProvider;
  private Provider<EventBus> busProvider;
  private Provider<Gson> gsonProvider;

  public CallDisplayFactory(AppModule module, Provider<AppConfig> configProvider,
      Provider<LayoutConstants> layoutProvider, Provider<EventBus> busProvider,
      Provider<Gson> gsonProvider) {
    this.module = module;
    this.configProvider = configProvider;
    this.layoutProvider = layoutProvider;
    this.busProvider = busProvider;
    this.gsonProvider = gsonProvider;
  }

  /**
   * Static path for callers whose four dependencies are already resolved; it applies the same
   * non-null check as get().
   */
  public static LayoutSource provideCallDisplay(AppModule module, AppConfig config,
      LayoutConstants layout, EventBus bus, Gson gson) {
    return Preconditions.checkNotNull(module.createCallSession(config, layout, bus, gson),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  /**
   * The providers are read in the order config, layout, bus, Gson to match createCallSession's
   * parameters; because that method constructs a new LayoutManager, each get() returns a fresh
   * object.
   */
  public LayoutSource createCallDisplay() {
    return Preconditions.checkNotNull(module.createCallSession(configProvider.get(),
            layoutProvider.get(), busProvider.get(), gsonProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  @Override public LayoutSource get() {
    return createCallDisplay();
  }
}
