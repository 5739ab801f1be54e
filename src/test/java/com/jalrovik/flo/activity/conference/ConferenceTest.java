/*
 * Drives calls raised through the engine shadow. Each test opens the incoming-call screen,
 * answers, and opens ConferenceActivity through the IncomingCallTest helpers. Engine-side effects
 * are checked by reading the last JSON parameter the shadow recorded for a named engine call:
 * setMediaMute, setCustomLayout, getStatistics or startWhiteboard. Toolbar buttons go through
 * press, so the auto-hidden toolbar is shown before each click. remoteCells and remoteCell only
 * count cells already given a positive surface id.
 */
package com.jalrovik.flo.activity.conference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.media.AudioManager;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalrovik.flo.FloAppTestCase;
import com.jalrovik.flo.FloHost;
import com.jalrovik.flo.R;
import com.jalrovik.flo.activity.setting.SettingScreens;
import com.jalrovik.flo.activity.incomingcall.IncomingCallActivity;
import com.jalrovik.flo.activity.incomingcall.IncomingCallTest;
import com.valvirex.module.call.video.RemoteVideoCell;

import com.jalrovik.api.rest.sdk.data.DeviceOption;
import com.jalrovik.flo.app.FloApplication;
import com.jalrovik.flo.config.AppConfig;
import com.jalrovik.flo.openDanmaku.DanmakuView;
import com.valvirex.message.Message2;

import org.junit.Test;

import flo.stubs.shadows.ShadowCallSdkJni;
import flo.stubs.shadows.ShadowDeviceManagerInternalJni;

/** In an answered call the far end fills a video cell and the toolbar's actions reach the engine. */
public class ConferenceTest extends FloAppTestCase {

    @Test
    public void toolbarActionsReachTheEngineAndCellsFollowTheLayout() throws Exception {
        // The call flow below is exercised only with the app logged in.
        assertTrue(SettingScreens.loggedIn(app));
        // The slave camera's id "cam-1" is what the start_call report is checked for below.
        ShadowDeviceManagerInternalJni.addSlave("cam-1", "Room camera", "127.0.0.2", 4, "CAM");
        int call = ShadowCallSdkJni.raiseIncomingCall("1001", "Alice");
        // waitForStarted yields the started intent, and FloHost.open builds the activity from it.
        IncomingCallActivity incoming = FloHost.open(IncomingCallTest.waitForStarted(app, IncomingCallActivity.class));
        incoming.findViewById(R.id.answer).performClick();
        ConferenceActivity conference = IncomingCallTest.openConference(app, call);
        ViewGroup group = conference.findViewById(R.id.video_group);
        // the far end, in the layout the engine sent, gets a remote video cell on its surface
        assertTrue(FloHost.settleUntil(() -> remoteCell(group) != null, 5000));
        // the call's start is reported with the camera in use
        assertTrue(FloHost.settleUntil(() -> server.eventReports().stream().anyMatch(
                r -> r.contains("\"start_call\"") && r.contains("\"id\":\"cam-1\"")), 10000));

        TextView mic = conference.findViewById(R.id.mic);
        mic.performClick();
        assertTrue(FloHost.settleUntil(() -> engineMuted("MeidaType_Audio"), 5000));
        // Once muted, the mic button shows the unmute label, naming the next action rather than
        // the current state.
        assertEquals(app.getString(R.string.call_audio_unmute), mic.getText().toString());

        conference.findViewById(R.id.camera).performClick();
        assertTrue(FloHost.settleUntil(() -> engineMuted("MeidaType_PeopleVideo"), 5000));

        conference.findViewById(R.id.tv_time).performClick();
        // Tapping the call timer must make the engine request statistics.
        assertTrue(FloHost.settleUntil(() -> ShadowCallSdkJni.lastParam("getStatistics") != null, 5000));

        // an upward drag on the call screen turns the volume up
        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        // The volume starts at 0, so any rise proves the gesture worked.
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 0, 0);
        long t = SystemClock.uptimeMillis();
        // Each row is {action, y} at x = 300: down at y 400, then moves to 300 and 200, a
        // 200-pixel upward drag. Casting the float action back to int is exact for these small
        // constants.
        for (float[] e : new float[][]{{MotionEvent.ACTION_DOWN, 400}, {MotionEvent.ACTION_MOVE, 300}, {MotionEvent.ACTION_MOVE, 200}}) {
            // Arguments are evaluated left to right, so each event's down time is the previous
            // event time and its event time is 50 ms later: t0 to t0+50, then t0+50 to t0+100,
            // then t0+100 to t0+150.
            conference.onTouchEvent(MotionEvent.obtain(t, t += 50, (int) e[0], 300, e[1], 0));
        }
        assertTrue(audio.getStreamVolume(AudioManager.STREAM_MUSIC) > 0);

