package com.jalrovik.flo;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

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

/**
 * The start: runs the app as Android would, with Robolectric as the host. The manifest's Application comes
 * up first, then the launcher activity; the main looper and clock are driven, and each activity that the
 * app starts is brought up in turn. Prints the view tree of the screen it reaches and saves a screenshot
 * under target/screens/. Not a *Test: run it with the README's start command. -Dflo.screen=<activity class>
 * opens that screen of the manifest after the start.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = {ShadowCallSdkJni.class, ShadowNativeDataSourceManager.class, ShadowXYUSBCameraNative.class,
        ShadowXYUSBAudioNative.class, ShadowXYUSBCamera.class, ShadowFloUsbDeviceConnection.class, ShadowNNTJni.class,
        ShadowDeviceManagerInternalJni.class, ShadowOpenSlPlay.class, ShadowCameraNativeStub.class,
        ShadowDisplayNativeStub.class, ShadowNativeCrashHandler.class, ShadowCrashReport.class})
public class FloStart {

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        startServices(app);
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity activity = follow(launch);
        String screen = System.getProperty("flo.screen", "");
        if (!screen.isEmpty()) {
            activity = follow(new Intent().setClassName(app, screen));
        }
        View root = activity.getWindow().getDecorView();
        System.out.println("=== " + activity.getClass().getName());
        dump(activity, root, 0);
        File dir = new File("target/screens");
        dir.mkdirs();
        File png = new File(dir, activity.getClass().getSimpleName() + ".png");
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot: " + png.getAbsolutePath());
    }

    /** Runs the services that the app has started, as Android would. */
    @SuppressWarnings("unchecked")
    private static void startServices(Application app) throws Exception {
        for (Intent intent = shadowOf(app).getNextStartedService(); intent != null;
                intent = shadowOf(app).getNextStartedService()) {
            Class<? extends Service> type =
                    (Class<? extends Service>) Class.forName(intent.getComponent().getClassName());
            Robolectric.buildService(type, intent).create().startCommand(0, 1);
            System.out.println("started " + type.getName());
        }
        for (int i = 0; i < 10; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        }
    }

    /** Brings up the activity of the intent, then each one it starts in turn, until the app settles on one. */
    @SuppressWarnings("unchecked")
    private static Activity follow(Intent intent) throws Exception {
        Activity activity = null;
        for (int hop = 0; intent != null && hop < 10; hop++) {
            Class<? extends Activity> type =
                    (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            activity = Robolectric.buildActivity(type, intent).setup().get();
            System.out.println("started " + type.getName());
            for (int i = 0; i < 20; i++) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            }
            intent = shadowOf(activity).getNextStartedActivity();
            while (intent != null && intent.getComponent() == null) {
                intent = shadowOf(activity).getNextStartedActivity();
            }
        }
        return activity;
    }

    private static void dump(Activity a, View v, int depth) {
        if (v.getVisibility() == View.GONE) return;
        StringBuilder line = new StringBuilder();
        for (int i = 0; i < depth; i++) line.append("  ");
        line.append(v.getClass().getSimpleName());
        if (v.getId() != View.NO_ID) {
            try {
                line.append(" #").append(a.getResources().getResourceEntryName(v.getId()));
            } catch (RuntimeException e) {
                line.append(" #0x").append(Integer.toHexString(v.getId()));
            }
        }
        if (v instanceof TextView) line.append(" \"").append(((TextView) v).getText()).append('"');
        if (v.getVisibility() != View.VISIBLE) line.append(" (invisible)");
        System.out.println(line);
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) dump(a, g.getChildAt(i), depth + 1);
        }
    }
}
