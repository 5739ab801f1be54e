/*
 * Base class for Robolectric tests. Before each test it clears the static singletons and flags
 * that would carry the previous test's app across, resets the shadows that keep state, then starts
 * the local test server and the app through FloHost. After each test it closes the server and
 * resets the remaining shadows. Subclasses get the running server and Application in the protected
 * fields, and the @Config shadow list replaces the native libraries with their shadows.
 */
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

import com.jalrovik.f.db.ContactDao;
import com.jalrovik.flo.module.RingtonePlayer;
import com.jalrovik.flo.room.FloRoomDatabase;
import com.jalrovik.suspension.HttpClient;
import com.jalrovik.suspension.SuspensionApplication;
import com.jalrovik.suspension.activity.SuspensionActivity;
import com.valvirex.module.call.data.RosterComparator;

import vulture.module.audio.AudioFocusManager;
import vulture.module.audio.HeadsetManager;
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

    // Set anew for each test by startApp and closed by stopServer.
    protected FloServer server;
    protected Application app;

    @Before
    public void startApp() throws Exception {
        // Robolectric keeps static fields from test to test, where a device's process starts afresh:
        // drop the singletons that hold the last test's app, and the stand-ins' state.
        for (Class<?> type : new Class<?>[]{UsbCameraManager.class, UsbAudioManager.class, UsbAccessoryChannel.class,
                UsbUpdateManager.class, HeadsetManager.class, AudioFocusManager.class, RingtonePlayer.class,
                ContactDao.class, FloRoomDatabase.class, HttpClient.class, SuspensionApplication.class}) {
            // Each listed class must have a static field named instance, or setStaticField fails
            // and the test does not start.
            ReflectionHelpers.setStaticField(type, "instance", null);
        }
        // ContactDao and SuspensionApplication keep further statics under these names, cleared the
        // same way.
        ReflectionHelpers.setStaticField(ContactDao.class, "helper", null);
        ReflectionHelpers.setStaticField(SuspensionApplication.class, "application", null);
        SuspensionActivity.qrCodeVisible = false;
        SuspensionActivity.qrCodeShown = false;
        SuspensionActivity.fromScreenSaver = false;
        RosterComparator.LIST.clear();
        // These three shadows are reset before the app starts; the others are reset after the
        // test.
        ShadowDeviceManagerInternalJni.reset();
        ShadowFloUsbDeviceConnection.reset();
        ShadowXYUSBCamera.reset();
        // The server comes first, so the app's server setting points at it when the lazily created
        // Application is first asked for.
        server = FloHost.startServer();
        app = FloHost.startApp();
    }

    @After
    public void stopServer() throws Exception {
        // Runs even when the test failed, so the next test's startApp opens a new server.
        server.close();
        ShadowCallSdkJni.reset();
        ShadowNativeDataSourceManager.reset();
        ShadowCrashReport.reset();
    }
}
