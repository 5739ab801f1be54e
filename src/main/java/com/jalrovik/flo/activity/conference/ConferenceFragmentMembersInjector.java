/*
 * Static setters that write collaborators into ConferenceFragment's fields. Three take ready
 * objects (event bus, config, record repository), while two take Provider instances, so the
 * fragment pulls the integer and the call data each time it calls get() instead of receiving a
 * fixed value.
 */
package com.jalrovik.flo.activity.conference;

import com.valvirex.message.EventBus;
import com.valvirex.module.call.data.CallInfo2;
import com.jalrovik.flo.config.AppConfig;
import com.jalrovik.flo.room.RecordRepository;

import javax.inject.Provider;

public final class ConferenceFragmentMembersInjector {

  public static void injectEventBus(ConferenceFragment instance,
      EventBus eventBus) {
    instance.eventBus = eventBus;
  }

  public static void injectAppConfig(ConferenceFragment instance, AppConfig config) {
    instance.config = config;
  }

  public static void injectRoomManager(ConferenceFragment instance,
      RecordRepository room) {
    instance.room = room;
  }

  /**
   * The Provider is stored in the fragment's callIdHolder field; DaggerConferenceComponent passes
   * its ParticipantCountFactory here, which yields the activity's call index.
   */
  public static void injectParticipantCount(ConferenceFragment instance,
      Provider<Integer> callIdHolder) {
    instance.callIdHolder = callIdHolder;
  }

  public static void injectCallData(ConferenceFragment instance,
      Provider<CallInfo2> callDataHolder) {
    instance.callDataHolder = callDataHolder;
  }
}
