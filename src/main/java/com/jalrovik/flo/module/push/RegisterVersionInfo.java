/*
 * Data holder for a device's registration details: software and hardware versions, position,
 * language and locale, last disconnect and shutdown, network type, name, signal level and MAC
 * address, plus hidden-AP, privacy, battery and use-mode flags. Every getter and setter passes
 * values straight through with no checks, so any value, null included, is stored as given. @Keep
 * stops shrinking tools from removing or renaming the class. This matters when its fields are read
 * or written by name, as reflective serialisers do. toString lists every field for logging.
 */
package com.jalrovik.flo.module.push;

import android.support.annotation.Keep;

@Keep
public class RegisterVersionInfo {

  private String address;
  /**
   * version starts as "1.0" until setVersion replaces it; the other strings stay null until set.
   */
  private String version = "1.0";
  /**
   * Numeric and boolean fields default to zero or false when unset, so a floor of 0 looks the same
   * as a floor never set.
   */
  private long floor;
  private String osVersion;
  private String hwVersion;//硬件版本
  /**
   * longitude and latitude are not range-checked, and location is a separate free string that
   * nothing keeps in step with them.
   */
  private double longitude;
  private double latitude;
  private String location;
  private String language;
  /**
   * The disconnect code and message are set independently, so nothing keeps them consistent with
   * each other.
   */
  private int lastDisconnectCode;
  private String lastDisconnectMessage;
  private String lastShutDownReason;
  private String networkType;
  private String networkName;
  private int networkLevel;//网络信号强度
  private String macAddress;
  private boolean hiddenAP;//是否是隐藏AP(wifi)

  /**
   * The accessors are named isPrivacyMode and setPrivacyMode, so bean-based tools see privacyMode
   * while field-based serialisation uses isprivacy.
   */
  private boolean isprivacy;
  /**
   * The getter is hasBattery() rather than isHasBattery or getHasBattery, so tools that look only
   * for get/is bean accessors will not find this property.
   */
  private boolean hasBattery;
  /**
   * Starts at 0, the same value an int field gets by default.
   */
  private int useMode = 0;
  private String locale;
  private String sysType;

  public String getAddress() {
    return address;
  }

  public long getFloor() {
    return floor;
  }

  public String getHwVersion() {
    return hwVersion;
  }

  public String getLanguage() {
    return language;
  }

  public int getLastDisconnectCode() {
    return lastDisconnectCode;
  }

  public String getLastDisconnectMessage() {
    return lastDisconnectMessage;
  }

  public String getLastShutDownReason() {
    return lastShutDownReason;
  }

  public double getLatitude() {
    return latitude;
  }

  public String getLocale() {
    return locale;
  }

  public String getLocation() {
    return location;
  }

  public double getLongitude() {
    return longitude;
  }

  public String getMacAddress() {
    return macAddress;
  }

  public int getNetworkLevel() {
    return networkLevel;
  }

  public String getNetworkName() {
    return networkName;
  }

  public String getNetworkType() {
    return networkType;
  }

  public String getOsVersion() {
    return osVersion;
  }

  public String getSysType() {
    return sysType;
  }

  public int getUseMode() {
    return useMode;
  }

  public String getVersion() {
    return version;
  }

  public boolean hasBattery() {
    return hasBattery;
  }

  public boolean isHiddenAP() {
    return hiddenAP;
  }

  public boolean isPrivacyMode() {
    return isprivacy;
  }

  public void setAddress(String address) {
    this.address = address;
  }

  public void setFloor(long floor) {
    this.floor = floor;
  }

  public void setHasBattery(boolean hasBattery) {
    this.hasBattery = hasBattery;
  }

  public void setHiddenAP(boolean hiddenAP) {
    this.hiddenAP = hiddenAP;
  }

  public void setHwVersion(String hwVersion) {
    this.hwVersion = hwVersion;
  }

  public void setLanguage(String language) {
    this.language = language;
  }

  public void setLastDisconnectCode(int lastDisconnectCode) {
    this.lastDisconnectCode = lastDisconnectCode;
  }

  public void setLastDisconnectMessage(String lastDisconnectMessage) {
    this.lastDisconnectMessage = lastDisconnectMessage;
  }

  public void setLastShutDownReason(String lastShutDownReason) {
    this.lastShutDownReason = lastShutDownReason;
  }

  public void setLatitude(double latitude) {
    this.latitude = latitude;
  }

  public void setLocale(String locale) {
    this.locale = locale;
  }

  public void setLocation(String location) {
    this.location = location;
  }

  public void setLongitude(double longitude) {
    this.longitude = longitude;
  }

  public void setMacAddress(String macAddress) {
    this.macAddress = macAddress;
  }

  public void setNetworkLevel(int networkLevel) {
    this.networkLevel = networkLevel;
  }

  public void setNetworkName(String networkName) {
    this.networkName = networkName;
  }

  public void setNetworkType(String networkType) {
    this.networkType = networkType;
  }

  public void setOsVersion(String osVersion) {
    this.osVersion = osVersion;
  }

  public void setPrivacyMode(boolean isprivacy) {
    this.isprivacy = isprivacy;
  }

  public void setSysType(String sysType) {
    this.sysType = sysType;
  }

  public void setUseMode(int useMode) {
    this.useMode = useMode;
  }

  public void setVersion(String version) {
    this.version = version;
  }

  /**
   * String fields are quoted and numbers and booleans are not; a null string prints inside the
   * quotes, e.g. address='null'.
   */
  @Override public String toString() {
    return "RegisterVersionInfo{" +
        "address='" + address + '\'' +
        ", version='" + version + '\'' +
        ", floor=" + floor +
        ", osVersion='" + osVersion + '\'' +
        ", hwVersion='" + hwVersion + '\'' +
        ", longitude=" + longitude +
        ", latitude=" + latitude +
        ", location='" + location + '\'' +
        ", language='" + language + '\'' +
        ", lastDisconnectCode=" + lastDisconnectCode +
        ", lastDisconnectMessage='" + lastDisconnectMessage + '\'' +
        ", lastShutDownReason='" + lastShutDownReason + '\'' +
        ", networkType='" + networkType + '\'' +
        ", networkName='" + networkName + '\'' +
        ", networkLevel=" + networkLevel +
        ", macAddress='" + macAddress + '\'' +
        ", hiddenAP=" + hiddenAP +
        ", isprivacy=" + isprivacy +
        ", hasBattery=" + hasBattery +
        ", useMode=" + useMode +
        ", locale='" + locale + '\'' +
        ", sysType='" + sysType + '\'' +
        '}';
  }
}
