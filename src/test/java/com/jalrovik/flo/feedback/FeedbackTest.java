/*
 * Checks that log uploads reach the test server's feedback list. One upload is started by hand
 * from the settings pages, and the other is started by a crash of the last session once the
 * network comes back. Both tests poll with FloHost.settleUntil and read server.feedbackUploads(),
 * whose entries are strings that hold the uploaded name and end with the bracketed log file name.
 */
package com.jalrovik.flo.feedback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.jalrovik.flo.FloAppTestCase;
import com.jalrovik.flo.FloHost;
import com.jalrovik.flo.activity.setting.SettingScreens;

import android.app.Activity;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;

import com.jalrovik.flo.app.FloApplication;
import com.jalrovik.flo.config.AppConfig;
import com.jalrovik.flo.module.NetworkStateTest;

import flo.stubs.shadows.ShadowCrashReport;

import org.junit.Test;

/** The log upload: packed on the device and kept by the server stand-in. */
public class FeedbackTest extends FloAppTestCase {

    @Test
    public void uploadLogSendsTheLogsWithTheNameSetOnTheGeneralPage() throws Exception {
        assertTrue(SettingScreens.loggedIn(app));
        Activity general = SettingScreens.fromSettingsTab(app, 0);
        // Row 5 of the first settings page opens the name's edit dialog.
        SettingScreens.tapRow(general, 5);
        SettingScreens.enter(general, "EditDialog", "Lobby East");
        // The name typed must show up as row 5's subtitle before the upload is started, so the
        // upload can carry it.
        assertTrue(FloHost.settleUntil(() -> "Lobby East".equals(SettingScreens.row(general, 5).getSubtitle()), 10000));

        Activity about = SettingScreens.fromSettingsTab(app, 4);
        // Row 12 of the last settings tab starts the upload.
        SettingScreens.tapRow(about, 12);

        assertTrue(FloHost.settleUntil(() -> !server.feedbackUploads().isEmpty(), 20000));
        String upload = server.feedbackUploads().get(0);
        // The uploaded name carries the app version and the name set above, each with a separator
        // on both sides.
        assertTrue(upload, upload.contains(" floapp-feedback_1.5.0-447_") && upload.contains("_Lobby East_"));
        assertTrue(upload, upload.endsWith("[logcat_full.log]"));
    }

    @Test
    public void logsOfACrashedLastSessionAreUploadedWhenTheNetworkIsBack() throws Exception {
        assertTrue(SettingScreens.loggedIn(app));
        AppConfig config = FloApplication.getComponent(app).getConfig();
        // the log server of the server config, which a device keeps from its earlier sessions
        assertTrue(FloHost.settleUntil(() -> !TextUtils.isEmpty(config.getLogServer()), 10000));
        // The shadow now reports that the last session crashed; the network coming up next is what
        // starts the crash upload.
        ShadowCrashReport.setLastSessionCrash(true);
        // Uses NetworkStateTest's helper to report a connected ethernet network to the app.
        NetworkStateTest.connectivity(app, NetworkInfo.State.CONNECTED, ConnectivityManager.TYPE_ETHERNET);
        assertTrue(FloHost.settleUntil(() -> server.feedbackUploads().stream()
                .anyMatch(u -> u.contains(" floapp-crash_1.5.0-447_") && u.endsWith("[logcat_full.log]")), 20000));
    }
}
