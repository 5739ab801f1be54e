/*
 * Immutable roster snapshot for a call: the mode, participant count, content sender and active
 * speaker ids, content flags, and the roster list as passed in.
 */
package com.valvirex.module.call.data;

import android.support.annotation.Keep;

import java.util.ArrayList;

@Keep
public class SdkRosterInfo {

  public final int participantsNum;
  public final ArrayList<SdkRoster> rosterElements;

  public final int contentSenderPid;
  public final boolean recvingPictureContent;
  public final int activeSpeakerPid;
  public final boolean hasOtherParticipants;
  public final boolean recvingVideoContent;
  public final String callMode;

  public SdkRosterInfo(String callMode, int participantsNum, int contentSenderPid,
      int activeSpeakerPid, boolean recvingVideoContent, boolean recvingPictureContent,
      boolean hasOtherParticipants, ArrayList<SdkRoster> rosterElements) {
    this.callMode = callMode;
    // participantsNum is stored as given and is not checked against the list length that size
    // returns.
    this.participantsNum = participantsNum;

    this.rosterElements = rosterElements;

    this.contentSenderPid = contentSenderPid;
    this.recvingPictureContent = recvingPictureContent;
    this.activeSpeakerPid = activeSpeakerPid;
    this.hasOtherParticipants = hasOtherParticipants;
    this.recvingVideoContent = recvingVideoContent;
  }

  public int size() {
    // A null list counts as empty, giving 0.
    return rosterElements == null ? 0 : rosterElements.size();
  }
}
