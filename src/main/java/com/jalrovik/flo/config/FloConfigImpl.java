/*
 * Stores and reads the app's settings through preference helpers inherited from SharedAppConfig.
 * Many setters pair with a getter on the same key, and that getter returns a default until a value
 * is written. Every stored key except the private server cloud port lives in prefs; that port
 * lives in localPrefs. Some values are fixed in code rather than stored, such as the 48000 Hz
 * audio rate, device type 8 named "TVBOX", and the log file size and count. The serial number
 * comes from a SerialStrategy chosen once, by class name, in the constructor.
 */
package com.jalrovik.flo.config;

import android.content.Context;
import android.os.Build;

import com.jalrovik.api.rest.sdk.data.Attachment;
import com.jalrovik.flo.config.serial.SerialGeneratorFactory;
import com.jalrovik.flo.config.serial.SerialStrategy;
import com.jalrovik.log.Logger2;
import com.jalrovik.log.LoggerManager;

public class FloConfigImpl extends SharedAppConfig {

  private static final Logger2 logger = LoggerManager.getLogger("FloConfigImpl");

  /**
   * Chosen once in the constructor and never replaced; getSerialNumber asks it on every call, so
   * the serial follows whatever the strategy reads at that moment.
   */
  private final SerialStrategy serialGenerator;

  /**
   * className names a SerialStrategy class to load; null, empty, unknown or non-instantiable names
   * give the default SerialGenerator instead of failing construction.
   */
  public FloConfigImpl(Context context, String className) {
    super(context);
    serialGenerator = SerialGeneratorFactory.getSerialGeneretor(className);
  }

  @Override
  public void setAudioDiagReverb(boolean value) {
    putBoolPref(prefs, "audioDiagReverb", value);
  }

  @Override
  public void setAudioDiagClockDrift(boolean value) {
    putBoolPref(prefs, "audioDiagClockDrift", value);
  }

  @Override
  public void setAudioCalibrationSync(boolean val) {
    putBoolPref(prefs, "audioCalibrationSync", val);
  }

  @Override
  public int getDefaultLevel() {
    // Fixed in code; no preference or setter changes it.
    return 7;
  }

  @Override
  public String getCustomerExperienceNemo() {
    return getStringPref(prefs, "customerExperienceNemo", "");
  }

  @Override
  public boolean isDistributor() {
    return getBoolPref(prefs, "distributor", false);
  }

  @Override
  public String getConferenceNumber() {
    return getStringPref(prefs, "conferenceNumber", "");
  }

  @Override
  public String getServerAddress() {
    // Until a value is stored, this and getServerHost fall back to the same host name.
    return getStringPref(prefs, "serverAddress", "conference.example");
  }

  @Override
  public String getEnterpriseName() {
    return getStringPref(prefs, "enterpriseName", "");
  }

  @Override
  public String getServerHost() {
    return getStringPref(prefs, "serverHost", "conference.example");
  }

  @Override
  public int getServerHttpsPort() {
    // The defaults are the standard ports, 443 for HTTPS here and 80 for HTTP below, until other
    // values are stored.
    return getIntPref(prefs, "serverHttpsPort", 443);
  }

  @Override
  public int getServerHttpPort() {
    return getIntPref(prefs, "serverHttpPort", 80);
  }

  @Override
  public boolean getOpenCloseAGC() {
    return getBoolPref(prefs, "openCloseAGC", true);
  }

  @Override
  public boolean isLegacyAudioPathEnabled() {
    return false;
  }

  @Override
  public boolean getAudioDiagReverb() {
    return getBoolPref(prefs, "audioDiagReverb", false);
  }

  @Override
  public boolean getAudioDiagClockDrift() {
    return getBoolPref(prefs, "audioDiagClockDrift", false);
  }

  @Override
  public boolean getAudioCalibrationSync() {
    return getBoolPref(prefs, "audioCalibrationSync", false);
  }

  @Override
  public int getSpkSampleRate() {
    // 0 means no speaker rate has been stored yet; getAudioSampleRate below is separate and fixed
    // at 48000.
    return getIntPref(prefs, "spkSampleRate", 0);
  }

  @Override
  public int getAudioSampleRate() {
    return 48000;
  }

  @Override
  public boolean isLowLatencyMode() {
    return super.isLowLatencyMode();
  }

  @Override
  public String getDeviceSn() {
    return getStringPref(prefs, "deviceSn", "");
  }

  @Override
  public String getUIDisplayCustomization() {
    return getStringPref(prefs, "UIDisplayCustomization", "");
  }

  @Override
  public String getEnterpriseLogoPath() {
    return getStringPref(prefs, "EnterpriseLogoPath", "");
  }

  @Override
  public int getDeviceTypeCode() {
    // Code 8 goes with the name "TVBOX" below; both are constants, so every instance reports the
    // same device type.
    return 8;
  }

  @Override
  public String getDeviceTypeName() {
    return "TVBOX";
  }

  @Override
  public boolean getEnableCallRecovery() {
    return getBoolPref(prefs, "enableCallRecovery", false);
  }

  @Override
  public boolean getShowCallRecovery() {
    return getBoolPref(prefs, "showCallRecovery", false);
  }

  @Override
  public int getCallParticipantDisplayName() {
    return getIntPref(prefs, "callParticipantDisplayName", 0);
  }

  @Override
  public void setPrivateServerCloudPort(int privateServerCloudPort) {
    // Zero and negative ports are dropped without storing, so the last positive value stays. For
    // example, setting 8443 and then 0 leaves getPrivateServerCloudPort at 8443, and with nothing
    // stored it returns 443.
    if (privateServerCloudPort > 0) {
      putIntPref(localPrefs, "privateServerCloudPort", privateServerCloudPort);
    }
  }

