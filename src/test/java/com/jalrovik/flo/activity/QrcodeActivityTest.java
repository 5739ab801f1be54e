/*
 * Waits for login into the enterprise cloud, posts a device option so push connects, then has the
 * test server unbind the device. With the device unbound, it opens the QR screen and checks its
 * image and label. Binding again on the server must finish that screen and start MainActivity,
 * whose latest dialog carries the enterprise-joining message. The order matters: push must be
 * connected before the unbind and bind, because both reach the app only through it.
 */
package com.jalrovik.flo.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import com.jalrovik.api.rest.sdk.data.DeviceOption;
import com.jalrovik.flo.FloAppTestCase;
import com.jalrovik.flo.FloHost;
import com.jalrovik.flo.R;
import com.jalrovik.flo.activity.home.MainActivity;
import com.jalrovik.flo.app.FloApplication;
import com.jalrovik.flo.config.AppConfig;
import com.valvirex.message.Message2;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/**
 * A device outside the enterprise shows its QR code; when the admin binds it, the push message
 * brings the enterprise in and the main screen opens with the enterprise dialog.
 */
public class QrcodeActivityTest extends FloAppTestCase {

    @Test
    public void bindingTheDeviceOpensMainWithTheEnterpriseDialog() throws Exception {
        // The same AppConfig instance is read throughout, so every later poll sees the app's
        // updates to it.
        AppConfig config = FloApplication.getComponent(app).getConfig();
        assertTrue(FloHost.settleUntil(() -> config.isLoggedIn() && config.isEnterpriseCloud(), 30000));
        long id = config.getDeviceId();
        // The push-connection wait on the next line depends on this option having been posted.
        FloApplication.getComponent(app).getSdkComponent()
                .postSticky(Message2.obtain(5, DeviceOption.create("2027-12-31", 30, false, false)));
        assertTrue(FloHost.settleUntil(() -> server.isPushConnected(id), 20000));
        server.unbind(id);
        // The QR screen is opened only after the app has seen the unbind, which shows up as
        // isEnterpriseCloud turning false.
        assertTrue(FloHost.settleUntil(() -> !config.isEnterpriseCloud(), 10000));

        QrcodeActivity screen = FloHost.open(new Intent(app, QrcodeActivity.class));
        assertNotNull("the device's QR code", screen.mQrcode.getDrawable());
        // Label format is the display name, then " ( ", the number and " )". For example, name
        // "Lobby" and number "1234" give "Lobby ( 1234 )".
        assertEquals(config.getDeviceDisplayName() + " ( " + config.getDeviceNumber() + " )",
                screen.mDeviceNumber.getText().toString());
        // Drains the intents queued during startup, so the next nextStarted call returns the one
        // started by the bind.
        while (FloHost.nextStarted(app) != null) {
            // screens of the start
        }

        server.bind(id);
        assertTrue(FloHost.settleUntil(screen::isFinishing, 10000));
        Intent main = FloHost.nextStarted(app);
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        FloHost.open(main);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        String message = app.getString(R.string.add_into_enterprise, config.getDeviceDisplayName(), config.getEnterpriseName());
        // An empty enterprise name would let the message match with nothing substituted, so it is
        // ruled out first.
        assertFalse(config.getEnterpriseName().isEmpty());
        assertEquals(message, ((TextView) dialog.findViewById(R.id.message)).getText().toString());
    }
}
