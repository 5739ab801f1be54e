package com.jalrovik.flo.feedback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.jalrovik.flo.FloAppTestCase;
import com.jalrovik.flo.FloHost;
import com.jalrovik.flo.activity.setting.SettingScreens;

import android.app.Activity;

import org.junit.Test;

import flo.stubs.shadows.ShadowCrashReport;

/** The log upload: packed on the device and kept by the server stand-in. */
public class FeedbackTest extends FloAppTestCase {

    @Test
    public void uploadLogSendsTheLogsWithTheNameSetOnTheGeneralPage() throws Exception {
        assertTrue(SettingScreens.loggedIn(app));
        Activity general = SettingScreens.fromSettingsTab(app, 0);
        SettingScreens.tapRow(general, 5);
        SettingScreens.enter(general, "EditDialog", "Lobby East");
        assertTrue(FloHost.settleUntil(() -> "Lobby East".equals(SettingScreens.row(general, 5).getSubtitle()), 10000));

        Activity about = SettingScreens.fromSettingsTab(app, 4);
        SettingScreens.tapRow(about, 12);

        assertTrue(FloHost.settleUntil(() -> !server.feedbackUploads().isEmpty(), 20000));
        String upload = server.feedbackUploads().get(0);
        assertTrue(upload, upload.contains(" floapp-feedback_1.5.0-447_") && upload.contains("_Lobby East_"));
        assertTrue(upload, upload.endsWith("[logcat_full.log]"));
    }

}
