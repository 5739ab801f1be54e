/*
 * Brings the push link up by posting a licence message on the SDK component. It then drives
 * PushModule from the server side through pushBusinessMessage, pushNotification and the raw
 * pushFrame, and checks each message's effect on uploads, toasts and the config. All the steps run
 * in order on one connection, so each assert relies on the ones before it. The dropped frame, for
 * example, is only known to be dropped because the hang-up count is still zero after the log
 * upload.
 */
package com.jalrovik.flo.module.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.TextView;

import com.jalrovik.api.rest.sdk.data.DeviceOption;
import com.jalrovik.flo.FloAppTestCase;
import com.jalrovik.flo.FloHost;
import com.jalrovik.flo.R;
import com.jalrovik.flo.app.FloApplication;
import com.jalrovik.flo.config.AppConfig;
import com.valvirex.message.Message2;

import java.nio.charset.StandardCharsets;

import org.junit.Test;

/**
 * The push channel: PushModule connects to the stand-in's WebSocket once the device holds a licence
 * (the stand-in refuses one, so the test gives it as BusinessManager posts a granted one), and the
 * messages the stand-in sends reach their handlers with their effect.
 */
public class PushModuleTest extends FloAppTestCase {

    @Test
    public void messagesFromTheStandInReachTheirHandlers() throws Exception {
        AppConfig config = ((FloApplication) app).getComponent().getConfig();
        assertTrue(FloHost.settleUntil(() -> config.isLoggedIn() && config.isEnterpriseCloud(), 30000));
        // The device id is the key under which the server tracks the device's push connection.
        long id = config.getDeviceId();
        // Waits 2 s first, so that an absent connection means the app did not connect without a
        // licence, rather than that it had no time.
        FloHost.settle(2000);
        assertFalse("no push without a licence", server.isPushConnected(id));

        ((FloApplication) app).getComponent().getSdkComponent()
                .postSticky(Message2.obtain(5, DeviceOption.create("2027-12-31", 30, false, false)));
        assertTrue(FloHost.settleUntil(() -> server.isPushConnected(id), 20000));

        // a frame whose flag byte isn't 0 is dropped: its hang-up never shows
        byte[] body = "{\"subType\":39,\"content\":{\"requestContent\":\"\"}}".getBytes(StandardCharsets.UTF_8);
        // The frame is two header bytes followed by the JSON body.
        byte[] frame = new byte[body.length + 2];
        frame[0] = 2;
        frame[1] = 1;
        System.arraycopy(body, 0, frame, 2, body.length);
        // pushFrame must report 1 before the frame's effect is checked.
        assertEquals(1, server.pushFrame(id, frame));
        // Type 2 asks for the logs; waiting for that upload also gives the frame sent before it
        // time to take effect.
        server.pushBusinessMessage(id, 2, "");
        assertTrue("log request uploads the logs", FloHost.settleUntil(() -> !server.feedbackUploads().isEmpty(), 20000));
        // No hang-up toast may have shown, which proves the earlier frame was dropped.
        assertEquals(0, hangUpToasts());

        server.pushBusinessMessage(id, 39, "");
        assertTrue("hang-up by the server is shown", FloHost.settleUntil(() -> hangUpToasts() == 1, 5000));

        server.pushBusinessMessage(id, 37, "");
        // Type 37 must clear the enterprise flag, and the ADDED_TO_ENTERPRISE notification must
        // set it again.
        assertTrue("removed from the enterprise", FloHost.settleUntil(() -> !config.isEnterpriseCloud(), 5000));
        server.pushNotification(id, "ADDED_TO_ENTERPRISE", "{}");
        assertTrue("added back", FloHost.settleUntil(config::isEnterpriseCloud, 5000));

        server.pushNotification(id, "SOFT_ENDPOINT_TIME",
                "{\"expTime\":\"\",\"effectiveDays\":0,\"probation\":false,\"showTip\":true}");
        // A licence with zero effective days must close the push connection from the app's side.
        assertTrue("the licence ran out: push closes", FloHost.settleUntil(() -> !server.isPushConnected(id), 10000));
        // The app must have stored the time of a received push message.
        assertTrue(config.getWsLastTimestamp() > 0);
    }

    private long hangUpToasts() {
        // Counts the shown toasts whose text is call_disconnect_EMP; it reads each toast's view,
        // so every toast shown must have a view with an R.id.text child.
        String text = app.getString(R.string.call_disconnect_EMP);
        return shadowOf(app).getShownToasts().stream().filter(t -> text.equals(
                ((TextView) t.getView().findViewById(R.id.text)).getText().toString())).count();
    }
}
