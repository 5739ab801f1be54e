package com.jalrovik.flo.config.serial;

import android.content.Context;

/**
 * 生成设备序列号
 */
public interface SerialStrategy {
  /**
   * System property read first when building the serial.
   */
  String ANDROID_SERIAL_PROP = "ro.serialno";

  /**
   * Returns the serial number for this device; sn is the one the server gave, if any.
   */
  String getSerial(Context context, String sn);

}
