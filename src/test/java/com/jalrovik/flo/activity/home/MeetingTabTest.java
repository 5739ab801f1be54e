/*
 * Tests the main screen's meeting tab in two ways. The first serves the live host and waits until
 * the config has a conference number. It then checks the tab's number and count, the invite QR
 * dialog and a join that the licence check refuses. The second empties the stored number and
 * switches a config option off, then checks that the settings tab still shows its list.
 */
package com.jalrovik.flo.activity.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalrovik.flo.FloAppTestCase;
import com.jalrovik.flo.FloHost;
import com.jalrovik.flo.R;
import com.jalrovik.flo.app.FloApplication;
import com.jalrovik.flo.config.AppConfig;


import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** The meeting tab shows the device's own meeting and its invite QR dialog; joining it meets the licence check. */
public class MeetingTabTest extends FloAppTestCase {

    @Test
    public void meetingTabShowsOwnMeetingAndJoinIsRefusedByTheLicenceCheck() throws Exception {
        // The invite image's address is built under the live host name, so that host must answer;
        // serveLiveHost starts the second listener on port 443 for it.
        server.serveLiveHost();
        AppConfig config = FloApplication.getComponent(app).getConfig();
        // The config's conference number is empty until it is filled in later, so the test waits
        // up to 60 s before opening the screen.
        assertTrue(FloHost.settleUntil(() -> !config.getConferenceNumber().isEmpty(), 60000));
        MainActivity main = FloHost.open(new Intent(app, MainActivity.class));
        main.findViewById(R.id.tab_meeting).performClick();
        FloHost.settle(3000);

        TextView number = main.findViewById(R.id.confNumber);
        assertEquals(app.getString(R.string.conference_number, config.getConferenceNumber()), number.getText().toString());
        TextView count = main.findViewById(R.id.count);
        // The expected count of 8 must agree with the session count in the server data for this
        // device's meeting.
        assertEquals(app.getString(R.string.conference_count, 8), count.getText().toString());

        // the invite QR dialog draws the image whose address the live server gives
        main.findViewById(R.id.invite_qrcode).performClick();
        FloHost.settle(3000);
        Dialog qr = ShadowDialog.getLatestDialog();
        assertTrue(qr.isShowing());
        assertEquals(app.getString(R.string.qrcode_invite_tip), ((TextView) qr.findViewById(R.id.tip)).getText().toString());
        ImageView image = qr.findViewById(R.id.qrcode);
        // The image loads after the dialog shows, so the test waits up to 10 s for a drawable
        // instead of checking at once.
        assertTrue(FloHost.settleUntil(() -> image.getDrawable() != null, 10000));
        qr.dismiss();

        main.findViewById(R.id.join_meeting).performClick();
        FloHost.settle(3000);
        // The licence answer always reports no licence, so joining gives the licence-expired toast
        // instead of a call.
        assertEquals(app.getString(R.string.licence_expired), DialTabTest.toast());
    }

    @Test
    public void tabsRebuiltWithoutTheMeetingShowTheSettingsInItsSlot() throws Exception {
        AppConfig config = FloApplication.getComponent(app).getConfig();
        assertTrue(FloHost.settleUntil(() -> !config.getConferenceNumber().isEmpty(), 60000));
        MainActivity main = FloHost.open(new Intent(app, MainActivity.class));
        main.findViewById(R.id.tab_meeting).performClick();
        FloHost.settle(1000);

        // Emptying the stored conference number and switching the option off rebuild the tabs
        // without the meeting; the settings tab must then show its list in that slot.
        app.getSharedPreferences("_config", 0).edit().putString("conferenceNumber", "").commit();
        config.setCustomerExperienceNemo("off");
        FloHost.settle(1000);
        main.findViewById(R.id.tab_setting).performClick();
        FloHost.settle(1000);
        View settings = main.findViewById(R.id.setting_listview);
        assertTrue(settings != null && settings.isShown());
    }
}
