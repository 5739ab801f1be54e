/*
 * Feeds the app connectivity and hotspot broadcasts and checks what follows. Losing the network
 * closes an open incoming-call screen and publishes NetworkState.EMPTY on the event bus, and
 * getting it back publishes a state with the new type. The hotspot state switches the engine's
 * video input check on or off. The static connectivity helper is also used by other tests: it sets
 * the shadowed ConnectivityManager's active network before sending the broadcast, so receivers
 * that query it see the new state, and then settles.
 */
package com.jalrovik.flo.module;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.jalrovik.flo.FloAppTestCase;
import com.jalrovik.flo.FloHost;
import com.jalrovik.flo.app.FloApplication;
import com.jalrovik.network.NetworkState;
import com.valvirex.message.EventBus;

import org.junit.Test;
import org.robolectric.shadows.ShadowNetworkInfo;

import flo.stubs.shadows.ShadowCallSdkJni;

/** NetworkManager follows the connectivity broadcasts, WifiApModule the hotspot broadcasts. */
public class NetworkStateTest extends FloAppTestCase {

    @Test
    public void losingTheNetworkClosesTheIncomingCallAndItsReturnIsPublished() throws Exception {
        EventBus bus = FloApplication.getComponent(app).getSdkComponent();
        // The call screen is started by the app and not by the test, so the started intents are
        // scanned for it.
        ShadowCallSdkJni.raiseIncomingCall("10001", "Peer");
        FloHost.settle(2000);
        Activity prompt = null;
        // Stops at the first IncomingCallActivity or when no intents are left; if none is found,
        // prompt stays null and the next line fails.
        for (Intent i = FloHost.nextStarted(app); i != null && prompt == null; i = FloHost.nextStarted(app)) {
            if (i.getComponent().getClassName().endsWith(".IncomingCallActivity")) {
                prompt = FloHost.open(i);
            }
        }
        assertFalse(prompt.isFinishing());

        connectivity(app, NetworkInfo.State.DISCONNECTED, ConnectivityManager.TYPE_WIFI);
        assertTrue(prompt.isFinishing());
        // The message read from the bus after the loss must carry NetworkState.EMPTY itself.
        assertEquals(NetworkState.EMPTY, bus.observe(1000).toBlocking().first().getObj());

        connectivity(app, NetworkInfo.State.CONNECTED, ConnectivityManager.TYPE_ETHERNET);
        // After reconnecting, the bus message carries a NetworkState whose type is the ethernet
        // type that was reported.
        assertEquals(ConnectivityManager.TYPE_ETHERNET, ((NetworkState) bus.observe(1000).toBlocking().first().getObj()).type);
    }

    @Test
    public void hotspotStateSwitchesTheVideoInputCheck() throws Exception {
        // A wifi_state of 13 must turn the engine's video input check on and 11 must turn it off,
        // as the asserts show.
        app.sendBroadcast(new Intent("android.net.wifi.WIFI_AP_STATE_CHANGED").putExtra("wifi_state", 13));
        FloHost.settle(1000);
        assertEquals("{\"enabled\":true}", ShadowCallSdkJni.lastParam("setVideoInputCheck"));
        app.sendBroadcast(new Intent("android.net.wifi.WIFI_AP_STATE_CHANGED").putExtra("wifi_state", 11));
        FloHost.settle(1000);
        assertEquals("{\"enabled\":false}", ShadowCallSdkJni.lastParam("setVideoInputCheck"));
    }

    /** The device's network becomes this state and type, as the connectivity broadcast tells. */
    public static void connectivity(Application app, NetworkInfo.State state, int type) throws InterruptedException {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Only CONNECTED maps to a connected detailed state; every other state is reported as
        // disconnected.
        NetworkInfo.DetailedState detail = state == NetworkInfo.State.CONNECTED
                ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED;
        // The active network is set before the broadcast goes out, so anything that reads it while
        // handling the broadcast sees the new state.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(detail, type, 0, true, state));
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        FloHost.settle(1000);
    }
}
