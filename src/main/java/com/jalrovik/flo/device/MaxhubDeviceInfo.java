package com.jalrovik.flo.device;

import android.text.TextUtils;

import com.jalrovik.util.SystemProps;

/**
 * Supplies identity for one device family: a fixed lowercase brand, the model from
 * ro.product.model and the serial from persist.sys.boardsn.value, all read once, with "unknown"
 * replacing a null or empty model or serial.
 */
public class MaxhubDeviceInfo implements DeviceInfo {

  private final String brand;
  private final String model;
  private final String serialNumber;

  public MaxhubDeviceInfo() {
    this.brand = "maxhub";
    this.model = SystemProps.getProperty("ro.product.model");
    this.serialNumber = SystemProps.getProperty("persist.sys.boardsn.value");
  }

  @Override
  public String getBrand() {
    return brand;
  }

  @Override
  public String getModel() {
    return TextUtils.isEmpty(model)? "unknown" : model;
  }

  @Override
  public String getSerialNumber() {
    return TextUtils.isEmpty(serialNumber)? "unknown": serialNumber;
  }
}
