/*
 * Immutable roster entry for one participant: ids, device names and type, plus mute, audio-only,
 * full-screen and request flags. @Keep stops the code shrinker from removing or renaming the
 * class.
 */
package com.valvirex.module.call.data;

import android.support.annotation.Keep;

@Keep
public class SdkRoster {

  public static final String DEVICE_TYPE_SHTL = "SHTL";

  public final int participantId;
  public final String deviceId; // for sort
  public final String deviceType;
  public final boolean isVideoMute;
  public final boolean isAudioOnly;
  public final boolean isAudioMute;
  public final String videoMuteReason;

  public final boolean isForceFullScreen;
  public final boolean isRequested;

  /**
   * RosterComparator does not read this field; its index rule uses its own seen counts.
   */
  public final int rosterIndex;
  public final int feccOri;
  public final String deviceName;
  public final String deviceAlias;
  public final boolean isObserver;
  public final boolean isTelephone;

  public SdkRoster(
      int rosterIndex,
      int participantId,
      int feccOri,
      String deviceType,
      String deviceId,
      String deviceName,
      String deviceAlias,
      String videoMuteReason,
      boolean isTelephone,
      boolean isObserver,
      boolean isAudioOnly,
      boolean isAudioMute,
      boolean isVideoMute,
      boolean isForceFullScreen,
      boolean isRequested) {

    this.rosterIndex = rosterIndex;

    this.participantId = participantId;

    this.feccOri = feccOri;
    this.deviceType = deviceType;
    this.deviceId = deviceId;

    this.deviceName = deviceName;
    this.deviceAlias = deviceAlias;
    this.videoMuteReason = videoMuteReason;
    this.isTelephone = isTelephone;
    this.isObserver = isObserver;
    this.isAudioOnly = isAudioOnly;

    this.isAudioMute = isAudioMute;
    this.isVideoMute = isVideoMute;

    this.isForceFullScreen = isForceFullScreen;
    this.isRequested = isRequested;
  }

  public boolean isIpc() {
    // The constant is on the left, so a null deviceType gives false instead of throwing.
    return DEVICE_TYPE_SHTL.equals(deviceType);
  }

  @Override
  public boolean equals(Object object) {
    if (object == null) {
      return false;
    }

    if (object instanceof SdkRoster) {
      SdkRoster other = ((SdkRoster) object);
      // Only participantId is compared and names, type and flags are ignored, so List.contains and
      // indexOf match entries by participant.
      return participantId == other.participantId;
    }

    return false;
  }

  @Override
  public String toString() {
    return String.format("{pid: %d}", participantId);
  }
}
