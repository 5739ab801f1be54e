/*
 * Runs the quick self test with no camera attached and reads the result label of each item. It
 * waits for the speaker dialog, checks network and camera, confirms the speaker, then checks the
 * microphone and the rediagnose button.
 */
package com.jalrovik.flo.activity.selftest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.DialogFragment;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.jalrovik.flo.FloAppTestCase;
import com.jalrovik.flo.FloHost;
import com.jalrovik.flo.R;
import com.jalrovik.flo.app.FloApplication;

import org.junit.Test;

/** The self test of the settings runs its four items; with no camera attached, camera and microphone fail. */
public class QuickSelfTestTest extends FloAppTestCase {

    @Test
    public void selfTestShowsTheResultOfEachItem() throws Exception {
        // Waits for setup to produce a non-empty security value before the self test starts.
        assertTrue(FloHost.settleUntil(() -> !TextUtils.isEmpty(
                FloApplication.getComponent(app).getConfig().getSecurity()), 60000));
        QuickSelfTestActivity test = FloHost.open(new Intent(app, QuickSelfTestActivity.class).putExtra("firstRun", false));

        // By the time the speaker dialog appears, the network and camera items already have
        // results to check.
        assertTrue(FloHost.settleUntil(() -> test.getFragmentManager().findFragmentByTag("SpeakerDialog") != null, 30000));
        View network = test.findViewById(R.id.network);
        // The pattern needs a non-blank character after the label, so an empty quality value
        // fails.
        assertTrue(((TextView) network.findViewById(R.id.send_quality)).getText().toString().matches("Sending: \\S.*"));
        assertTrue(((TextView) network.findViewById(R.id.receive_quality)).getText().toString().matches("Receiving: \\S.*"));
        assertEquals("Camera not found", result(test, R.id.camera));

        DialogFragment speaker = (DialogFragment) test.getFragmentManager().findFragmentByTag("SpeakerDialog");
        // Pressing the positive button answers the speaker item, after which it reads Normal.
        speaker.getDialog().findViewById(R.id.positive).performClick();
        FloHost.settle(1000);
        assertEquals("Normal", result(test, R.id.speaker));
        assertEquals("Microphone not found", result(test, R.id.micphone));
        assertEquals(View.VISIBLE, test.findViewById(R.id.rediagnose).getVisibility());
    }

    private static String result(QuickSelfTestActivity test, int item) {
        // Each item is its own sub-layout with an R.id.result view, so the lookup is scoped to
        // that item.
        return ((TextView) test.findViewById(item).findViewById(R.id.result)).getText().toString();
    }
}
