/*
 * Builds the application's shared objects and hands them out for dependency injection. The
 * constructor creates each object once: an event bus that does its work on one high-priority
 * thread, a Gson instance, an app configuration tuned to the device model, a camera holder chosen
 * from that configuration, a board connection, a contacts manager and a device-info object picked
 * by brand. Order matters because later objects receive earlier ones, for example the config and
 * bus feed the contacts manager. The getters return those same instances, while the two create
 * methods build a new object on every call.
 */
package com.jalrovik.flo.module;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.valvirex.message.EventBus;
import com.valvirex.module.call.board.BoardCallback;
import com.valvirex.module.call.camera.CameraControl;
import com.valvirex.module.call.camera.CameraHolder;
import com.valvirex.module.call.camera.EmptyCameraHolder;
import com.valvirex.module.call.camera.OmapCameraHolder;
import com.valvirex.module.call.layout.LayoutManager;
import com.valvirex.module.call.layout.LayoutSource;
import com.valvirex.module.call.video.layout.LayoutConstants;
import com.tencent.bugly.crashreport.CrashReport;
import com.jalrovik.api.rest.sdk.data.AdapterFactoryProvider;
import com.jalrovik.flo.config.AppConfig;
import com.jalrovik.flo.config.FloConfigImpl;
import com.jalrovik.flo.device.DeviceInfo;
import com.jalrovik.flo.device.GenericDeviceInfo;
import com.jalrovik.flo.device.HisenseDeviceInfo;
import com.jalrovik.flo.device.MaxhubDeviceInfo;
import com.jalrovik.flo.device.NecDeviceInfo;
import com.jalrovik.flo.feedback.LogEvent;
import com.jalrovik.flo.utils.NetworkState;
import com.jalrovik.flo.module.board.BoardConnection;
import com.jalrovik.flo.module.board.WebSocketWrapper;
import com.jalrovik.flo.service.CoreServiceObserver;
import com.jalrovik.flo.service.CoreServiceObserverImpl;
import com.jalrovik.log.Logger2;
import com.jalrovik.log.LoggerManager;
import com.jalrovik.util.SystemProps;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import rx.Observable;
import rx.schedulers.Schedulers;

import vulture.module.audio.AudioModule;
import vulture.module.audio.OpenSlPlay;

public class AppModule {
  private static final Logger2 log = LoggerManager.getLogger("AppModule");
  private final Context context;
  private final Observable<LogEvent> events;
  private final CoreServiceObserver service;
  private final EventBus bus;
  private final Gson gson;
  private final AppConfig config;
  private final CameraControl callModule;
  private final BoardConnection boardModule;
  private final ContactsManager processor;
  private final DeviceInfo platform;

  public AppModule(Context context, Observable<LogEvent> events) {
    this.context = context;
    this.events = events;
    // A single-thread executor runs all bus work on one thread, and newDispatcherThread names that
    // thread and sets its priority.
    ExecutorService executor = Executors.newSingleThreadExecutor(this::newDispatcherThread);
    EventBus.EventBusBuilder builder = new EventBus.EventBusBuilder();
    builder.setCheckOrder(false)
           .setLogEvents(false)
           .setScheduler(Schedulers.from(executor))
           .addInterest(2005)
           .addInterest(2007)
           .setLogger(AppModule::logRxbus);
    // Submitting a task makes the executor create its dispatcher thread now, before the bus is
    // built, and the task logs that start.
    executor.submit(AppModule::logDispatcherStart);

    service = new CoreServiceObserverImpl(context);
    bus = builder.build();

    // Every consumer that gets this Gson shares the type adapters from the REST SDK's adapter
    // factory.
    gson = new GsonBuilder().registerTypeAdapterFactory(AdapterFactoryProvider.create()).create();
    config = new FloConfigImpl(this.context, "com.jalrovik.flo.config.serial.EappSerialGenerator");
    config.setHardwareEncode(true);
    // Pro models get 1080p encoding and a 1920_1080 camera resolution, and all others get
    // 1280_720; for example, serial property ME20 gives 1920_1080, while an empty serial gives
    // 1280_720.
    config.setSupport1080pEncode(isHighResolution());
    config.setCameraResolution(isHighResolution() ? "1920_1080" : "1280_720");
    config.setPeopleCaptureFrameRate(30);
    config.setCaptureMultiResolution(isSupportedModel());
    config.setOpusEnabled(true);
    config.setNativeUserLogging(false);
    // When enabled by default, hardware encode selects the shared OmapCameraHolder singleton and
    // software encode selects a new CameraHolder; otherwise an EmptyCameraHolder keeps callModule
    // non-null for CallModuleFactory's check.
    if (config.isEnabledByDefault()) {
      if (config.isHardwareEncode()) {
        this.callModule = OmapCameraHolder.getInstance();
        // The singleton holder has 1080p switched off and takes its default fps from the config's
        // getMaxFrameRatePvtxCapture value.
        OmapCameraHolder.getInstance().setSupport1080p(false);
        OmapCameraHolder.getInstance().setDefaultFps(config.getMaxFrameRatePvtxCapture());
      } else {
        this.callModule = new CameraHolder();
      }
    } else {
        log.debug("CallModuleProcessor: not support onCamera.");
        this.callModule =  new EmptyCameraHolder();
    }
    this.boardModule = new BoardConnection(config, new WebSocketWrapper());
    // Crash reports are tagged with the device serial number under the key sn.
    CrashReport.putUserData(this.context, "sn", config.getSerialNumber());
    processor = new ContactsManager(context, config, bus);
    platform = createPlatform(context);
  }

