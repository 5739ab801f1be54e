/*
 * Plugs a fake USB camera reporting old firmware into the logged-in app and answers the upgrade
 * screen's dialogs. The app asks for the screen by an action intent, and the test delivers each
 * one itself, building the screen or passing the intent to the live one. awaitDialog polls until
 * the dialog of a tag is shown and returns its message; click presses its positive button. The
 * first attempt loses a packet and fails; after the camera is replugged, the second attempt sends
 * four part images.
 */
package com.jalrovik.flo.usb.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DialogFragment;
import android.content.Intent;
import android.hardware.usb.UsbDevice;
import android.widget.TextView;

import com.jalrovik.flo.FloAppTestCase;
import com.jalrovik.flo.FloHost;
import com.jalrovik.flo.R;
import com.jalrovik.flo.activity.home.MainActivity;
import com.jalrovik.flo.app.FloApplication;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import flo.stubs.shadows.FakeUsbCamera;
import flo.stubs.shadows.UsbDevices;

/** An older USB camera is plugged in: the upgrade screen asks, sends the firmware and shows the result. */
public class UsbUpgradeActivityTest extends FloAppTestCase {

    /**
     * The current upgrade screen; null until the first upgrade intent arrives, and replaced by a
     * new one once the previous screen finishes.
     */
    private ActivityController<UsbUpgradeActivity> screen;

    /** Hands the upgrade intents the app started to the screen (singleTop), oldest first. */
    private void deliverUpgradeIntents() {
        List<Intent> intents = new ArrayList<>();
        for (Intent i = shadowOf(app).getNextStartedActivity(); i != null; i = shadowOf(app).getNextStartedActivity()) {
            if ("com.jalrovik.intent.action.activity.usb.upgrade".equals(i.getAction())) {
                // Each intent goes to the front of the list, so the list runs in the reverse of
                // the order getNextStartedActivity hands them out; the class is set so that
                // buildActivity can start the screen.
                intents.add(0, i.setClassName(app, UsbUpgradeActivity.class.getName()));
            }
        }
        for (Intent i : intents) {
            // A new screen is built when none exists or the last one is finishing; otherwise the
            // intent goes to the live screen through newIntent.
            if (screen == null || screen.get().isFinishing()) {
                screen = Robolectric.buildActivity(UsbUpgradeActivity.class, i).setup();
            } else {
                screen.newIntent(i);
            }
        }
    }

    /** Waits for the screen to show the dialog of this tag; returns its message. */
    private String awaitDialog(String tag) throws InterruptedException {
        assertTrue(tag, FloHost.settleUntil(() -> {
            // Pending intents are delivered on every poll, so the screen can appear while this
            // waits.
            deliverUpgradeIntents();
            return screen != null && !screen.get().isFinishing() && dialog(tag) != null;
        }, 30000));
        // The message is read from the R.id.message view inside the dialog.
        return ((TextView) dialog(tag).getView().findViewById(R.id.message)).getText().toString();
    }

    private DialogFragment dialog(String tag) {
        DialogFragment dialog = (DialogFragment) screen.get().getFragmentManager().findFragmentByTag(tag);
        // A dialog that is not yet added or has no view yet counts as not shown, so callers never
        // read from a missing view.
        return dialog != null && dialog.isAdded() && dialog.getView() != null ? dialog : null;
    }

    private void click(String tag) throws InterruptedException {
        dialog(tag).getView().findViewById(R.id.positive).performClick();
        // A short settle lets the click's effect run before the next step.
        FloHost.settle(250);
    }

    @Test
    public void firmwareIsSentAndTheResultShown() throws Exception {
        FloHost.open(new Intent(app, MainActivity.class));
        // The camera is only plugged in after login.
        assertTrue(FloHost.settleUntil(() -> FloApplication.getComponent(app).getConfig().isLoggedIn(), 60000));
        FakeUsbCamera firmware = FakeUsbCamera.forSerial("CAM0002");
        // All five version fields are set to the same old version.
        firmware.setVersions("0.9.0", "0.9.0", "0.9.0", "0.9.0", "0.9.0");
        // The first try loses a packet of the first file on the way: the camera refuses the file.
        firmware.losePacket(2);
        UsbDevice camera = UsbDevices.attach(app, UsbDevices.camera("CAM0002"));
        assertEquals("A new USB camera version is available", awaitDialog("start_upgrade"));
        click("start_upgrade");
        assertEquals("USB camera update failed", awaitDialog("upgrade_error"));
        // The failed attempt leaves a single image, and the camera did not accept it.
        assertEquals(1, firmware.getImages().size());
        assertFalse(firmware.getImages().get(0).accepted);
        click("upgrade_error");
        // Confirming the error finishes the screen, so the next attach builds a new one.
        assertTrue(screen.get().isFinishing());

        // Plugged in again, the update goes through: each part's file is sent and taken.
        UsbDevices.detach(app, camera);
        // The camera is unplugged and the app is given a second before it is plugged in again.
        FloHost.settle(1000);
        UsbDevices.attach(app, camera);
        assertEquals("A new USB camera version is available", awaitDialog("start_upgrade"));
        click("start_upgrade");
        assertEquals("USB camera updated", awaitDialog("upgrade_success"));
        List<String> taken = new ArrayList<>();
        // The first image is the failed one from before; every later image must be accepted and be
        // 2048 bytes long.
        for (FakeUsbCamera.Image image : firmware.getImages().subList(1, firmware.getImages().size())) {
            assertTrue(image.accepted);
            assertEquals(2048, image.bytes.length);
            taken.add(image.name);
        }
        // The parts must arrive in this order: uboot, rootfs, kernel, home.
        assertEquals(List.of("JalroVikUSBCamera-uboot.img", "JalroVikUSBCamera-rootfs.img",
                "JalroVikUSBCamera-kernel.img", "JalroVikUSBCamera-home.img"), taken);
        click("upgrade_success");
        assertTrue(screen.get().isFinishing());
    }
}
