/*
 * Supplies an Integer on demand by asking a ConferenceStateProvider, whose getParticipantCount()
 * returns the activity's call index; nothing is cached, so each get() reflects the activity's
 * state at that moment.
 */
package com.jalrovik.flo.activity.conference;

import dagger.internal.Factory;

public final class ParticipantCountFactory implements Factory<Integer> {

  private final ConferenceStateProvider provider;

  public ParticipantCountFactory(ConferenceStateProvider provider) {
    this.provider = provider;
  }

  public static ParticipantCountFactory create(ConferenceStateProvider provider) {
    return new ParticipantCountFactory(provider);
  }

  /**
   * The int from the provider is autoboxed to Integer here.
   */
  public Integer getParticipantCount() {
    return provider.getParticipantCount();
  }

  @Override
  public Integer get() {
    return getParticipantCount();
  }
}
