/*
 * Static setters that write collaborators straight into ConferenceActivity's fields: the event
 * bus, the device REST client, the app config and the record repository. Nothing is checked here,
 * so a null argument is stored as given and any later use of that field fails then.
 */
package com.jalrovik.flo.activity.conference;

import com.valvirex.message.EventBus;
import com.jalrovik.api.rest.sdk.DeviceApi;
import com.jalrovik.flo.config.AppConfig;
import com.jalrovik.flo.room.RecordRepository;

public final class ConferenceActivityMembersInjector {

  public static void injectEventBus(ConferenceActivity instance,
      EventBus messageBus) {
    instance.messageBus = messageBus;
  }

  public static void injectRestClient(ConferenceActivity instance, DeviceApi restClient) {
    instance.restClient = restClient;
  }

  public static void injectConfig(ConferenceActivity instance, AppConfig appConfig) {
    instance.appConfig = appConfig;
  }

  public static void injectRoomRepository(ConferenceActivity instance,
      RecordRepository roomManager) {
    instance.roomManager = roomManager;
  }
}
