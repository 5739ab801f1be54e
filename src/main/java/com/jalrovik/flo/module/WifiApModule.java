/*
 * Reports the Wi-Fi hotspot state on the event bus. start() registers a broadcast receiver for
 * hotspot state changes and then posts the current state, read through reflection, as message 8000
 * for enabled or 8001 for disabled. Later changes reach ApStateReceiver, which posts the same two
 * messages as sticky events. stop() unregisters the receiver, and Android throws
 * IllegalArgumentException if it was never registered, so stop must follow start.
 */
package com.jalrovik.flo.module;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.WifiManager;

import com.valvirex.message.EventBus;
import com.valvirex.message.Message2;
import com.jalrovik.log.Logger2;
import com.jalrovik.log.LoggerManager;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * monitor wifi hotspot module
 */
public class WifiApModule implements ModuleLifecycle {
  private static final Logger2 log = LoggerManager.getLogger("WifiApManager");

  private WifiManager wifiManager;
  private ApStateReceiver apStateReceiver;
  private Context context;
  private EventBus bus;

  public WifiApModule(Context context, EventBus bus) {
    this.context = context;
    this.bus = bus;
    this.wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
    this.apStateReceiver = new ApStateReceiver(bus);
  }

  /**
   * Any reflection failure yields 11, so callers see the hotspot as disabled when its state cannot
   * be read; the initial 0 is never returned.
   */
  public int getApState() {
    int state = 0;
    try {
      // getWifiApState is hidden, so it is reached through reflection
      Method method = WifiManager.class.getDeclaredMethod("getWifiApState");
      method.setAccessible(true);
      state = (int) method.invoke(wifiManager);
    } catch (NoSuchMethodException | IllegalAccessException | InvocationTargetException e) {
      e.printStackTrace();
      // WIFI_AP_STATE_DISABLED
      state = 11;
    }

    return state;
  }

  @Override public void start() {
    // Registering before reading the state lets the receiver catch any change that happens after
    // the read; states other than enabled and disabled post nothing here.
    context.registerReceiver(apStateReceiver,
        new IntentFilter("android.net.wifi.WIFI_AP_STATE_CHANGED"));
    int state = getApState();
    switch (state) {
      case 13: // WIFI_AP_STATE_ENABLED
        // The initial report uses post, unlike the receiver, which uses postSticky.
        bus.post(Message2.obtain(8000));
        break;
      case 11: // WIFI_AP_STATE_DISABLED
        bus.post(Message2.obtain(8001));
        break;
    }
  }

  @Override public void stop() {
    context.unregisterReceiver(apStateReceiver);
  }

  /**
   * Static nested class that holds only the bus, so it keeps no reference to the enclosing module.
   */
  static class ApStateReceiver extends BroadcastReceiver {
    private EventBus bus;

    public ApStateReceiver(EventBus bus) {
      this.bus = bus;
    }

    @Override public void onReceive(Context context, Intent intent) {
      String action = intent.getAction();
      log.debug("onReceive " + action);
      if ("android.net.wifi.WIFI_AP_STATE_CHANGED".equals(action)) {
        // defaults to WIFI_AP_STATE_FAILED
        int state = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, 14);
        // Only enabled and disabled are forwarded, and the default 14 and any other state post
        // nothing; for example, an intent with state 13 posts sticky message 8000.
        switch (state) {
          case 13: // WIFI_AP_STATE_ENABLED
            bus.postSticky(Message2.obtain(8000));
            break;
          case 11: // WIFI_AP_STATE_DISABLED
            bus.postSticky(Message2.obtain(8001));
            break;
        }
      }
    }
  }
}
