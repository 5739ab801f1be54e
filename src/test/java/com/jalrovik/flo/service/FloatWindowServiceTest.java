/*
 * Opens MainActivity so the app is in front, then switches the shadowed connectivity and reads the
 * service starts and stops the app makes. On disconnect, FloatWindowService must be started with
 * the hint text, and on reconnect it must be stopped. The test builds the service from the started
 * intent itself to see the window view it adds to the WindowManager, and destroys it to see that
 * view removed.
 */
package com.jalrovik.flo.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.jalrovik.flo.FloAppTestCase;
import com.jalrovik.flo.FloHost;
import com.jalrovik.flo.R;
import com.jalrovik.flo.activity.home.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowNetworkInfo;

/** While the app is in front, BusinessManager shows the "network inactive" hint when the network goes and hides it when it's back. */
public class FloatWindowServiceTest extends FloAppTestCase {

    @Test
    public void networkLossShowsTheHintAndItsReturnHidesIt() throws Exception {
        FloHost.open(new Intent(app, MainActivity.class));
        // Empties the queue of services started so far, so the later scan only sees the services
        // started by the disconnect.
        while (shadowOf(app).getNextStartedService() != null) {
            // the hints of the start
        }
        connectivity(NetworkInfo.State.DISCONNECTED);
        // Several services may be started together, so the last FloatWindowService intent is the
        // one taken.
        Intent shown = lastStarted(FloatWindowService.class);
        assertNotNull("hint shown", shown);
        assertEquals(app.getString(R.string.network_inactive), shown.getStringExtra("hint"));
        ServiceController<FloatWindowService> service = Robolectric.buildService(FloatWindowService.class, shown)
                .create().startCommand(0, 1);
        WindowManager wm = (WindowManager) app.getSystemService(Context.WINDOW_SERVICE);
        // The hint is taken to be the view most recently added to the window manager.
        View hint = views(wm).get(views(wm).size() - 1);
        assertEquals(app.getString(R.string.network_inactive), ((TextView) hint.findViewById(R.id.text)).getText().toString());

        connectivity(NetworkInfo.State.CONNECTED);
        // Reconnecting must stop FloatWindowService; it is the next stopped service in the queue.
        Intent stopped = shadowOf(app).getNextStoppedService();
        assertNotNull("hint hidden", stopped);
        assertEquals(FloatWindowService.class.getName(), stopped.getComponent().getClassName());
        service.destroy();
        // Destroying the service must remove its hint view from the window manager.
        assertEquals(false, views(wm).contains(hint));
    }

    /**
     * Consumes every queued started service, not only the matching ones.
     */
    private Intent lastStarted(Class<?> type) {
        Intent last = null;
        for (Intent i = shadowOf(app).getNextStartedService(); i != null; i = shadowOf(app).getNextStartedService()) {
            if (type.getName().equals(i.getComponent().getClassName())) {
                last = i;
            }
        }
        return last;
    }

    private void connectivity(NetworkInfo.State state) throws InterruptedException {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo.DetailedState detail = state == NetworkInfo.State.CONNECTED
                ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED;
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(detail, ConnectivityManager.TYPE_ETHERNET, 0, true, state));
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        FloHost.settle(1000);
    }

    private static java.util.List<View> views(WindowManager wm) {
        // The added views are read from Robolectric's shadow of the window manager.
        return ((org.robolectric.shadows.ShadowWindowManagerImpl) org.robolectric.shadow.api.Shadow.extract(wm)).getViews();
    }
}
