/*
 * Logs in through MainActivity and attaches a USB camera, so the app sends a licence check to the
 * server and shows one toast. It then opens the charge screen directly, passing the camera serial
 * as "sn". Confirming the "charge" dialog sends a bind request, which the server refuses. So the
 * toast count stays at one and the screen finishes.
 */
package com.jalrovik.flo.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.DialogFragment;
import android.content.Intent;
import android.widget.TextView;

import com.jalrovik.flo.FloAppTestCase;
import com.jalrovik.flo.FloHost;
import com.jalrovik.flo.R;
import com.jalrovik.flo.activity.home.MainActivity;
import com.jalrovik.flo.app.FloApplication;

import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import flo.stubs.shadows.UsbDevices;

/** The user confirms charging a licence for the plugged-in USB camera; the server refuses it. */
public class UsbCameraChargeActivityTest extends FloAppTestCase {

    @Test
    public void chargeIsRefusedAndNothingIsCharged() throws Exception {
        FloHost.open(new Intent(app, MainActivity.class));
        // The camera is attached only once login has been seen.
        assertTrue(FloHost.settleUntil(() -> FloApplication.getComponent(app).getConfig().isLoggedIn(), 60000));
        UsbDevices.attach(app, UsbDevices.camera("CAM0003"));
        assertTrue(FloHost.settleUntil(() -> server.cameraLicenceRequests().contains("check CAM0003"), 20000));
        // This count of one is the baseline for the final check, so any later toast fails the
        // test.
        assertTrue(FloHost.settleUntil(() -> ShadowToast.shownToastCount() == 1, 20000)); // "USB camera found"

        // As BusinessManager opens it when the check says the camera's licence can be charged.
        UsbCameraChargeActivity screen = FloHost.open(new Intent(app, UsbCameraChargeActivity.class)
                .putExtra("sn", "CAM0003"));
        // The dialog is found by its tag "charge" in the framework fragment manager, where the
        // activity placed it on opening.
        DialogFragment dialog = (DialogFragment) screen.getFragmentManager().findFragmentByTag("charge");
        String number = FloApplication.getComponent(app).getConfig().getDeviceNumber();
        assertEquals("Activate the licence for device " + number,
                ((TextView) dialog.getView().findViewById(R.id.message)).getText().toString());
        // Confirming must send exactly one more request to the server.
        dialog.getView().findViewById(R.id.positive).performClick();

        assertTrue(FloHost.settleUntil(() -> server.cameraLicenceRequests().size() == 2, 20000));
        // The exact list proves the check came before the bind and that nothing else was sent.
        assertEquals(List.of("check CAM0003", "bind CAM0003"), server.cameraLicenceRequests());
        // The fixed wait lets a late success toast or other effect arrive before the negative
        // checks below.
        FloHost.settle(2000);
        // No licence was charged: no success message, and the screen has closed.
        assertEquals(1, ShadowToast.shownToastCount());
        assertTrue(screen.isFinishing());
    }
}
