/*
 * Application entry point that does its setup only in the main process: crash reporting, a wake
 * lock, the log stream, the dependency component, a background service, lifecycle tracking and the
 * image loader. A single flag from NetworkState.isHighResolution picks both the layout sets from
 * buildLayoutSets and the template class that wraps them, and the result feeds
 * LayoutTemplateManager inside the component. Callers reach the component through getComponent.
 * onTerminate stops the service and releases the image loader.
 */
package com.jalrovik.flo.app;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.Build;
import android.os.PowerManager;
import android.util.SparseArray;
import android.view.WindowManager;

import com.valvirex.module.call.data.LayoutModeData;
import com.valvirex.module.call.data.Reso;
import com.valvirex.module.call.video.layout.LayoutData;
import com.valvirex.module.call.video.layout.LayoutDataPresets;
import com.valvirex.module.call.video.layout.LayoutDataSet;
import com.valvirex.module.call.video.layout.LayoutConstants;
import com.valvirex.module.call.video.layout.LayoutResoFactory;
import com.valvirex.signature.Signature;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.tencent.bugly.crashreport.CrashReport;
import com.jalrovik.flo.R;
import com.jalrovik.flo.di.AppComponent;
import com.jalrovik.flo.di.AppComponent2;
import com.jalrovik.flo.di.ComponentProvider;
import com.jalrovik.flo.feedback.FloCrashCallback;
import com.jalrovik.flo.feedback.LogQueue;
import com.jalrovik.flo.utils.NetworkState;
import com.jalrovik.flo.module.AppModule;
import com.jalrovik.flo.module.LayoutTemplateManager;
import com.jalrovik.flo.module.RoomDatabaseHolder;
import com.jalrovik.flo.module.layout.template.BaseLayoutTemplate;
import com.jalrovik.flo.module.layout.template.HighLayoutTemplate;
import com.jalrovik.flo.module.rest.RestClients;
import com.jalrovik.flo.service.CoreService;
import com.jalrovik.log.Logger2;
import com.jalrovik.log.LoggerManager;

