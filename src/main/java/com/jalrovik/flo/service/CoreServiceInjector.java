/*
 * Holds static setters that copy each dependency into the matching package-private field of a
 * CoreService, which is why both classes share a package. Setter, parameter and field names do not
 * always agree: setProcessor fills uiModule with a ContactsManager, setNetworkManager fills
 * cameraModule, and setDisplayModule fills displayModule with an OpenApiReceiver.
 */
package com.jalrovik.flo.service;

public final class CoreServiceInjector {
  
  
  /**
   * CoreService broadcasts through this context, not through itself, so it must be set before
   * sendInitQrCode runs.
   */
  public static void setContext(CoreService instance, android.content.Context context) {
      instance.context = context;
  }
  
  public static void setEventBus(CoreService instance, com.valvirex.message.EventBus callClient) {
      instance.callClient = callClient;
  }
  
  public static void setConfig(CoreService instance, com.jalrovik.flo.config.AppConfig config) {
      instance.config = config;
  }
  
  public static void setFeedbackModule(CoreService instance, com.jalrovik.flo.feedback.FeedbackModule deviceManager) {
      instance.deviceManager = deviceManager;
  }
  
  /**
   * audioModule is not among the started modules; only onDestroy uses it, to release it.
   */
  public static void setBusinessManager(CoreService instance, com.jalrovik.flo.module.business.BusinessManager audioModule) {
      instance.audioModule = audioModule;
  }
  
  public static void setNetworkModule(CoreService instance, com.jalrovik.flo.module.UsbUpgradeModule networkModule) {
      instance.networkModule = networkModule;
  }
  
  public static void setScreenModule(CoreService instance, com.jalrovik.flo.module.WifiApModule screenModule) {
      instance.screenModule = screenModule;
  }
  
  /**
   * initModules configures mainModule before any module starts, so this setter must have run by
   * then.
   */
  public static void setMainModule(CoreService instance, com.jalrovik.flo.module.CallModule mainModule) {
      instance.mainModule = mainModule;
  }
  
  public static void setProcessor(CoreService instance, com.jalrovik.flo.module.ContactsManager uiModule) {
      instance.uiModule = uiModule;
  }
  
  public static void setPushModule(CoreService instance, com.jalrovik.flo.module.push.PushModule pushModule) {
      instance.pushClient = pushModule;
  }
  
  public static void setPowerModule(CoreService instance, com.jalrovik.flo.module.DeviceReportManager powerModule) {
      instance.powerModule = powerModule;
  }
  
  public static void setNetworkManager(CoreService instance, com.jalrovik.flo.module.NetworkManager cameraModule) {
      instance.cameraModule = cameraModule;
  }
  
  public static void setDisplayModule(CoreService instance, com.jalrovik.flo.module.OpenApiReceiver displayModule) {
      instance.displayModule = displayModule;
  }
  
  public static void setStatusModule(CoreService instance, com.jalrovik.flo.module.UsbCameraManager statusModule) {
      instance.statusModule = statusModule;
  }
}
