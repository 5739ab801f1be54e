/*
 * Runs a sticky background service that, on its own max-priority handler thread, injects its
 * dependencies, makes sure the profile picture folder exists, sets a media display property by
 * reflection, starts ten modules in a fixed order and broadcasts a QR code setup intent. onDestroy
 * reverses this on the calling thread: it quits the handler thread, stops the same modules in the
 * same order, releases the business manager and resets the property. Every injected field stays
 * null until initModules has run on the work thread.
 */
package com.jalrovik.flo.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.WindowManager;

import com.valvirex.json.JsonUtils;
import com.valvirex.message.EventBus;
import com.jalrovik.flo.R;
import com.jalrovik.flo.app.FloApplication;
import com.jalrovik.flo.config.AppConfig;
import com.jalrovik.flo.feedback.FeedbackModule;
import com.jalrovik.flo.module.CallModule;
import com.jalrovik.flo.module.ContactsManager;
import com.jalrovik.flo.module.DeviceReportManager;
import com.jalrovik.flo.module.ModuleLifecycle;
import com.jalrovik.flo.module.NetworkManager;
import com.jalrovik.flo.module.OpenApiReceiver;
import com.jalrovik.flo.module.UsbCameraManager;
import com.jalrovik.flo.module.UsbUpgradeModule;
import com.jalrovik.flo.module.WifiApModule;
import com.jalrovik.flo.module.business.BusinessManager;
import com.jalrovik.flo.module.push.PushModule;
import com.jalrovik.log.Logger2;
import com.jalrovik.log.LoggerManager;
import com.jalrovik.suspension.model.SmallWindowParams;
import com.jalrovik.util.SafeQuitHandler;

import rx.Observable;

import java.io.File;
import java.lang.reflect.Method;
import java.util.Arrays;

public class CoreService extends Service {

    private static final Logger2 LOG = LoggerManager.getLogger("CoreService");

    /**
     * These module fields are package-private so the injector in this package can assign them;
     * their names often differ from their types, so go by the type when tracing which module a
     * line starts or stops.
     */
    WifiApModule screenModule;
    UsbUpgradeModule networkModule;
    BusinessManager audioModule;
    PushModule pushClient;
    FeedbackModule deviceManager;
    ContactsManager uiModule;
    NetworkManager cameraModule;
    UsbCameraManager statusModule;
    DeviceReportManager powerModule;
    OpenApiReceiver displayModule;
    CallModule mainModule;

    EventBus callClient;
    AppConfig config;

    private SafeQuitHandler workThread;
    Context context;

    /**
     * SystemProperties is hidden from the public API, so set is reached through reflection; any
     * failure, such as a missing class or method or a rejected write wrapped in an invocation
     * exception, is swallowed and reported as false.
     */
    private boolean setSystemProperty(String key, String val) {
        Class c;
        try {
            c = this.getClassLoader().loadClass("android.os.SystemProperties");
            Method get = c.getMethod("set", String.class, String.class);
            get.invoke(null, key, val);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Builds a new Observable from the current field values on each call and emits them
     * synchronously in list order, so start and stop both visit mainModule first and uiModule
     * last; audioModule is not in the list and is released on its own in onDestroy.
     */
    private Observable<ModuleLifecycle> getModules() {
        return Observable.from(Arrays.asList(new ModuleLifecycle[]{
                mainModule,
                deviceManager,
                screenModule,
                networkModule,
                pushClient,
                cameraModule,
                statusModule,
                powerModule,
                displayModule,
                uiModule
        }));
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // initModules is posted rather than called, so injection and module start-up run off the
        // main thread and onCreate returns before any field is filled.
        workThread = SafeQuitHandler.create("ServiceThread", Thread.MAX_PRIORITY);
        workThread.post(this::initModules);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The system may recreate a sticky service with a null intent, which does no harm here
        // because the intent is never read.
        return START_STICKY;
    }

    public void initModules() {
        Thread thread = Thread.currentThread();
        LOG.debug("init: " + thread + " tid: " + thread.getId());
        ((FloApplication) getApplication()).getComponent().inject(this);
        File file = new File(AppConfig.PROFILE_PICTURE_DIR);
        if (!file.exists()) {
            if (!file.mkdirs()) {
                LOG.error("init: create folder failed: " + AppConfig.PROFILE_PICTURE_DIR);
            }
        }
        boolean set = enableOmxDisplayMode();
        LOG.debug("setOmxDisplayMode " + (set ? "success" : "failed"));
        mainModule.setHangCheckEnabled(false);
        mainModule.setRotation(R.drawable.ic_profile_client);
        // subscribe runs synchronously, so each module's start returns before the next one begins,
        // all on the work thread.
        getModules().subscribe(ModuleLifecycle::start);
        sendInitQrCode(config);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The thread is quit before the modules are stopped, so the stop calls below run on the
        // thread calling onDestroy, not on the work thread.
        workThread.quitThread();
        getModules().subscribe(ModuleLifecycle::stop);
        audioModule.release();
        boolean set = disableOmxDisplayMode();
        LOG.debug("resetOmxDisplayMode " + (set ? "success" : "failed"));
    }

    private boolean enableOmxDisplayMode() {
        return setSystemProperty("media.omx.display_mode", "0");
    }

    private boolean disableOmxDisplayMode() {
        return setSystemProperty("media.omx.display_mode", "1");
    }
    
    /**
     * Packs QR settings and two sets of window parameters into one broadcast; positions come from
     * the default display size and a text value from screen density. Example at 1920x1080 with
     * density 2: the small set gets 32/2+2=18, x 1720 and y 455; the large set gets 34/2+2=19, x
     * 1560 and y 670. Any exception is printed and swallowed, and then no broadcast is sent.
     */
    public void sendInitQrCode(AppConfig config) {
        try {
            LOG.debug("initQrCode mProcessor=" + this.config.isDimensionalBarcodeShown() + "," + config.getDeviceNumber());
            String[] visibleData = {"com.jalrovik.flo.activity.home.MainActivity"};
            Intent initIntent = new Intent("nemo.intent.action.INIT_QRCODE");
            Bundle bundle = new Bundle();
            bundle.putString("qrcodeSchema", "https");
            bundle.putBoolean("qrcodeIsVisible", this.config.isDimensionalBarcodeShown());
            bundle.putString("qrcodeHost", config.getQrCodeHost());
            bundle.putString("qrcodeNumber", config.getDeviceNumber());
            WindowManager windowManager = (WindowManager) this.getSystemService(this.WINDOW_SERVICE);
            int width = windowManager.getDefaultDisplay().getWidth();
            int height = windowManager.getDefaultDisplay().getHeight();
            DisplayMetrics dm = getResources().getDisplayMetrics();
            Log.i("initQrCode", "dm=" + dm);
            SmallWindowParams smallWindowParams = new SmallWindowParams(170, 10, 30,
                    10, 40, (int) (32 / dm.density) + 2,
                    6, width - 200, height / 2 - 85, 0);
            SmallWindowParams bigWindowParams = new SmallWindowParams(300, 30, 60,
                    24, 40, (int) (34 / dm.density) + 2,
                    10, width - 360, height - 410, 1);
            bundle.putString("commonUiparams", JsonUtils.toJson(smallWindowParams));
            bundle.putString("scsaverUiparams", JsonUtils.toJson(bigWindowParams));
            bundle.putString("qrcodeAirhub", "");
            bundle.putStringArray("qrcodeVisibleData", visibleData);
            initIntent.putExtras(bundle);
            // Sends through the injected context rather than the service itself, so setContext
            // must have run first.
            context.sendBroadcast(initIntent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
