/*
 * Starts the real FloApplication under Robolectric with its native-backed classes replaced by
 * shadows from flo.stubs.shadows, so that its start can run on the JVM. The first test checks the
 * service the application asked to start and builds that service by hand, because Robolectric only
 * records startService calls. The second test idles the splash screen's looper and looks for the
 * welcome screen among the activities it started.
 */
package com.jalrovik.flo.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;

import com.jalrovik.flo.activity.SplashActivity;
import com.jalrovik.flo.activity.WelcomeActivity;
import com.jalrovik.flo.app.FloApplication;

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

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The app's start: FloApplication builds the component and starts CoreService, whose modules it fills. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowCallSdkJni.class, ShadowNativeDataSourceManager.class, ShadowXYUSBCameraNative.class,
        ShadowXYUSBAudioNative.class, ShadowXYUSBCamera.class, ShadowFloUsbDeviceConnection.class, ShadowNNTJni.class,
        ShadowDeviceManagerInternalJni.class, ShadowOpenSlPlay.class, ShadowCameraNativeStub.class,
        ShadowDisplayNativeStub.class, ShadowNativeCrashHandler.class, ShadowCrashReport.class})
public class CoreServiceTest {

    @Test
    public void applicationStartsCoreServiceWithItsModulesInjected() throws Exception {
        // The application has already been created at this point, so its component must already
        // exist.
        FloApplication app = (FloApplication) RuntimeEnvironment.getApplication();
        assertNotNull(app.getComponent());
        // The first service the application started must be CoreService.
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(CoreService.class.getName(), started.getComponent().getClassName());

        // Only create() is run; the service's module fields are filled afterwards, which is why
        // the loop below waits for them.
        CoreService service = Robolectric.buildService(CoreService.class, started).create().get();
        long deadline = SystemClock.uptimeMillis() + 10_000;
        // Polls every 50 ms, idling the main looper each time so posted work runs, until uiModule
        // is set or 10 s pass; the other fields are checked only after that.
        while (service.uiModule == null && System.nanoTime() > 0 && deadline > SystemClock.uptimeMillis()) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertNotNull(service.mainModule);
        assertNotNull(service.audioModule);
        assertNotNull(service.uiModule);
        assertNotNull(service.callClient);
        assertNotNull(service.config);
    }

    @Test
    public void firstRunGoesFromSplashToWelcome() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Advances the main looper's clock by 8 s so the splash screen's delayed work runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(8));
        Intent next = shadowOf(splash).getNextStartedActivity();
        // Skips any other started activities; next ends up null if the welcome screen was never
        // started.
        while (next != null && !WelcomeActivity.class.getName().equals(next.getComponent().getClassName())) {
            next = shadowOf(splash).getNextStartedActivity();
        }
        assertNotNull(next);
    }
}
