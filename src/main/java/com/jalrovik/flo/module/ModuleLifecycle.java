/*
 * Start and stop contract that UsbUpgradeModule and WifiApModule implement.
 */
package com.jalrovik.flo.module;

/**
 * lifecycle methods
 */
public interface ModuleLifecycle {
  void start();

  void stop();
}