  /**
   * The first brand string that matches case-insensitively chooses the DeviceInfo, so an
   * upper-case brand still matches; a null, empty or unknown brand falls back to
   * GenericDeviceInfo.
   */
  private static DeviceInfo createPlatform(Context context) {
    if ("maxhub".equalsIgnoreCase(NetworkState.getDeviceBrand())) {
      return new MaxhubDeviceInfo();
    } else if ("nec".equalsIgnoreCase(NetworkState.getDeviceBrand())) {
      return new NecDeviceInfo();
    } else if ("hisense".equalsIgnoreCase(NetworkState.getDeviceBrand())) {
      return new HisenseDeviceInfo(context);
    }
    return new GenericDeviceInfo();
  }

  private Thread newDispatcherThread(Runnable r) {
    Thread thread = new Thread(r, "Rxbus Dispatcher");
    // Priority 10 equals Thread.MAX_PRIORITY, which favours bus dispatch over ordinary threads.
    thread.setPriority(10);
    return thread;
  }

  private static void logRxbus(String message) {
    log.debug("Rxbus:" + message);
  }

  /**
   * isLegacyDevice returns false, so this result matches isProModel.
   */
  private boolean isHighResolution() {
    return isProModel() && !isLegacyDevice();
  }

  private boolean isSupportedModel() {
    return isProModel();
  }

  private boolean isProModel() {
    // A missing ro.product.serials property reads as an empty string, which matches none of the
    // three model names.
    String serial = SystemProps.getPropertyOrDefault("ro.product.serials", "");
    return "ME40".equals(serial) || "NP40".equals(serial) || "ME20".equals(serial);
  }

  private boolean isLegacyDevice() {
    return false;
  }

  private static void logDispatcherStart() {
    log.debug("Dispatcher thread starts.");
  }

  public Context getContext() {
    return context;
  }

  /**
   * Unlike the getters, this builds a new LayoutManager on each call from the arguments passed in,
   * not from this module's fields.
   */
  public LayoutSource createCallSession(AppConfig config, LayoutConstants constants,
      EventBus bus, Gson gson) {
    return new LayoutManager(config, constants, bus, gson);
  }

  /**
   * Each call creates a new AudioModule with a fresh OpenSlPlay player.
   */
  public AudioModule createAudioHandler(Context context, AppConfig config, EventBus bus) {
    return new AudioModule(context, config, new OpenSlPlay(), bus);
  }

  public EventBus getBus() {
    return bus;
  }

  public Gson getGson() {
    return gson;
  }

  public AppConfig getConfig() {
    return config;
  }

  public CameraControl getCallModule() {
    return callModule;
  }

  public BoardCallback getBoardModule() {
    return boardModule;
  }

  public CoreServiceObserver getService() {
    return service;
  }

  public Observable<LogEvent> getEvents() {
    return events;
  }

  public ContactsManager getProcessor() {
    return processor;
  }

  public DeviceInfo getPlatform() {
    return platform;
  }
}
