/*
 * Static setters that write an event bus, a record repository and an integer Provider into
 * OutgoingFragment's fields; the Provider is stored in place of its value, so the fragment reads
 * the current integer each time it calls get().
 */
package com.jalrovik.flo.activity.conference;

import com.valvirex.message.EventBus;
import com.jalrovik.flo.room.RecordRepository;

import javax.inject.Provider;

public final class OutgoingFragmentMembersInjector {

  public static void injectCallController(OutgoingFragment instance,
      EventBus callController) {
    instance.callController = callController;
  }

  public static void injectRoomManager(OutgoingFragment instance,
      RecordRepository contactRepository) {
    instance.roomManager = contactRepository;
  }

  /**
   * Stored in the fragment's participantCount field.
   */
  public static void injectParticipantCount(OutgoingFragment instance,
      Provider<Integer> statusRelay) {
    instance.participantCount = statusRelay;
  }
}
