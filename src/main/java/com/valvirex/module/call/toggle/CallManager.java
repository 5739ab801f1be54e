/*
 * Declares the call module's settings as one interface: getters for identity, servers and feature
 * switches, then layout, video capture and encoding, audio and logging values, plus setters for
 * the few values the module changes itself. Nothing here pushes a change to a caller, so code that
 * keeps a value past one call has to register a listener and read the value again when its key
 * changes.
 */
package com.valvirex.module.call.toggle;

import android.content.SharedPreferences.OnSharedPreferenceChangeListener;

import vulture.module.audio.AudioConfig;

/**
 * Call, audio and video settings as the call module reads them. AppConfig extends this, so the
 * values come from the same preferences the settings pages write; the audio module reads the same
 * object as its AudioConfig.
 */
public interface CallManager extends AudioConfig {
    /**
     * The listener is told of every changed preference key.
     */
    void registerOnChangeListener(OnSharedPreferenceChangeListener listener);

    /**
     * The URI of this device, "id@domain", used to find it in rosters and layouts.
     */
    String getMyUri();

    String getSelfId();

    String getSecurityKey();

    String getStunServer();

    String getMatrixApplicationServer();

    boolean getEnableFaceDetect();

    boolean isNoDisturbInCall();

    boolean isOnlySupportP2PCall();

    boolean isContentSharingAllowed();

    boolean isContentEnabled();

    boolean isFeccEnabled();

    boolean isAllowStrangerEnabled();

    boolean isRecordSpaceCheckEnabled();

    int getAllowNemoNumberCall();

    boolean isEnabledByDefault();

    // layout

    boolean useAlternateLocal();

    boolean isRemoveMainVenueOnly();

    boolean isCustomLayoutEnabled();

    boolean getEnableMultiView();

    int getCallParticipantDisplayName();

    boolean getEnableCallRecovery();

    boolean getShowCallRecovery();

    int getMaxVideoChannels();

    // video capture and encoding

    boolean isHdResolutionEnabled();

    /**
     * No getter in this interface shares this setter's name; isHdResolutionEnabled is declared on
     * its own, so the interface does not tie the two together.
     */
    void setHdCameraEnabled(boolean enabled);

    /**
     * Resolutions are written "width_height", for example "1920_1080".
     */
    void setCameraResolution(String resolution);

    String getPeopleCaptureResolution();

    int getPeopleCaptureFrameRate();

    String getMaxResolutionPvtxCapture();

    int getMaxFrameRatePvtxCapture();

    void setPeopleCaptureFrameRate(int frameRate);

    boolean getCaptureOption();

    /**
     * Declared apart from isCaptureMultiResolution below, and only that one has a setter here, so
     * a caller must use the getter that matches what it writes.
     */
    boolean isMultiResolutionCapture();

    void setCaptureMultiResolution(boolean val);

    boolean isCaptureMultiResolution();

    void setHardwareEncode(boolean val);

    boolean isHardwareEncode();

    void setSupport1080pEncode(boolean val);

    boolean isSupport1080pEncode();

    boolean isMaxRecvVideoEnabled();

    int getCodecType();

    boolean isAliStreamEnabled();

    void setAliStreamEnabled(boolean val);

    // audio

    void setSpeakerSampleRate(int rate);

    /**
     * setSpeakerSampleRate and setSpkSampleRate are two distinct methods; only setSpkSampleRate
     * has a getter of the same name, getSpkSampleRate, so read back through that when the stored
     * value matters.
     */
    void setSpkSampleRate(int rate);

    int getSpkSampleRate();

    boolean isHdmiSampleRateEnabled();

    int getHdmiSampleRate();

    boolean isDefaultAudioMode();

    int getAudioModeValue();

    int getAudioSampleRate();

    int getOutputSampleRate();

    boolean isLowLatencyMode();

    boolean isLegacyAudioPathEnabled();

    int getDefaultLevel();

    int getMaxAudioChannels();

    boolean getOpenCloseAGC();

    void setAudioDiagReverb(boolean value);

    boolean getAudioDiagReverb();

    void setAudioDiagClockDrift(boolean value);

    boolean getAudioDiagClockDrift();

    void setAudioCalibrationSync(boolean value);

    boolean getAudioCalibrationSync();

    // logging

    boolean isUserLogEnabled();

    void setNativeUserLogging(boolean val);

    boolean isNativeUserLogging();

    int getLogFileSize();

    int getLogFileCount();
}
