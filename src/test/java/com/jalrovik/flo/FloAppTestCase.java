package com.jalrovik.flo;

import android.app.Application;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.experimental.LazyApplication;

import flo.stubs.FloServer;
import flo.stubs.shadows.ShadowCallSdkJni;
import flo.stubs.shadows.ShadowCameraNativeStub;
import flo.stubs.shadows.ShadowCrashReport;
import flo.stubs.shadows.ShadowDeviceManagerInternalJni;
import flo.stubs.shadows.ShadowDisplayNativeStub;
import flo.stubs.shadows.ShadowFloUsbDeviceConnection;
import flo.stubs.shadows.ShadowNNTJni;
import flo.stubs.shadows.ShadowNativeCrashHandler;
import flo.stubs.shadows.ShadowNativeDataSourceManager;
import flo.stubs.shadows.ShadowOpenSlPlay;
import flo.stubs.shadows.ShadowXYUSBAudioNative;
import flo.stubs.shadows.ShadowXYUSBCamera;
import flo.stubs.shadows.ShadowXYUSBCameraNative;

/** Tests of the app's jobs: each starts the server stand-in and the app as the start does. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@Config(shadows = {ShadowCallSdkJni.class, ShadowNativeDataSourceManager.class, ShadowXYUSBCameraNative.class,
        ShadowXYUSBAudioNative.class, ShadowXYUSBCamera.class, ShadowFloUsbDeviceConnection.class, ShadowNNTJni.class,
        ShadowDeviceManagerInternalJni.class, ShadowOpenSlPlay.class, ShadowCameraNativeStub.class,
        ShadowDisplayNativeStub.class, ShadowNativeCrashHandler.class, ShadowCrashReport.class})
public abstract class FloAppTestCase {

    protected FloServer server;
    protected Application app;

    @Before
    public void startApp() throws Exception {
        server = FloHost.startServer();
        app = FloHost.startApp();
    }

    @After
    public void stopServer() throws Exception {
        server.close();
        ShadowCallSdkJni.reset();
        ShadowNativeDataSourceManager.reset();
    }
}
