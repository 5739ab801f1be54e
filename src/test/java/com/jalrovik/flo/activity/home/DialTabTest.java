/*
 * Drives the home screen's dial tab from end to end. openMainWithCamera waits for setup, attaches
 * a camera and opens MainActivity. Each test then taps dial or a history row and uses nextCall to
 * read back the ConferenceActivity intent that the app started. nextCall consumes every started
 * intent up to the match, so each check sees only calls placed after the previous check.
 */
package com.jalrovik.flo.activity.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.jalrovik.flo.FloAppTestCase;
import com.jalrovik.flo.FloHost;
import com.jalrovik.flo.R;
import com.jalrovik.flo.app.FloApplication;
import com.jalrovik.flo.data.CallRecord;
import com.jalrovik.flo.data.UpdateInfo;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import flo.stubs.shadows.ShadowDeviceManagerInternalJni;

/** The dial tab places calls through UsbCameraPresenter and CallModule to ConferenceActivity. */
public class DialTabTest extends FloAppTestCase {

    /** The next ConferenceActivity the app started (floating windows skipped), or null. */
    static Intent nextCall(android.app.Application app) {
        // Each nextStarted call removes one intent from the queue. Intents that are not conference
        // intents are dropped for good, and the loop returns null once the queue is empty.
        for (Intent i = FloHost.nextStarted(app); i != null; i = FloHost.nextStarted(app)) {
            if (i.getComponent().getClassName().endsWith(".ConferenceActivity")) return i;
        }
        return null;
    }

    static String toast() {
        android.widget.Toast t = ShadowToast.getLatestToast();
        // Returns null when no toast has been shown. Otherwise the message is read from the
        // R.id.text child of the toast's view.
        return t == null ? null : ((TextView) t.getView().findViewById(R.id.text)).getText().toString();
    }

    /** Once logged in, with a camera of the main type plugged in before the home screen opens. */
    static MainActivity openMainWithCamera(android.app.Application app) throws Exception {
        // A non-empty conference number marks the end of setup. The assertion fails the test if
        // setup takes more than 60 seconds.
        assertTrue(FloHost.settleUntil(() -> !FloApplication.getComponent(app).getConfig().getConferenceNumber().isEmpty(), 60000));
        ShadowDeviceManagerInternalJni.addSlave("cam-1", "Room camera", "127.0.0.2", 4, "CAM");
        // Gives the app a second to see the new camera before MainActivity is created.
        FloHost.settle(1000);
        return FloHost.open(new Intent(app, MainActivity.class));
    }

    @Test
    public void typedNumberIsDialledAndRefusedByTheLicenceCheck() throws Exception {
        MainActivity main = openMainWithCamera(app);
        assertEquals(View.VISIBLE, main.findViewById(R.id.tab_meeting).getVisibility());
        assertEquals(app.getString(R.string.activation_code_expired_tip), main.mLicenseWarning.getText().toString());
        assertEquals(View.VISIBLE, main.mLicenseWarning.getVisibility());

        main.findViewById(R.id.dial).performClick();
        FloHost.settle(2000);
        // This lookup also drains anything the app started earlier, so the next nextCall can only
        // return the call placed with the typed number.
        assertNull("an empty number places no call", nextCall(app));

        // Fragment 0 is cast to DialFragment, so the dial tab must be the first fragment added.
        DialFragment dial = (DialFragment) main.getSupportFragmentManager().getFragments().get(0);
        dial.mNumberInput.setText("9001234");
        main.findViewById(R.id.dial).performClick();
        FloHost.settle(2000);
        Intent call = nextCall(app);
        assertEquals("9001234", call.getStringExtra("CallNumber"));

        Activity conference = FloHost.open(call);
        // The conference screen refuses the call itself: it shows the licence_expired toast and
        // finishes.
        assertEquals(app.getString(R.string.licence_expired), toast());
        assertTrue(conference.isFinishing());
    }

    @Test
    public void placedCallIsListedAndPickingItDialsAgain() throws Exception {
        // the licence check refuses every join; the test begins behind it, where the join saves its history
        UpdateInfo placed = new UpdateInfo();
        placed.setCallUri("80010101@soft");
        placed.setDisplayName("Harbour Room");
        placed.setNumber("80010101");
        placed.setTimestamp(System.currentTimeMillis());
        placed.setType(0);
        // The record is saved before MainActivity opens, so the history list finds it when the
        // screen is built.
        FloApplication.getComponent(app).getRoomStore().save(placed);

        MainActivity main = openMainWithCamera(app);
        ListView list = main.findViewById(R.id.listview);
        int row = -1;
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // If several rows match, row keeps the last index. It stays -1 when none match.
            if ("80010101".equals(((CallRecord) list.getAdapter().getItem(i)).getNumber())) row = i;
        }
        assertTrue("the placed call is listed", row >= 0);
        list.performItemClick(null, row, row);
        FloHost.settle(2000);
        assertEquals("80010101", nextCall(app).getStringExtra("CallNumber"));
    }
}
