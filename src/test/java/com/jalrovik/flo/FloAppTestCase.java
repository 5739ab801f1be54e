package com.jalrovik.flo;

import android.app.Application;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.util.ReflectionHelpers;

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

import vulture.module.update.UsbUpdateManager;
import vulture.module.usb.UsbAccessoryChannel;
import vulture.module.usb.UsbAudioManager;
import vulture.module.usb.UsbCameraManager;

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
        // Robolectric keeps static fields from test to test, where a device's process starts afresh:
        // drop the USB singletons of the last test's app and the USB stand-ins' state.
        for (Class<?> type : new Class<?>[]{UsbCameraManager.class, UsbAudioManager.class,
                UsbAccessoryChannel.class, UsbUpdateManager.class}) {
            ReflectionHelpers.setStaticField(type, "instance", null);
        }
        ShadowDeviceManagerInternalJni.reset();
        ShadowFloUsbDeviceConnection.reset();
        ShadowXYUSBCamera.reset();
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
