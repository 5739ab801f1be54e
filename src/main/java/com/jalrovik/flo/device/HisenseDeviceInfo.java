/*
 * Supplies identity for one device family: getBrand returns a fixed lowercase string held in the
 * field named model, and getModel returns a vendor model property held in the field named brand,
 * or "unknown". The serial number is the telephony device ID, read once in the constructor.
 */
package com.jalrovik.flo.device;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import androidx.core.content.ContextCompat;

import com.jalrovik.util.SystemProps;

/**
 * 海信 - 海信特殊
 */


public class HisenseDeviceInfo implements DeviceInfo {


  private final  String model;
  private final String brand;
  private final String serialNumber;

  public HisenseDeviceInfo(Context context){
    this.model = "hisense";
    this.brand = SystemProps.getProperty("ro.product.hisense.model");
    // On API 23 and later without READ_PHONE_STATE granted, the serial stays empty, so
    // getSerialNumber reports "unknown"; this check does not request the permission.
    if (Build.VERSION.SDK_INT >= 23 && ContextCompat.checkSelfPermission(context,
        "android.permission.READ_PHONE_STATE") != PackageManager.PERMISSION_GRANTED) {
      this.serialNumber="";
    }else {
      TelephonyManager telephonyManager = (TelephonyManager) context
          .getSystemService(Context.TELEPHONY_SERVICE);
      this.serialNumber=telephonyManager.getDeviceId();
    }
  }


  @Override
  public String getBrand() {
      return model;
  }

  @Override
  public String getModel() {
    return TextUtils.isEmpty(brand)? "unknown" : brand;
  }

  @Override
  public String getSerialNumber() {
    return TextUtils.isEmpty(serialNumber)? "unknown": serialNumber;
  }
}
