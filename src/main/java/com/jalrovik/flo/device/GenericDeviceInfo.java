/*
 * Builds device identity from system properties and MAC bytes: brand and model come from
 * ro.product.brand and ro.product.model, and the serial number is the formatted result of
 * MacAddressUtil.getEthMacAddress, else getWlanMacAddress, else the ro.serialno property. All
 * values are read once in the constructor, and each getter returns "unknown" for a null or empty
 * value.
 */
package com.jalrovik.flo.device;

import android.text.TextUtils;

import com.jalrovik.check.MacFormatter;
import com.jalrovik.flo.utils.MacAddressUtil;
import com.jalrovik.util.SystemProps;

public class GenericDeviceInfo implements DeviceInfo{

  private final String brand;
  private final String model;
  private final String serialNumber;

  public GenericDeviceInfo() {
    this.brand = SystemProps.getProperty("ro.product.brand");
    this.model = SystemProps.getProperty("ro.product.model");
    String sn = null;
    byte[] serialNumber = MacAddressUtil.getEthMacAddress();
    if (isEmpty(serialNumber)) {
      serialNumber = MacAddressUtil.getWlanMacAddress();
    }

    if (isEmpty(serialNumber)) {
      serialNumber = MacAddressUtil.getWlanMacAddress();
    }

    // without any MAC address the system serial number is used
    if (isEmpty(serialNumber)) {
      sn =  SystemProps.getProperty("ro.serialno");
    } else {
      sn = MacFormatter.format(serialNumber,true);
    }
    this.serialNumber = sn;
  }
  /**
   * Null and zero-length arrays both count as no MAC found.
   */
  private static boolean isEmpty(byte[] macBytes) {
    return macBytes == null || macBytes.length == 0;
  }

  @Override
  public String getBrand() {
    return TextUtils.isEmpty(brand)? "unknown" : brand;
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
