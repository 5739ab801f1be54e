/*
 * Supplies AudioModule instances to Dagger by asking AppModule to build one from a context, config
 * and event bus that are read from providers on each get() call.
 */
package com.jalrovik.flo.module;

import android.content.Context;

import com.valvirex.message.EventBus;
import com.jalrovik.flo.config.AppConfig;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;
import vulture.module.audio.AudioModule;

public final class AudioHandlerFactory implements Factory<AudioModule> {
  private AppModule module;
  private Provider<Context> contextProvider;
  private Provider<AppConfig> configProvider;
  private Provider<EventBus> busProvider;

  public AudioHandlerFactory(AppModule module, Provider<Context> contextProvider,
      Provider<AppConfig> configProvider, Provider<EventBus> busProvider) {
    this.module = module;
    this.contextProvider = contextProvider;
    this.configProvider = configProvider;
    this.busProvider = busProvider;
  }

  /**
   * Static form for callers that already hold the dependencies; checkNotNull throws a
   * NullPointerException with the given message if the module returns null.
   */
  public static AudioModule provideAudioHandler(AppModule module, Context ctx, AppConfig config,
      EventBus bus) {
    return Preconditions.checkNotNull(module.createAudioHandler(ctx, config, bus),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  /**
   * The three providers are resolved again on every call, so each get() returns a new AudioModule
   * instead of a cached one.
   */
  public AudioModule createAudioHandler() {
    return Preconditions.checkNotNull(module.createAudioHandler(contextProvider.get(),
            configProvider.get(), busProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  @Override public AudioModule get() {
    return createAudioHandler();
  }
}
