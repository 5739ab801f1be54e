/*
 * Declares the settings contract: the server endpoint, the device's own identity, enterprise and
 * UI customisation, and the server-provisioned feature switches, most of them as boolean getter
 * and setter pairs. Listeners use OnSharedPreferenceChangeListener, so changes are reported per
 * preference key. setServerConfig takes the Attachment from the server config call.
 * Implementations must supply every member, including the several names declared for one value.
 */
package com.jalrovik.flo.util;

import android.content.SharedPreferences.OnSharedPreferenceChangeListener;

import com.jalrovik.api.rest.sdk.data.Attachment;
import com.jalrovik.flo.utils.PrefListenerRegistry;

/**
 * App settings outside the call module: the server to reach, this device's identity, the
 * enterprise and UI customisation, and the feature switches the server provisions.
 */
public interface BaseConfig extends PrefListenerRegistry {
    // listeners; every name adds to or removes from the same set

    void addPrefsListener(OnSharedPreferenceChangeListener listener);

    void removePrefsListener(OnSharedPreferenceChangeListener listener);

    void registerListener(OnSharedPreferenceChangeListener listener);

    void unregisterListener(OnSharedPreferenceChangeListener listener);

    // server

    String getServerHost();

    int getServerHttpPort();

    /**
     * Both ports are declared because getQrCodeHost uses the https port to decide on a suffix. For
     * example, port 8443 gives "host:8443", while port 443 gives the bare host.
     */
    int getServerHttpsPort();

    /**
     * The port the REST clients use; they talk https, so this is the https port.
     */
    int getServerPort();

    String getServerAddress();

    String getServerName();

    /**
     * Host of the QR code page, with ":port" added when the https port is not 443.
     */
    String getQrCodeHost();

    /**
     * A plain int; this interface fixes no values for it.
     */
    int getServerEnv();

    /**
     * Takes the server config answer, whose addresses are read through named accessors such as
     * accessServer and logServer.
     */
    void setServerConfig(Attachment serverConfig);

    String getSecurity();

    // device identity

    String getDeviceUri();

    String getDeviceUrl();

    String getDeviceSn();

    String getSerialNumber();

    String getVersionCheckKey();

    String getFeedbackExtra();

    String getSipNumber();

    String getDeviceName();

    String getAvatarUrl();

    String getDeviceDomain();

    int getDeviceTypeCode();

    String getDeviceTypeName();

    boolean isHardTerminal();

    boolean isDistributor();

    String getConferenceNumber();

    boolean isMeetingEnabled();

    String getQrcodeNumber();

    boolean isQrcodeVisible();

    // enterprise and UI

    String getEnterpriseName();

    void setEnterpriseName(String name);

    boolean isEnterpriseCloud();

    /**
     * The logo exists both as a local path and as a URL; setEnterpriseLogo takes a path.
     */
    String getEnterpriseLogoPath();

    String getEnterpriseLogoUrl();

    void setEnterpriseLogo(String path);

    String getUIDisplayCustomization();

    /**
     * The two getters differ only in the case of "UI". Both belong to the contract, so an
     * implementation must provide both.
     */
    String getUiDisplayCustomization();

    void setUIDisplayCustomization(String json);

    String getCustomerExperienceNemo();

    /**
     * setCustomerExperienceNemo is the only setter among the customer experience members; the
     * three getters around it are separate members.
     */
    void setCustomerExperienceNemo(String number);

    String getCustomerExperienceNumber();

    String getExperienceNemo();

    boolean isToastEnabled();

    int getDisplayNameSize();

    /**
     * This interface declares no matching getter.
     */
    void setShowFaceDetect(boolean show);

    String getWallpaper();

    void setWallpaper(String wallpaper);

    String getScreenSaver();

    void setScreenSaver(String screenSaver);

    /**
     * getMediaConfig has no setter here; setMediaProfile pairs with getMediaProfile.
     */
    String getMediaConfig();

    String getMediaProfile();

    void setMediaProfile(String profile);

    /**
     * An int rather than a boolean; this interface fixes no values for it.
     */
    int getAllowNumberCall();

    void setAllowNumberCall(int val);

    // features provisioned by the server

    boolean isRecordingEnabled();

    void setRecordingEnabled(boolean val);

    boolean isLiveStreamingEnabled();

    void setLiveStreamingEnabled(boolean val);

    /**
     * The annotation and subtitle switches have only setters in this interface.
     */
    void setAnnotationEnabled(boolean val);

    void setSubtitleEnabled(boolean val);

    boolean isCloudMeetingRoomEnabled();

    void setCloudMeetingRoomEnabled(boolean val);

    boolean isCallForwardEnabled();

    void setCallForwardEnabled(boolean val);

    boolean isFarEndControlEnabled();

    void setFarEndControlEnabled(boolean val);

    boolean isShowNetworkInfoEnabled();

    void setShowNetworkInfoEnabled(boolean val);

    boolean isShowCallHistoryEnabled();

    void setShowCallHistoryEnabled(boolean val);

    boolean isCameraControlEnabled();

    void setCameraControlEnabled(boolean val);

    boolean isNoiseSuppressionEnabled();

    void setNoiseSuppressionEnabled(boolean val);

    boolean isPstnCallEnabled();

    void setPstnCallEnabled(boolean val);

    boolean isSipCallEnabled();

    void setSipCallEnabled(boolean val);

    boolean isRemoteDesktopEnabled();

    void setRemoteDesktopEnabled(boolean val);

    boolean isAutoUpgradeEnabled();

    void setAutoUpgradeEnabled(boolean val);

    boolean isVoiceWakeupEnabled();

    void setVoiceWakeupEnabled(boolean val);

    boolean isSpeechRecognitionEnabled();

    void setSpeechRecognitionEnabled(boolean val);

    boolean isAutoFramingEnabled();

    void setAutoFramingEnabled(boolean val);

    boolean isDanmakuEnabled();

    void setDanmakuEnabled(boolean val);

    boolean isScreenShareEnabled();

    void setScreenShareEnabled(boolean val);

    boolean isWirelessProjectionEnabled();

    void setWirelessProjectionEnabled(boolean val);
}