        press(conference, R.id.white_board);
        assertTrue(FloHost.settleUntil(() -> ShadowCallSdkJni.lastParam("startWhiteboard") != null, 5000));

        // A remote hangup with an empty reason ends the call, and the conference screen must
        // finish.
        ShadowCallSdkJni.raiseRemoteHangup(call, "");
        assertTrue(FloHost.settleUntil(conference::isFinishing, 5000));
    }

    @Test
    public void othersJoiningGetCellsAndTheLayoutButtonSwitchesMode() throws Exception {
        int call = ShadowCallSdkJni.raiseIncomingCall("1001", "Alice");
        ConferenceActivity conference = answer(call);
        ViewGroup group = conference.findViewById(R.id.video_group);
        // One far end must have exactly one cell with a surface before the second party joins.
        assertTrue(FloHost.settleUntil(() -> remoteCells(group) == 1, 5000));
        // with this side's mic muted, a second far end that joins outranks it for the two cells the
        // layout asks for, and the engine's layout gives it a cell too
        conference.findViewById(R.id.mic).performClick();
        assertTrue(FloHost.settleUntil(() -> engineMuted("MeidaType_Audio"), 5000));
        ShadowCallSdkJni.raiseParticipantJoined(call, "1004", "Dave");
        assertTrue(FloHost.settleUntil(() -> remoteCells(group) == 2, 5000));

        // toolbar action 8 goes out as 5002: the layout source moves on to its next mode
        String before = layoutMode();
        press(conference, R.id.layout);
        // Compares against the mode captured before the press. If no layout had been sent yet,
        // before is "" and any sent mode differs from it.
        assertTrue(FloHost.settleUntil(() -> !before.equals(layoutMode()), 5000));
    }

    @Test
    public void anotherPartyRecordingShowsTheRecordingButton() throws Exception {
        ConferenceActivity conference = answer(ShadowCallSdkJni.raiseIncomingCall("1001", "Alice"));
        // The recording view may appear only after the screen is built, so its existence is polled
        // before it is read.
        assertTrue(FloHost.settleUntil(() -> conference.findViewById(R.id.recoding) != null, 5000));
        TextView recording = conference.findViewById(R.id.recoding);
        assertEquals(View.GONE, recording.getVisibility());
        ShadowCallSdkJni.raiseRecordingState("RECORDING_STATE_ACTING", "room-1@soft");
        assertTrue(FloHost.settleUntil(() -> recording.getVisibility() == View.VISIBLE, 5000));
        assertEquals(app.getString(R.string.call_recording_close), recording.getText().toString());
        assertTrue("only the recorder may stop it", !recording.isEnabled());
        // Returning to idle must hide the button again.
        ShadowCallSdkJni.raiseRecordingState("RECORDING_STATE_IDLE", "room-1@soft");
        assertTrue(FloHost.settleUntil(() -> recording.getVisibility() == View.GONE, 5000));
    }

    @Test
    public void inAMeetingHandUpAndDownReachTheServerAndCaptionsShow() throws Exception {
        AppConfig config = FloApplication.getComponent(app).getConfig();
        // All three conditions must hold before push can be connected and business messages reach
        // this device.
        assertTrue(FloHost.settleUntil(() -> config.isLoggedIn() && config.isEnterpriseCloud()
                && !config.getAccessServer().isEmpty(), 60000));
        long id = config.getDeviceId();
        // the stand-in refuses licences; push connects once one is granted, as BusinessManager posts it
        FloApplication.getComponent(app).getSdkComponent()
                .postSticky(Message2.obtain(5, DeviceOption.create("2027-12-31", 30, false, false)));
        assertTrue(FloHost.settleUntil(() -> server.isPushConnected(id), 60000));

        // The extra arguments give the call a meeting number, "9001", which is the key
        // server.meetingList is queried with.
        int call = ShadowCallSdkJni.raiseIncomingCall("1001", "Alice", false, "9001");
        ConferenceActivity conference = answer(call);
        // Hand-up lists hold device URIs, so membership is checked with this device's URI.
        String me = config.getDeviceUri();
        press(conference, R.id.raise_hand);
        assertTrue(FloHost.settleUntil(() -> server.meetingList("9001", "handUp").contains(me), 5000));
        // Raising the hand hides the raise button, and lowering it brings the button back.
        assertEquals(View.GONE, conference.findViewById(R.id.raise_hand).getVisibility());
        press(conference, R.id.hand_down);
        assertTrue(FloHost.settleUntil(() -> !server.meetingList("9001", "handUp").contains(me), 5000));
        assertEquals(View.VISIBLE, conference.findViewById(R.id.raise_hand).getVisibility());

        DanmakuView captions = conference.findViewById(R.id.danmakuView);
        // captions come by push (subType 35): any action but "push" clears them, "push" shows its text
        server.pushBusinessMessage(id, 35, "{\"action\":\"clear\"}");
        assertTrue(FloHost.settleUntil(() -> captions.getVisibility() == View.GONE, 5000));
        server.pushBusinessMessage(id, 35, "{\"action\":\"push\",\"content\":\"Welcome\",\"location\":\"bottom\",\"scroll\":2}");
        assertTrue(FloHost.settleUntil(() -> captions.getVisibility() == View.VISIBLE, 5000));
    }

    /**
     * Same sequence as in the first test: open the incoming screen from its started intent, tap
     * answer, then open the conference screen for that call index.
     */
    private ConferenceActivity answer(int call) throws Exception {
        IncomingCallActivity incoming = FloHost.open(IncomingCallTest.waitForStarted(app, IncomingCallActivity.class));
        incoming.findViewById(R.id.answer).performClick();
        return IncomingCallTest.openConference(app, call);
    }

    /** The toolbar hides itself after 5 s: the remote's MENU key brings it back before the press. */
    private static void press(ConferenceActivity conference, int id) throws InterruptedException {
        View button = conference.findViewById(id);
        // The MENU key-up brings the toolbar back, and the settle lets that take effect before the
        // click lands.
        button.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MENU));
        FloHost.settle(500);
        button.performClick();
    }

    private static String layoutMode() {
        // lastParam gives null when no setCustomLayout call was recorded, and then "" is returned.
        String p = ShadowCallSdkJni.lastParam("setCustomLayout");
        // JsonElement.toString keeps JSON form, so a string mode keeps its quotes and a numeric
        // mode prints as digits. Either way, the before and after values compare consistently.
        return p == null ? "" : com.google.gson.JsonParser.parseString(p).getAsJsonObject().get("layoutMode").toString();
    }

    /**
     * Only direct children of the group are counted. A cell whose viewId is 0 or less has no
     * surface yet and is not counted.
     */
    private static int remoteCells(ViewGroup group) {
        int n = 0;
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof RemoteVideoCell && ((RemoteVideoCell) child).getViewId() > 0) {
                n++;
            }
        }
        return n;
    }

    private static boolean engineMuted(String media) {
        // Only the most recent setMediaMute call is read. Muting video after audio therefore makes
        // the audio check false, which is why each check runs right after its own click.
        String p = ShadowCallSdkJni.lastParam("setMediaMute");
        // Matching is by substring on the raw JSON, so "\"mute\":true" must appear with no spaces.
        return p != null && p.contains(media) && p.contains("\"mute\":true");
    }

    /**
     * Returns the first direct child cell with a positive surface id, or null if there is none.
     */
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