  @Override
  public void setSpkSampleRate(int spkSampleRate) {
    putIntPref(prefs, "spkSampleRate", spkSampleRate);
  }

  @Override
  public void setNoDisturbSchedule(String jsonText) {
    putStringPref(prefs, "noDisturbSchedule", jsonText);
  }

  @Override
  public void setLoginToken(String token) {
    putStringPref(prefs, "loginToken", token);
  }

  @Override
  public void setUserAvatar(String path) {
    putStringPref(prefs, "userAvatar", path);
  }

  @Override
  public boolean isAutoStartEnabled() {
    return false;
  }

  @Override
  public void setUserName(String userName) {
    putStringPref(prefs, "userName", userName);
  }

  @Override
  public void setUserEmail(String email) {
    putStringPref(prefs, "userEmail", email);
  }

  @Override
  public boolean getEnableFaceDetect() {
    return getBoolPref(prefs, "enableFaceDetect", false);
  }

  @Override
  public void setSecurityKey(String key) {
    // Stored under the key "security"; no getter in this class reads it back.
    putStringPref(prefs, "security", key);
  }

  @Override
  public String getMatrixApplicationServer() {
    return getStringPref(prefs, "matrixApplicationServer", "");
  }

  @Override
  public String getMaxResolutionPvtxCapture() {
    // Resolution is a width_height string. setCameraResolution writes this same key, and
    // setPeopleCaptureFrameRate writes the frame-rate key read below, which defaults to 30.
    return getStringPref(prefs, "maxResolutionPvtxCapture", "1920_1080");
  }

  @Override
  public int getMaxFrameRatePvtxCapture() {
    return getIntPref(prefs, "maxFrameRatePvtxCapture", 30);
  }

  @Override
  public boolean getEnableMultiView() {
    return getBoolPref(prefs, "enableMultiView", false);
  }

  @Override
  public void setLoggedIn(boolean flag) {
    putBoolPref(prefs, "isLogin", flag);
  }

  @Override
  public void setDeviceIdFlag(boolean flag) {
    putBoolPref(prefs, "deviceIdFlag", flag);
  }

  // The getters below read the keys their setters above write.

  @Override
  public int getPrivateServerCloudPort() {
    // Reads localPrefs, the store setPrivateServerCloudPort writes to; reading prefs instead would
    // never see the stored port.
    return getIntPref(localPrefs, "privateServerCloudPort", 443);
  }

  @Override
  public String getNoDisturbSchedule() {
    return getStringPref(prefs, "noDisturbSchedule", "");
  }

  @Override
  public String getLoginToken() {
    return getStringPref(prefs, "loginToken", "");
  }

  @Override
  public String getUserAvatar() {
    return getStringPref(prefs, "userAvatar", "");
  }

  @Override
  public String getUserName() {
    return getStringPref(prefs, "userName", "");
  }

  @Override
  public String getUserEmail() {
    return getStringPref(prefs, "userEmail", "");
  }

  @Override
  public boolean isDeviceIdFlagSet() {
    return getBoolPref(prefs, "deviceIdFlag", false);
  }

  @Override
  public void setEnterpriseName(String name) {
    putStringPref(prefs, "enterpriseName", name);
  }

  /**
   * A null path removes the stored logo path, so getEnterpriseLogoPath returns "" again.
   */
  @Override
  public void setEnterpriseLogo(String path) {
    putStringPref(prefs, "EnterpriseLogoPath", path);
  }

  @Override
  public void setUIDisplayCustomization(String json) {
    putStringPref(prefs, "UIDisplayCustomization", json);
  }

  @Override
  public void setCustomerExperienceNemo(String number) {
    putStringPref(prefs, "customerExperienceNemo", number);
  }

  @Override
  public void setCameraResolution(String resolution) {
    putStringPref(prefs, "maxResolutionPvtxCapture", resolution);
  }

  @Override
  public void setPeopleCaptureFrameRate(int frameRate) {
    putIntPref(prefs, "maxFrameRatePvtxCapture", frameRate);
  }

  /**
   * Stores the access and log servers, and the matrix application server the call module passes
   * to the SDK.
   */
  @Override
  public void setServerConfig(Attachment serverConfig) {
    // Servers are stored first through the inherited setServers, and then the matrix server is
    // read off the same Attachment. A null serverConfig therefore throws NullPointerException at
    // the latest when that read happens.
    setServers(serverConfig);
    putStringPref(prefs, "matrixApplicationServer", serverConfig.matrixApplicationServer());
  }

  /**
   * Built by the serial strategy chosen in the constructor; the stored device SN is passed along.
   */
  @Override
  public String getSerialNumber() {
    // Nothing is cached: each call runs the strategy with the context and the stored device SN.
    // With the default SerialGenerator, manufacturer "Acme", model "X1" and serial property "A1B2"
    // give "Acme_X1_A1B2".
    return serialGenerator.getSerial(context, getDeviceSn());
  }

  @Override
  public String getDeviceSerialNumber() {
    return getSerialNumber();
  }

  @Override
  public String getDeviceModel() {
    return Build.MODEL;
  }

  @Override
  public boolean isHardTerminal() {
    // A TV box is a hardware terminal, see getDeviceTypeName.
    return true;
  }

  /**
   * 10 * 1024 * 1024 = 10,485,760. With the 5 files from getLogFileCount, that is 52,428,800 bytes
   * across all files.
   */
  @Override
  public int getLogFileSize() {
    // Bytes per SDK log file.
    return 10 * 1024 * 1024;
  }

  @Override
  public int getLogFileCount() {
    return 5;
  }
}
