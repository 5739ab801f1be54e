/*
 * Sends the makecall broadcast that other apps use, once the device has a number, and looks among
 * the started activities for a ConferenceActivity. A broadcast with an empty callNumber must start
 * none. A broadcast with a real number must start one whose CallNumber extra holds that number.
 */
package com.jalrovik.flo.module;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.jalrovik.flo.FloAppTestCase;
import com.jalrovik.flo.FloHost;
import com.jalrovik.flo.app.FloApplication;

import org.junit.Test;

/** Another app asks for a call with the makecall broadcast; OpenApiReceiver starts the call path. */
public class OpenApiReceiverTest extends FloAppTestCase {

    /**
     * Takes started intents until it finds a ConferenceActivity; any other intents are consumed
     * and dropped, and null means none was started.
     */
    private Intent nextCall() {
        for (Intent i = FloHost.nextStarted(app); i != null; i = FloHost.nextStarted(app)) {
            if (i.getComponent().getClassName().endsWith(".ConferenceActivity")) return i;
        }
        return null;
    }

    @Test
    public void makecallBroadcastStartsTheCallAndAnEmptyNumberDoesNothing() throws Exception {
        // Both broadcasts are sent only after the device has a number, with up to 60 s allowed for
        // it.
        assertTrue(FloHost.settleUntil(() -> !FloApplication.getComponent(app).getConfig().getDeviceNumber().isEmpty(), 60000));

        app.sendBroadcast(new Intent("nemo.intent.action.THIRDAPP.makecall").putExtra("callNumber", ""));
        FloHost.settle(2000);
        assertNull(nextCall());

        app.sendBroadcast(new Intent("nemo.intent.action.THIRDAPP.makecall").putExtra("callNumber", "80010101"));
        FloHost.settle(2000);
        // The number travels from the broadcast's callNumber extra into the CallNumber extra of
        // the started conference screen.
        assertEquals("80010101", nextCall().getStringExtra("CallNumber"));
    }
}
