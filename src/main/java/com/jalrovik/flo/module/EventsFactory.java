/*
 * Exposes the LogEvent observable passed to AppModule's constructor so that injected classes can
 * subscribe to it; the module stores it without transforming it.
 */
package com.jalrovik.flo.module;

import com.jalrovik.flo.feedback.LogEvent;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import rx.Observable;

public final class EventsFactory implements Factory<Observable<LogEvent>> {
  private AppModule module;

  public EventsFactory(AppModule module) {
    this.module = module;
  }

  public static Observable<LogEvent> provideEvents(AppModule module) {
    return Preconditions.checkNotNull(module.getEvents(),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  /**
   * Returns that same Observable each time, and checkNotNull throws on a null stream.
   */
  public Observable<LogEvent> createEvents() {
    return Preconditions.checkNotNull(module.getEvents(),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  @Override public Observable<LogEvent> get() {
    return createEvents();
  }
}
