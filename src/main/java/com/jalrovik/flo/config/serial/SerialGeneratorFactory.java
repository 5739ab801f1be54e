/*
 * Turns a class name into a SerialStrategy by reflection. It returns a new SerialGenerator when
 * the name is null or empty, the class is not found, or it cannot be instantiated; only the last
 * case is logged.
 */
package com.jalrovik.flo.config.serial;

import android.support.annotation.Keep;
import android.text.TextUtils;

import com.jalrovik.log.Logger2;
import com.jalrovik.log.LoggerManager;

@Keep
public class SerialGeneratorFactory {

  private static final Logger2 logger = LoggerManager.getLogger("SerialGeneratorFactory");

  private SerialGeneratorFactory() {
  }

  public static SerialStrategy getSerialGeneretor(String className) {
    if (!TextUtils.isEmpty(className)) {
      try {
        Class clazz = Class.forName(className);
        // newInstance needs an accessible no-argument constructor. A class that does not implement
        // SerialStrategy fails this cast with ClassCastException, which neither catch handles.
        return (SerialStrategy) clazz.newInstance();
      } catch (ClassNotFoundException ignored) {
        // falls back to the default generator below
      } catch (InstantiationException | IllegalAccessException e) {
        logger.error(new StringBuilder().append("cannot newInstance").append(className).toString());
      }
    }
    return new SerialGenerator();
  }
}
