package com.jalrovik.flo.activity.conference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalrovik.flo.FloAppTestCase;
import com.jalrovik.flo.FloHost;
import com.jalrovik.flo.R;
import com.jalrovik.flo.activity.incomingcall.IncomingCallActivity;
import com.jalrovik.flo.activity.incomingcall.IncomingCallTest;
import com.valvirex.module.call.video.RemoteVideoCell;

import org.junit.Test;

import flo.stubs.shadows.ShadowCallSdkJni;

/** In an answered call the far end fills a video cell and the toolbar's actions reach the engine. */
public class ConferenceTest extends FloAppTestCase {

    @Test
    public void toolbarActionsReachTheEngineAndCellsFollowTheLayout() throws Exception {
        int call = ShadowCallSdkJni.raiseIncomingCall("1001", "Alice");
        IncomingCallActivity incoming = FloHost.open(IncomingCallTest.waitForStarted(app, IncomingCallActivity.class));
        incoming.findViewById(R.id.answer).performClick();
        ConferenceActivity conference = IncomingCallTest.openConference(app, call);
        ViewGroup group = conference.findViewById(R.id.video_group);
        // the far end, in the layout the engine sent, gets a remote video cell on its surface
        assertTrue(FloHost.settleUntil(() -> remoteCell(group) != null, 5000));

        TextView mic = conference.findViewById(R.id.mic);
        mic.performClick();
        assertTrue(FloHost.settleUntil(() -> engineMuted("MeidaType_Audio"), 5000));
        assertEquals(app.getString(R.string.call_audio_unmute), mic.getText().toString());

        conference.findViewById(R.id.camera).performClick();
        assertTrue(FloHost.settleUntil(() -> engineMuted("MeidaType_PeopleVideo"), 5000));

        conference.findViewById(R.id.tv_time).performClick();
        assertTrue(FloHost.settleUntil(() -> ShadowCallSdkJni.lastParam("getStatistics") != null, 5000));

        ShadowCallSdkJni.raiseRemoteHangup(call, "");
        assertTrue(FloHost.settleUntil(conference::isFinishing, 5000));
    }

    private static boolean engineMuted(String media) {
        String p = ShadowCallSdkJni.lastParam("setMediaMute");
        return p != null && p.contains(media) && p.contains("\"mute\":true");
    }

    private static RemoteVideoCell remoteCell(ViewGroup group) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof RemoteVideoCell && ((RemoteVideoCell) child).getViewId() > 0) {
                return (RemoteVideoCell) child;
            }
        }
        return null;
    }
}
