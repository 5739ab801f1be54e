/*
 * Follows the floating QR window from its start to the renewal of its code. It finds the
 * SuspensionActivity intent the app started, opens it, waits for a device number, turns the QR
 * setting on and opens the main screen. It then finds the FloatingWindowView among the window
 * manager's views and checks its image and number. Last, it advances the main looper and expects a
 * new share code request.
 */
package com.jalrovik.suspension;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalrovik.flo.FloAppTestCase;
import com.jalrovik.flo.FloHost;
import com.jalrovik.flo.activity.home.MainActivity;
import com.jalrovik.flo.app.FloApplication;
import com.jalrovik.flo.config.AppConfig;
import com.jalrovik.suspension.view.floatdialog.FloatingWindowView;
import app.res.ResourceIds;

import org.junit.Test;

import java.time.Duration;

/** CoreService's INIT_QRCODE opens the floating QR window, which shows the device's share code and number. */
public class QrCodeReceiverTest extends FloAppTestCase {

    @Test
    public void initQrCodeShowsTheFloatingWindowWithTheShareCode() throws Exception {
        server.shareCodeLifetime(120_000); // a share code that lasts two minutes
        AppConfig config = FloApplication.getComponent(app).getConfig();
        Intent suspension = null;
        // Drains the started intents until the SuspensionActivity one turns up; intents for other
        // activities are skipped.
        for (Intent i = FloHost.nextStarted(app); i != null && suspension == null; i = FloHost.nextStarted(app)) {
            if (i.getComponent().getClassName().endsWith(".SuspensionActivity")) {
                suspension = i;
            }
        }
        assertNotNull("INIT_QRCODE started the floating window", suspension);
        FloHost.open(suspension);
        assertTrue(FloHost.settleUntil(() -> !config.getDeviceNumber().isEmpty(), 30000));
        config.setDimensionalBarcodeShown(true); // the QR code setting turned on
        FloHost.open(new Intent(app, MainActivity.class));
        WindowManager wm = (WindowManager) app.getSystemService(Context.WINDOW_SERVICE);
        // The floating window is added to the window manager directly, so it is looked up among
        // the shadow's views; if there are several matches, the last one wins.
        FloatingWindowView window = null;
        for (View v : views(wm)) {
            if (v instanceof FloatingWindowView) {
                window = (FloatingWindowView) v;
            }
        }
        // The lambda needs an effectively final variable, and window is reassigned in the loop.
        FloatingWindowView shown = window;
        assertTrue(FloHost.settleUntil(() -> shown.getVisibility() == View.VISIBLE, 15000));
        assertNotNull("the share code's QR image", ((ImageView) window.findViewById(ResourceIds.ViewIds.image_scancode)).getDrawable());
        TextView number = window.findViewById(ResourceIds.ViewIds.deviceid);
        // The number text must end with the device number; anything before it is not checked.
        assertTrue(number.getText().toString().endsWith(config.getDeviceNumber()));

        // The count is taken first so that any later request shows up; 70 s is past half of the
        // 120 s lifetime but short of its end.
        int requests = server.shareCodeRequests();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(70));
        assertTrue("the code is renewed before it runs out",
                FloHost.settleUntil(() -> server.shareCodeRequests() > requests, 5000));
    }

    private static java.util.List<View> views(WindowManager wm) {
        // Reads the views held by Robolectric's window manager shadow, including those added
        // outside any activity.
        return ((org.robolectric.shadows.ShadowWindowManagerImpl) org.robolectric.shadow.api.Shadow.extract(wm)).getViews();
    }
}
