package com.jalrovik.flo.activity.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;

import com.jalrovik.flo.FloAppTestCase;
import com.jalrovik.flo.FloHost;
import com.jalrovik.flo.R;
import com.jalrovik.flo.app.FloApplication;
import com.jalrovik.flo.config.AppConfig;

import org.junit.Test;

/** The meeting tab shows the device's own meeting from the stand-in; joining it meets the licence check. */
public class MeetingTabTest extends FloAppTestCase {

    @Test
    public void meetingTabShowsOwnMeetingAndJoinIsRefusedByTheLicenceCheck() throws Exception {
        AppConfig config = FloApplication.getComponent(app).getConfig();
        assertTrue(FloHost.settleUntil(() -> !config.getConferenceNumber().isEmpty(), 60000));
        MainActivity main = FloHost.open(new Intent(app, MainActivity.class));
        main.findViewById(R.id.tab_meeting).performClick();
        FloHost.settle(3000);

        TextView number = main.findViewById(R.id.confNumber);
        assertEquals(app.getString(R.string.conference_number, config.getConferenceNumber()), number.getText().toString());
        TextView count = main.findViewById(R.id.count);
        assertEquals(app.getString(R.string.conference_count, 8), count.getText().toString());

        main.findViewById(R.id.join_meeting).performClick();
        FloHost.settle(3000);
        assertEquals(app.getString(R.string.licence_expired), DialTabTest.toast());
    }
}
