/*
 * Assigns the event bus the activity uses for upgrade messages and its subscription.
 */
package com.jalrovik.flo.usb.widget;

public final class UsbUpgradeActivityInjector {
  
  
  public static void injectEventBus(UsbUpgradeActivity instance, com.valvirex.message.EventBus presenter) {
      instance.presenter = presenter;
  }
}
