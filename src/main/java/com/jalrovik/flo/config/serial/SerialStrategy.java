package com.jalrovik.flo.config.serial;

/**
 * 生成设备序列号
 */
public interface SerialStrategy {
  /**
   * System property read first when building the serial.
   */
  String ANDROID_SERIAL_PROP = "ro.serialno";

}
