/*
 * Waits for the login that BusinessManager starts on its own and compares the AppConfig it fills
 * with what the test server holds for the device: the access server, the security key, the
 * conference number and the noise suppression flag. The second test then has the server refuse one
 * login and posts the 4170 message. It counts the logins on the server to see the app log in again
 * after the refusal.
 */
package com.jalrovik.flo.module.business;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import com.jalrovik.flo.FloAppTestCase;
import com.jalrovik.flo.FloHost;
import com.jalrovik.flo.R;
import com.jalrovik.flo.activity.home.MainActivity;
import com.jalrovik.flo.app.FloApplication;
import com.jalrovik.flo.config.AppConfig;
import com.valvirex.message.Message2;

import org.junit.Test;

/**
 * BusinessManager logs the device in to the server stand-in at start, fetches its server config and
 * enterprise info, and the home screen shows what they give.
 */
public class LoginTest extends FloAppTestCase {

    @Test
    public void deviceLogsInAndAppliesWhatTheServerGives() throws Exception {
        AppConfig config = ((FloApplication) app).getComponent().getConfig();
        assertTrue(FloHost.settleUntil(() -> config.isLoggedIn() && config.isEnterpriseCloud()
                && !config.getAccessServer().isEmpty(), 30000));
        // The access server must be the test server's own WebSocket address, built from its host
        // and port.
        assertEquals("wss://" + server.host() + ":" + server.port(), config.getAccessServer());
        // The server's record of the device must hold the security key that the device stored.
        assertTrue(server.device(config.getDeviceId()).contains(config.getSecurity()));

        MainActivity main = FloHost.open(new Intent(app, MainActivity.class));
        // the stand-in gives the device a conference number: the meeting tab is offered
        assertTrue(!config.getConferenceNumber().isEmpty()
                && server.device(config.getDeviceId()).contains(config.getConferenceNumber()));
        // With a conference number present, the meeting tab must be visible.
        assertEquals(View.VISIBLE, main.findViewById(R.id.tab_meeting).getVisibility());
    }

    @Test
    public void featureProvisionsApplyAndARefusedLoginIsRetried() throws Exception {
        AppConfig config = ((FloApplication) app).getComponent().getConfig();
        // the stand-in provisions new devices with noise suppression on: the flag reaches the config
        assertTrue(FloHost.settleUntil(() -> config.isLoggedIn() && config.isNoiseSuppressionEnabled(), 30000));

        // the server's key is refused (4170): the app logs in again; the server is busy once (503)
        // and RetryWithDelay tries again a second later, which succeeds
        int before = server.refuseLogins(1);
        ((FloApplication) app).getComponent().getSdkComponent().post(Message2.obtain(4170, config.getSecurity()));
        // Two more logins must reach the server, the refused one and the retry, and the device
        // must end up logged in again.
        assertTrue(FloHost.settleUntil(() -> server.loginCount() == before + 2 && config.isLoggedIn(), 15000));
    }
}