import rx.Observable;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class FloApplication extends Application implements ComponentProvider {
    /**
     * Installed as the LoggerManager provider when the class loads, before LOG is fetched and
     * before onCreate runs. onCreate later wraps it in an Observable through attachSink.
     */
    private static final LogQueue messageHandler = new LogQueue();
    private static final Logger2 LOG;
    static {
        LoggerManager.setProvider(messageHandler);
        LOG = LoggerManager.getLogger(FloApplication.class.getSimpleName());
    }

    private AppComponent component;
    private ImageLoader imageLoader;
    private PowerManager.WakeLock wakeLock;

    /**
     * Resolves through the application context, so any Activity or Service context works. Throws
     * IllegalArgumentException when the application class is different. Returns null when onCreate
     * returned early, because component is then never assigned.
     */
    public static final AppComponent getComponent(Context context) {
        Context applicationContext = context.getApplicationContext();
        if (applicationContext instanceof FloApplication) {
            return ((FloApplication) applicationContext).component;
        } else {
            throw new IllegalArgumentException("wrong context: " + applicationContext);
        }
    }

    /**
     * Finds this process's name by matching its pid against the running app processes. Returns
     * null when no entry matches, and onCreate treats that as not the main process.
     */
    private static String getProcessName(Application application) {
        ActivityManager manager = (ActivityManager) application.getSystemService(Context.ACTIVITY_SERVICE);
        int pid = android.os.Process.myPid();
        List<ActivityManager.RunningAppProcessInfo> infos = manager.getRunningAppProcesses();
        for (ActivityManager.RunningAppProcessInfo runningAppProcessInfo : infos) {
            if (runningAppProcessInfo.pid == pid) {
                return runningAppProcessInfo.processName;
            }
        }

        return null;
    }

    private void initCrashReport() {
        CrashReport.UserStrategy strategy = new CrashReport.UserStrategy(this);
        strategy.setAppReportDelay(10000);
        strategy.setEnableUserInfo(true);
        strategy.setCrashHandleCallback(new FloCrashCallback(this));
        CrashReport.initCrashReport(getApplicationContext(), strategy);
    }

    // layout sets keyed by layout mode
    protected SparseArray<List<LayoutDataSet>> buildLayoutSets(boolean isVcp) {
        // Keys 1 and 2 each hold one 1+N set whose only resolution list is 720P when isVcp is true
        // and 360P otherwise; key 1 uses LayoutConstants.ONE_PLUS_N and key 2 uses the preset
        // default. Key 3 holds two simple sets, primary then secondary, and key 4 holds the
        // template's NxM set. The capacity of 4 matches these four keys.
        SparseArray<List<LayoutDataSet>> layoutSets = new SparseArray<>(4);
        LayoutDataSet[] onePlusNSets;
        if (isVcp) {
            layoutSets.put(2, Arrays.asList(new LayoutDataSet(new LayoutData[]{LayoutDataPresets.ONE_PLUS_N_DEFAULT},
                    new LayoutModeData("1+N",
                            Collections.singletonList(Collections.singletonList(Reso.RESO_720P_NORMAL))))));
            onePlusNSets = new LayoutDataSet[]{new LayoutDataSet(new LayoutData[]{LayoutConstants.ONE_PLUS_N},
                    new LayoutModeData("1+N",
                            Collections.singletonList(Collections.singletonList(Reso.RESO_720P_NORMAL))))};
        } else {
            layoutSets.put(2, Arrays.asList(new LayoutDataSet(new LayoutData[]{LayoutDataPresets.ONE_PLUS_N_DEFAULT},
                    new LayoutModeData("1+N",
                            Collections.singletonList(Collections.singletonList(Reso.RESO_360P_NORMAL))))));
            onePlusNSets = new LayoutDataSet[]{new LayoutDataSet(new LayoutData[]{LayoutConstants.ONE_PLUS_N},
                    new LayoutModeData("1+N",
                            Collections.singletonList(Collections.singletonList(Reso.RESO_360P_NORMAL))))};
        }
        layoutSets.put(1, Arrays.asList(onePlusNSets));
        layoutSets.put(3, Arrays.asList(
                new LayoutDataSet(new LayoutData[]{LayoutConstants.SIMPLE_PRIMARY}, LayoutModeData.SIMPLE),
                new LayoutDataSet(new LayoutData[]{LayoutConstants.SIMPLE_SECONDARY}, LayoutModeData.SIMPLE)));

        LayoutDataSet nxmSet;
        if (isVcp) {
            nxmSet = HighLayoutTemplate.buildNxMSet();
        } else {
            nxmSet = BaseLayoutTemplate.buildNxMSet();
        }

        // Overwrites the first peopleAndPreview entry of the returned set, so key 4's set starts
        // with SIMPLE_PRIMARY whichever template built it.
        nxmSet.peopleAndPreview[0] = LayoutConstants.SIMPLE_PRIMARY;
        layoutSets.put(4, Collections.singletonList(nxmSet));

        return layoutSets;
    }

    @Override public AppComponent getComponent() {
        return this.component;
    }


    /**
     * Builds the query-style device string passed to RestClients. It has fixed leading fields,
     * then screen size, manufacturer, model, OS release, a fixed VD field and API level. Example:
     * a 1080-wide, 1920-high display gives &RL=1080*1920.
     */
    String buildDeviceInfo() {
        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        Point point = new Point();
        wm.getDefaultDisplay().getSize(point);
        String RL = "&RL=" + point.x + "*" + point.y;
        String MF = "&MF=" + Build.MANUFACTURER;
        String MO = "&MO=" + Build.MODEL;
        String OS = "&OS=" + Build.VERSION.RELEASE;
        String API = "&API=" + Build.VERSION.SDK_INT;
        return "PL=ANDROID&AV=10500&DR=447" + RL + MF + MO + OS
                + "&VD=jalrovik" + API;
    }

    /**
     * Full setup runs only in the process named after the package and outside LeakCanary's
     * analyzer process; other processes leave component and imageLoader null. The lint suppression
     * covers the wake lock below, which is acquired with no timeout.
     */
    @SuppressLint({"WakelockTimeout" })
    @Override public void onCreate() {
        super.onCreate();
        String pn = getPackageName();
        String processName = getProcessName(this);
        // A null process name also fails this check, so a pid with no match skips setup.
        if (!pn.equals(processName)) {
            return;
        }
        Signature.init(this.getPackageResourcePath());
        if (!com.squareup.leakcanary.LeakCanary.isInAnalyzerProcess(this)) {
            initCrashReport();
            PowerManager powerManager = (PowerManager) FloApplication.this.getSystemService(Context.POWER_SERVICE);
            if (powerManager != null) {
                // Partial wake lock, kept in a field; with no timeout it stays held after onCreate
                // returns until it is released.
                wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, ":WakeLock");
                wakeLock.acquire();
            }
            // Wraps the static log queue as an Observable. attachSink is invoked when a subscriber
            // arrives, and BUFFER mode queues entries the subscriber has not yet consumed.
            Observable loggerObservable = Observable.create(messageHandler::attachSink, rx.Emitter.BackpressureMode.BUFFER);
            LOG.debug(String.format("2019-08-09 14:07:50 flavor: %s, version: %s", "", "1.5.0-447"));
            AppModule appModule = new AppModule(this, loggerObservable);
            // One flag drives both the layout sets and the template class, so the two always
            // match.
            boolean isVcp = NetworkState.isHighResolution();
            SparseArray<List<LayoutDataSet>> layoutSets = buildLayoutSets(isVcp);
            LayoutResoFactory resoFactory;
            if (isVcp) {
                resoFactory = new HighLayoutTemplate(layoutSets);
            } else {
                resoFactory = new BaseLayoutTemplate(layoutSets);
            }
            // appModule must exist first because RestClients takes its Gson and config. The
            // component is built before the service starts and before any activity injects itself.
            this.component = AppComponent2.builder()
                    .appModule(appModule)
                    .roomDatabaseHolder(new RoomDatabaseHolder(this))
                    .layoutTemplateManager(new LayoutTemplateManager(resoFactory))
                    .restClients(new RestClients(this.buildDeviceInfo(), appModule.getGson(), appModule.getConfig()))
                    .build();
            startService(new Intent(this, CoreService.class));
            registerActivityLifecycleCallbacks(new ActivityLifecycleTracker(appModule.getBus()));

            this.imageLoader = ImageLoader.getInstance();
            // Uses the profile placeholder for empty URIs, failures and loading. RGB_565 uses half
            // the bitmap memory of ARGB_8888. Images are cached in memory and on disk.
            DisplayImageOptions options = new DisplayImageOptions.Builder()
                    .showImageForEmptyUri(R.drawable.ic_profile_default)
                    .showImageOnFail(R.drawable.ic_profile_default)
                    .showImageOnLoading(R.drawable.ic_profile_default)
                    .considerExifParams(true)
                    .bitmapConfig(Bitmap.Config.RGB_565)
                    .cacheInMemory(true)
                    .cacheOnDisk(true)
                    .imageScaleType(com.nostra13.universalimageloader.core.assist.ImageScaleType.EXACTLY)
                    .build();
            // denyCacheImageMultipleSizesInMemory keeps only one decoded size per image URI in the
            // memory cache.
            ImageLoaderConfiguration config = new ImageLoaderConfiguration
                    .Builder(this)
                    .denyCacheImageMultipleSizesInMemory()
                    .defaultDisplayImageOptions(options)
                    .writeDebugLogs()
                    .build();
            this.imageLoader.init(config);
        }
    }

    @Override
    public void onTerminate() {
        // Stops the service started in onCreate before releasing the image loader.
        stopService(new Intent(this, CoreService.class));
        this.imageLoader.destroy();
        super.onTerminate();
    }
}
