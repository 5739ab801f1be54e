/*
 * Builds a device serial from the manufacturer, the model and a hardware serial joined by
 * underscores. The hardware serial comes from the ro.serialno property, with a board serial
 * property as fallback when that one is empty. Only build fields and these properties shape the
 * result.
 */
package com.jalrovik.flo.config.serial;

import android.content.Context;
import android.os.Build;
import android.support.annotation.Keep;
import android.text.TextUtils;

import com.jalrovik.util.SystemProps;
import com.jalrovik.log.Logger2;
import com.jalrovik.log.LoggerManager;

import java.util.Locale;

/**
 * 生成设备序列号
 */
@Keep
public class SerialGenerator implements SerialStrategy {

  private static final Logger2 logger = LoggerManager.getLogger("SerialGenerator");

  public String getSerial(Context context, String sn) {
    String serial = SystemProps.getProperty(ANDROID_SERIAL_PROP);
    // TextUtils.isEmpty treats null and an empty string alike, so either one triggers the fallback
    // property.
    if(TextUtils.isEmpty(serial)){
      serial = SystemProps.getProperty("persist.sys.boardsn.value");
    }
    return String.format(Locale.US, "%s_%s_%s", Build.MANUFACTURER,
        Build.MODEL, serial);
  }
}
