/*
 * Raises calls from the call engine through ShadowCallSdkJni and follows them on screen.
 * raiseIncomingCall returns a call handle, and callState of that handle becomes null once the
 * engine has ended the call. waitForStarted pulls the matching activity intent from the started
 * queue, and FloHost.open shows it. openConference returns the screen only after three things
 * hold: the conference intent was started, the call is connected and the ConferenceFragment is
 * present.
 */
package com.jalrovik.flo.activity.incomingcall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.jalrovik.flo.FloAppTestCase;
import com.jalrovik.flo.FloHost;
import com.jalrovik.flo.R;
import com.jalrovik.flo.activity.conference.ConferenceActivity;
import com.jalrovik.flo.activity.conference.ConferenceFragment;
import com.jalrovik.flo.activity.setting.SettingAutoAnswerActivity;
import com.jalrovik.flo.app.FloApplication;
import com.jalrovik.flo.config.AppConfig;

import org.junit.Test;

import flo.stubs.shadows.ShadowCallSdkJni;

/** An incoming call from the engine rings on IncomingCallActivity; answered, it becomes the conference. */
public class IncomingCallTest extends FloAppTestCase {

    @Test
    public void incomingCallIsAnsweredAndHungUp() throws Exception {
        int call = ShadowCallSdkJni.raiseIncomingCall("1001", "Alice");
        IncomingCallActivity incoming = FloHost.open(waitForStarted(app, IncomingCallActivity.class));
        assertEquals("Alice", ((TextView) incoming.findViewById(R.id.displayName)).getText().toString());

        incoming.findViewById(R.id.answer).performClick();
        ConferenceActivity conference = openConference(app, call);

        conference.findViewById(R.id.hang_up).performClick();
        // The screen is expected to finish only after the engine has dropped the call.
        assertTrue(FloHost.settleUntil(() -> ShadowCallSdkJni.callState(call) == null, 5000));
        assertTrue(FloHost.settleUntil(conference::isFinishing, 5000));
    }

    @Test
    public void declinedCallEnds() throws Exception {
        int call = ShadowCallSdkJni.raiseIncomingCall("1002", "Bob");
        IncomingCallActivity incoming = FloHost.open(waitForStarted(app, IncomingCallActivity.class));

        incoming.findViewById(R.id.hangup).performClick();
        assertTrue(FloHost.settleUntil(() -> ShadowCallSdkJni.callState(call) == null, 5000));
        assertTrue(FloHost.settleUntil(incoming::isFinishing, 3000));
    }

    @Test
    public void autoAnswerSetInSettingsAnswersByItself() throws Exception {
        AppConfig config = FloApplication.getComponent(app).getConfig();
        // The device record must exist on the server before the chosen mode can be uploaded to it.
        assertTrue(FloHost.settleUntil(() -> server.device(config.getDeviceId()) != null, 60000));
        SettingAutoAnswerActivity settings = FloHost.open(new Intent(app, SettingAutoAnswerActivity.class));
        ((ListView) settings.findViewById(R.id.setting_listview)).performItemClick(null, 1, 1);
        // The tap at list position 1 must upload the pair "autoAnswer":"1". The device record's
        // JSON text is searched for it for up to 5 seconds.
        assertTrue(FloHost.settleUntil(() -> server.device(config.getDeviceId()).contains("\"autoAnswer\":\"1\""), 5000));

        // the peer's side flags the call for auto-answer, as the device's uploaded mode asks
        int call = ShadowCallSdkJni.raiseIncomingCall("1003", "Carol", true);
        // No answer button is pressed here, so reaching a connected conference shows the call was
        // answered by itself.
        openConference(app, call);
    }

    /** Waits for the answered call to connect and opens the conference screen the app started. */
    public static ConferenceActivity openConference(Application app, int call) throws Exception {
        // The intent is taken from the queue before anything else, so activities started later
        // cannot be mistaken for it.
        Intent started = waitForStarted(app, ConferenceActivity.class);
        // The screen is opened only after the engine reports the call as connected.
        assertTrue(FloHost.settleUntil(() -> "CALL_STATE_CONNECTED".equals(ShadowCallSdkJni.callState(call)), 5000));
        ConferenceActivity conference = FloHost.open(started);
        // The fragment is looked up by the tag "ConferenceActivity" in the framework fragment
        // manager, not the support one.
        assertTrue(FloHost.settleUntil(() -> conference.getFragmentManager()
                .findFragmentByTag("ConferenceActivity") instanceof ConferenceFragment, 5000));
        return conference;
    }

    /** The next activity of that class the app started, skipping others. */
    public static Intent waitForStarted(Application app, Class<? extends Activity> type) throws Exception {
        // A one-element array lets the lambda store what it finds, because captured locals must be
        // effectively final.
        Intent[] found = new Intent[1];
        FloHost.settleUntil(() -> {
            // Intents for other classes are consumed and lost during the search.
            for (Intent i = FloHost.nextStarted(app); i != null; i = FloHost.nextStarted(app)) {
                if (i.getComponent().getClassName().equals(type.getName())) {
                    found[0] = i;
                    return true;
                }
            }
            return false;
        }, 20000);
        // The result of settleUntil is ignored. A timeout after 20 seconds shows up here as a
        // null, with the class name in the failure message.
        assertNotNull(type.getSimpleName() + " not started", found[0]);
        return found[0];
    }
}
