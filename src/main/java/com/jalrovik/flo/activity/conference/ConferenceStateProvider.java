/*
 * Adapter over ConferenceActivity that the two factories query on every get(): the integer comes
 * from the activity's call index, the call data from its current call session.
 */
package com.jalrovik.flo.activity.conference;

import com.valvirex.module.call.data.CallInfo2;

public class ConferenceStateProvider {

  private final ConferenceActivity activity;

  public ConferenceStateProvider(ConferenceActivity activity) {
    this.activity = activity;
  }

  public int getParticipantCount() {
    return activity.getCallIndex();
  }

  public CallInfo2 getCallData() {
    return activity.getCurrentCallSession();
  }
}
