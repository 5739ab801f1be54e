/*
 * Walks the app from its launcher activity the way a user would. Each hop opens the pending
 * activity, then looks for the next one the app started; when none came, it clicks the next id
 * from flo.clicks and looks again, so the ids are consumed in order across screens. The walk stops
 * when no activity follows, after 10 hops, or when an id names no view on the current screen. The
 * last activity reached, or the one named by flo.screen, is dumped as a view tree and saved as a
 * PNG.
 */
package com.jalrovik.flo;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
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

/**
 * The start: runs the app as Android would, with Robolectric as the host and the stand-ins of stubs/
 * (the local server, the native engines). The launcher activity comes up and each activity that the app
 * opens in turn; on a screen, the views named in -Dflo.clicks (comma-separated ids, default the welcome
 * screen's "skip,skip" of the first run) are clicked as a user would. Prints the view tree of the screen
 * it reaches and saves a screenshot under target/screens/. -Dflo.screen=<activity class> opens that
 * screen of the manifest at the end. Not a *Test: run it with the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LazyApplication(LazyApplication.LazyLoad.ON)
@Config(shadows = {ShadowCallSdkJni.class, ShadowNativeDataSourceManager.class, ShadowXYUSBCameraNative.class,
        ShadowXYUSBAudioNative.class, ShadowXYUSBCamera.class, ShadowFloUsbDeviceConnection.class, ShadowNNTJni.class,
        ShadowDeviceManagerInternalJni.class, ShadowOpenSlPlay.class, ShadowCameraNativeStub.class,
        ShadowDisplayNativeStub.class, ShadowNativeCrashHandler.class, ShadowCrashReport.class})
public class FloStart {

    @Test
    public void start() throws Exception {
        // try-with-resources closes the server even when a step throws.
        try (FloServer server = FloHost.startServer()) {
            System.out.println("server stand-in: " + server.baseUrl());
            Application app = FloHost.startApp();
            Intent next = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
            // The default gives two ids; an empty flo.clicks gives one empty entry, which the loop
            // treats as the end of the list.
            String[] clicks = System.getProperty("flo.clicks", "skip,skip").split(",");
            int click = 0;
            Activity activity = null;
            // The cap of 10 hops ends a flow whose screens keep opening one another.
            for (int hop = 0; next != null && hop < 10; hop++) {
                activity = FloHost.open(next);
                next = following(app);
                // Clicks only while the screen has not moved on, one id per click.
                while (next == null && click < clicks.length && !clicks[click].isEmpty()) {
                    View view = activity.findViewById(
                            app.getResources().getIdentifier(clicks[click++], "id", app.getPackageName()));
                    // An id missing on this screen ends the clicking; next is still null, so the
                    // walk stops after this hop.
                    if (view == null) break;
                    // Two seconds of app time let the click's work finish before the next screen
                    // is looked for.
                    view.performClick();
                    FloHost.settle(2000);
                    next = following(app);
                }
            }
            String screen = System.getProperty("flo.screen", "");
            if (!screen.isEmpty()) {
                // Opened by class name alone, without extras, after the walk ends.
                activity = FloHost.open(new Intent().setClassName(app, screen));
            }
            show(activity);
            System.out.println("server requests: " + server.requestCount());
        }
    }

    /** The next screen of the app's own flow; floating windows that the app opens beside it are listed only. */
    private static Intent following(Application app) {
        Intent next = FloHost.nextStarted(app);
        // Activities of the com.jalrovik.suspension package are logged and skipped, so the walk
        // follows the app's own screens.
        while (next != null && next.getComponent().getClassName().startsWith("com.jalrovik.suspension")) {
            System.out.println("opened beside: " + next.getComponent().getClassName());
            next = FloHost.nextStarted(app);
        }
        return next;
    }

    private static void show(Activity activity) throws Exception {
        View root = activity.getWindow().getDecorView();
        System.out.println("=== " + activity.getClass().getName());
        dump(activity, root, 0);
        File dir = new File("target/screens");
        dir.mkdirs();
        File png = new File(dir, activity.getClass().getSimpleName() + ".png");
        // Sized from the decor view's layout, which open's setup has run; a width or height of 0
        // would make createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot: " + png.getAbsolutePath());
    }

    private static void dump(Activity a, View v, int depth) {
        // A GONE view and all its children are left out; INVISIBLE ones are listed and marked.
        if (v.getVisibility() == View.GONE) return;
        StringBuilder line = new StringBuilder();
        for (int i = 0; i < depth; i++) line.append("  ");
        line.append(v.getClass().getSimpleName());
        if (v.getId() != View.NO_ID) {
            // Ids not found in the resources, such as generated ones, make getResourceEntryName
            // throw, and they are shown in hex instead.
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
            // Each level adds two spaces of indent.
            for (int i = 0; i < g.getChildCount(); i++) dump(a, g.getChildAt(i), depth + 1);
        }
    }
}
