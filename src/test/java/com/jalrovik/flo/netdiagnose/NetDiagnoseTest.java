/*
 * Walks the settings' network diagnosis screens the way the app starts them. Item 0 of
 * NetDiagnoseActivity leads through RealDiagnoseActivity to the result screen; with the server's
 * net-tool server closed, a rerun leads to the error screen instead. Item 1 opens PingActivity.
 * The app starts these screens by intent, so the helpers pick them out of the started intents and
 * open each one with FloHost.open. next takes what has already been started, and awaitNext polls
 * for up to 30 s.
 */
package com.jalrovik.flo.netdiagnose;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.text.TextUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.jalrovik.flo.FloAppTestCase;
import com.jalrovik.flo.FloHost;
import com.jalrovik.flo.R;
import com.jalrovik.flo.app.FloApplication;

import org.junit.Test;

/** The network diagnosis and ping screens of the settings, run against the server stand-in's net-tool server. */
public class NetDiagnoseTest extends FloAppTestCase {

    @Test
    public void diagnosisShowsTheResultAndAnUnreachableServerShowsTheError() throws Exception {
        // Up to 60 s are allowed for login to store a security key before the diagnosis list is
        // opened.
        assertTrue(FloHost.settleUntil(() -> !TextUtils.isEmpty(
                FloApplication.getComponent(app).getConfig().getSecurity()), 60000));
        NetDiagnoseActivity list = FloHost.open(new Intent(app, NetDiagnoseActivity.class));
        clickItem(list, 0);
        FloHost.open(next(RealDiagnoseActivity.class));
        Intent result = awaitNext(DiagnoseResultActivity.class);
        DiagnoseResultActivity shown = FloHost.open(result);
        // Each quality line must have a non-blank word after its label, so an empty value fails
        // the match.
        assertTrue(text(shown, R.id.net_send_quality).matches("Sending: \\S.*"));
        assertTrue(text(shown, R.id.net_receive_quality).matches("Receiving: \\S.*"));

        // With the net-tool server closed, the rerun below can no longer reach it and must end on
        // the error screen.
        server.netToolServer().close();
        shown.findViewById(R.id.rediagnose).performClick();
        FloHost.open(next(RealDiagnoseActivity.class));
        assertNotNull(awaitNext(DiagnoseErrorActivity.class));
    }

    @Test
    public void pingOfATypedAddressShowsTheOutputOfTheCommand() throws Exception {
        clickItem(FloHost.open(new Intent(app, NetDiagnoseActivity.class)), 1);
        PingActivity ping = FloHost.open(next(PingActivity.class));
        EditText address = ping.findViewById(R.id.ping_address_input);
        Button start = ping.findViewById(R.id.ping_start);
        address.setText("127.0.0.1");
        start.performClick();
        // no ping program on this machine: the failure to start it is the line shown
        assertTrue(FloHost.settleUntil(() -> text(ping, R.id.ping_result).contains("\nCannot run program \"ping\""), 5000));
        // The output starts with a start ping line, and the button reads Stop while the command is
        // running.
        assertTrue(text(ping, R.id.ping_result).startsWith("start ping"));
        assertEquals("Stop", start.getText().toString());
        start.performClick();
        // Pressing the button again appends a stop ping line and sets the label back to Start.
        assertTrue(FloHost.settleUntil(() -> text(ping, R.id.ping_result).endsWith("\nstop ping"), 3000));
        assertEquals("Start", start.getText().toString());

        address.setText("");
        // An empty address must disable the start button.
        assertFalse(start.isEnabled());
    }

    private static void clickItem(NetDiagnoseActivity list, int position) throws InterruptedException {
        ListView items = list.findViewById(R.id.setting_listview);
        // The item's view comes from the list's own adapter, and the position is also passed as
        // the item id.
        items.performItemClick(items.getAdapter().getView(position, null, items), position, position);
        // Settles so that the screen the click starts is queued before the caller looks for it.
        FloHost.settle(2000);
    }

    private static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The next started screen of this type, passing over the floating windows the app opens beside. */
    private Intent next(Class<?> type) {
        // Intents of any other type are consumed and lost, so a later call can't find them.
        for (Intent i = FloHost.nextStarted(app); i != null; i = FloHost.nextStarted(app)) {
            if (i.getComponent().getClassName().equals(type.getName())) {
                return i;
            }
        }
        return null;
    }

    private Intent awaitNext(Class<?> type) throws InterruptedException {
        Intent[] found = new Intent[1];
        // Once a match is found it is kept in found[0] and is not looked for again, since next
        // consumes intents; the one-cell array lets the lambda write it. If 30 s pass with no
        // match, the result is null.
        FloHost.settleUntil(() -> found[0] != null || (found[0] = next(type)) != null, 30000);
        return found[0];
    }
}
