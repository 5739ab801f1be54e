/*
 * Supplies the current call data on demand by asking a ConferenceStateProvider, which reads the
 * activity's current call session; nothing is cached, so each get() call reads again.
 */
package com.jalrovik.flo.activity.conference;

import com.valvirex.module.call.data.CallInfo2;

import dagger.internal.Factory;

public final class CallDataFactory implements Factory<CallInfo2> {

  private final ConferenceStateProvider provider;

  public CallDataFactory(ConferenceStateProvider provider) {
    this.provider = provider;
  }

  public static CallDataFactory create(ConferenceStateProvider provider) {
    return new CallDataFactory(provider);
  }

  public CallInfo2 getCallData() {
    return provider.getCallData();
  }

  /**
   * Dagger's Provider entry point, which just delegates, so holders of this factory always see the
   * session the activity has at that moment.
   */
  @Override
  public CallInfo2 get() {
    return getCallData();
  }
}
