/*
 * Supplies identity for one device family with a fixed lowercase brand and the model from
 * ro.product.ota.model, read once in the constructor.
 */
package com.jalrovik.flo.device;

import android.text.TextUtils;

import com.jalrovik.check.MacFormatter;
import com.jalrovik.flo.utils.MacAddressUtil;
import com.jalrovik.util.SystemProps;

public class NecDeviceInfo implements DeviceInfo {

  private final String brand;
  private final String model;
  private final String serialNumber;

  public NecDeviceInfo() {
    this.brand = "nec";
    this.model = SystemProps.getProperty("ro.product.ota.model");
    String serialNumber1 = MacFormatter.format(MacAddressUtil.getEthMacAddress(), true);
    // When the formatted getEthMacAddress result is null or empty, the getWlanMacAddress result is
    // used, and if that is empty too, getSerialNumber reports "unknown".
    if (TextUtils.isEmpty(serialNumber1)) {
      serialNumber1 = MacFormatter.format(MacAddressUtil.getWlanMacAddress(), true);
    }
    this.serialNumber = serialNumber1;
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
