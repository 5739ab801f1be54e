/*
 * Runs the app with its call engine shadowed by ShadowCallSdkJni. The test first waits until the
 * login's provision is in the engine's config. It then raises an incoming call, answers it on the
 * incoming-call screen and has the far end hang up with a kick-out reason. The end reason must
 * then show as a toast with the matching string.
 */
package com.jalrovik.flo.module;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.TextView;

import com.jalrovik.flo.FloAppTestCase;
import com.jalrovik.flo.FloHost;
import com.jalrovik.flo.R;
import com.jalrovik.flo.activity.incomingcall.IncomingCallActivity;
import com.jalrovik.flo.activity.incomingcall.IncomingCallTest;
import com.jalrovik.flo.app.FloApplication;
import com.jalrovik.flo.config.AppConfig;

import org.junit.Test;

import flo.stubs.shadows.ShadowCallSdkJni;

/** CallModule's housekeeping: the engine gets the device's provision, and a call's end reason is shown. */
public class CallModuleTest extends FloAppTestCase {

    @Test
    public void engineIsProvisionedAndEndReasonShown() throws Exception {
        AppConfig config = ((FloApplication) app).getComponent().getConfig();
        // The engine's config must contain the device URI that login stored; 30 s are allowed for
        // the login.
        assertTrue("the login's provision reaches the engine", FloHost.settleUntil(() -> config.isLoggedIn()
                && ShadowCallSdkJni.config().contains(config.getDeviceUri()), 30000));

        // Returns the id of the raised call, which the later steps use to address it.
        int call = ShadowCallSdkJni.raiseIncomingCall("1001", "Alice");
        IncomingCallActivity incoming = FloHost.open(IncomingCallTest.waitForStarted(app, IncomingCallActivity.class));
        incoming.findViewById(R.id.answer).performClick();
        IncomingCallTest.openConference(app, call);
        // The reason CONFMGMT_KICKOUT must produce the call_disconnect_conference_kickout text, as
        // the assert below checks.
        ShadowCallSdkJni.raiseRemoteHangup(call, "CONFMGMT_KICKOUT");
        String text = app.getString(R.string.call_disconnect_conference_kickout);
        // Only toasts that have a custom view are considered, and their text is read from the
        // R.id.text view inside it.
        assertTrue(FloHost.settleUntil(() -> shadowOf(app).getShownToasts().stream().anyMatch(t -> t.getView() != null
                && text.equals(((TextView) t.getView().findViewById(R.id.text)).getText().toString())), 5000));
    }
}
