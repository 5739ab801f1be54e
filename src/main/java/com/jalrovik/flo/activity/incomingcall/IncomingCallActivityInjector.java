/*
 * Sets the three injected dependencies of IncomingCallActivity straight into its package-private
 * fields, with one static method for each field.
 */
package com.jalrovik.flo.activity.incomingcall;

import com.valvirex.message.EventBus;
import com.jalrovik.api.rest.sdk.DeviceApi;
import com.jalrovik.flo.room.RecordRepository;

public final class IncomingCallActivityInjector {
  public static void injectRoomRepository(IncomingCallActivity target, RecordRepository object) {
    target.roomManager = object;
  }

  public static void injectRestClient(IncomingCallActivity target, DeviceApi object) {
    target.restClient = object;
  }

  public static void injectEventBus(IncomingCallActivity target, EventBus object) {
    target.eventBus = object;
  }
}
