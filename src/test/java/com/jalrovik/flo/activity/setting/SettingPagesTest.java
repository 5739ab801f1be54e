/*
 * Exercises the settings pages reached from the settings tab against the test server and the
 * shadowed device manager. The tests check that a rename reaches the server's device record, and
 * that the address page rejects an empty host and a non-numeric port before it saves a new server.
 * They also check that the auto-answer and QR code choices are stored locally and sent, that the
 * chosen camera is kept and used by the local preview, and that a preview cell gets the local
 * surface once it is attached.
 */
package com.jalrovik.flo.activity.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.ViewGroup;

import com.jalrovik.flo.FloAppTestCase;
import com.jalrovik.flo.FloHost;
import com.jalrovik.flo.R;
import com.valvirex.module.call.video.hard.USBPreviewCell;

import org.junit.Test;

import android.widget.ListView;

import flo.stubs.shadows.ShadowDeviceManagerInternalJni;

/** The settings pages, opened from the settings tab: what each saves and where it goes. */
public class SettingPagesTest extends FloAppTestCase {

    @Test
    public void generalPageGetsItsFieldsAndRenamesTheDeviceOnTheServer() throws Exception {
        assertTrue(SettingScreens.loggedIn(app));
        SettingGeneralActivity general = SettingScreens.fromSettingsTab(app, 0);
        // The page's injected client, service and config must be set before any row can work,
        // hence these checks first.
        assertNotNull(general.restClient);
        assertNotNull(general.deviceService);
        assertNotNull(general.config);

        SettingScreens.tapRow(general, 5);
        // Row 5 opens the rename dialog; the server's rename trims the name, saves it and pushes
        // NEMO_CHANGED.
        SettingScreens.enter(general, "EditDialog", "Lobby East");

        assertTrue(FloHost.settleUntil(() -> "Lobby East".equals(general.config.getDeviceDisplayName()), 10000));
        // The server's device record is JSON, so the quoted name shows that it was saved there and
        // not only in the local config.
        assertTrue(server.device(general.config.getDeviceId()).contains("\"Lobby East\""));
        assertEquals("Lobby East", SettingScreens.row(general, 5).getSubtitle());
    }

    @Test
    public void addressPageRefusesAnEmptyHostAndSavesTheServerTheAppRestartsWith() throws Exception {
        SettingGeneralActivity general = SettingScreens.fromSettingsTab(app, 0);
        SettingScreens.tapRow(general, 22);
        SettingAddressActivity address = SettingScreens.next(app);

        SettingScreens.tapRow(address, 25);
        // An empty host keeps the host dialog open and leaves row 25 showing the old host, the
        // server's 127.0.0.1.
        SettingScreens.enter(address, "host", "");
        assertNotNull(SettingScreens.dialog(address, "host"));
        assertEquals(server.host(), SettingScreens.row(address, 25).getSubtitle());
        SettingScreens.enter(address, "host", "meet.example.org");
        SettingScreens.tapRow(address, 27);
        // "84x3" is not a number, so saving must leave the stored serverHost as it was.
        SettingScreens.enter(address, "ports", "84x3");
        address.findViewById(R.id.save).performClick();
        SharedPreferences prefs = app.getSharedPreferences("_config", Context.MODE_PRIVATE);
        assertEquals("a port that is no number saves nothing", server.host(), prefs.getString("serverHost", ""));
        SettingScreens.tapRow(address, 27);
        SettingScreens.enter(address, "ports", "8443");
        address.findViewById(R.id.save).performClick();

        // After a valid save the new host and port are stored, the device is logged out (isLogin
        // false, deviceId 0) and an alarm is scheduled.
        assertEquals("meet.example.org", prefs.getString("serverHost", ""));
        assertEquals(8443, prefs.getInt("serverHttpsPort", 0));
        assertTrue(prefs.getBoolean("privateServerCloudMode", false));
        assertFalse(prefs.getBoolean("isLogin", true));
        assertEquals(0, prefs.getLong("deviceId", 0));
        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        assertNotNull(shadowOf(alarms).getNextScheduledAlarm());
    }

    @Test
    public void autoAnswerChosenOnTheCallPageIsStoredAndSentToTheServer() throws Exception {
        assertTrue(SettingScreens.loggedIn(app));
        SettingCallActivity call = SettingScreens.fromSettingsTab(app, 3);
        SettingScreens.tapRow(call, 16);
        SettingAutoAnswerActivity autoAnswer = SettingScreens.next(app);

        // Row 1 is the answer-all choice: type 1 locally, "autoAnswer":"1" in the server's record
        // and the auto_answer_all subtitle back on the call page.
        SettingScreens.tapRow(autoAnswer, 1);

        assertEquals(1, autoAnswer.config.getAutoAnswerType());
        assertTrue(FloHost.settleUntil(
                () -> server.device(autoAnswer.config.getDeviceId()).contains("\"autoAnswer\":\"1\""), 10000));
        assertEquals(app.getString(R.string.auto_answer_all), SettingScreens.row(call, 16).getSubtitle());
    }

    @Test
    public void qrCodeRowOfTheServersCustomizationSavesTheChoiceOnTheServer() throws Exception {
        assertTrue(SettingScreens.loggedIn(app));
        SettingGeneralActivity general = SettingScreens.fromSettingsTab(app, 0);
        // Row 24 appears only after the server's customization has arrived, so the test waits up
        // to 10 s before reading it.
        assertTrue(FloHost.settleUntil(() -> SettingScreens.row(general, 24) != null, 10000));
        assertEquals(app.getString(R.string.close), SettingScreens.row(general, 24).getSubtitle());
        SettingScreens.tapRow(general, 24);
        SettingQrCodeActivity qrCode = SettingScreens.next(app);

        ((ListView) qrCode.findViewById(R.id.setting_listview)).performItemClick(null, 0, 0);

        assertTrue(FloHost.settleUntil(() -> server.device(general.config.getDeviceId())
                .contains("\"show2DimensionalBarcode\":\"true\""), 10000));
        assertTrue(general.config.isDimensionalBarcodeShown());
        assertTrue(FloHost.settleUntil(
                () -> app.getString(R.string.open).equals(SettingScreens.row(general, 24).getSubtitle()), 5000));
    }

    @Test
    public void cameraChosenOnTheVideoPageIsTheOneThePreviewUses() throws Exception {
        // Two cameras are added through the device manager shadow so that the page has a choice.
        ShadowDeviceManagerInternalJni.addSlave("cam-1", "Room camera", "127.0.0.2", 4, "CAM");
        ShadowDeviceManagerInternalJni.addSlave("cam-2", "Side camera", "127.0.0.3", 4, "CAM");
        FloHost.settle(1000);
        SelectCameraActivity select = SettingScreens.fromSettingsTab(app, 1);
        ListView list = select.findViewById(R.id.setting_listview);
        assertTrue(FloHost.settleUntil(() -> list.getAdapter().getCount() == 2, 5000));
        SelectCameraActivity.CameraListAdapter cameras = (SelectCameraActivity.CameraListAdapter) list.getAdapter();
        // other is the index of the camera that is not selected (1 if item 0 is selected, else 0),
        // so the click always changes the choice.
        int other = cameras.getItemAt(0).equals(cameras.getSelectedItem()) ? 1 : 0;
        String chosen = cameras.getItemAt(other).getId();

        list.performItemClick(null, other, other);
        assertTrue(FloHost.settleUntil(() -> chosen.equals(cameras.getSelectedItem().getId()), 5000));
        select.findViewById(R.id.back).performClick();
        FloHost.settle(1000);

        // Reopening the page shows that the choice was saved and not only held by the closed page;
        // the shadow's local preview must name the same camera.
        SelectCameraActivity again = SettingScreens.fromSettingsTab(app, 1);
        SelectCameraActivity.CameraListAdapter shown = (SelectCameraActivity.CameraListAdapter)
                ((ListView) again.findViewById(R.id.setting_listview)).getAdapter();
        assertTrue(FloHost.settleUntil(() -> shown.getSelectedItem() != null && chosen.equals(shown.getSelectedItem().getId()), 5000));
        assertTrue(FloHost.settleUntil(
                () -> chosen.equals(ShadowDeviceManagerInternalJni.getLocalPreview().get("cameraDevice")), 5000));
    }

    @Test
    public void previewCellThatFoundTheLocalSurfaceLentShowsItOnceAttachedAfterItsReturn() throws Exception {
        ShadowDeviceManagerInternalJni.addSlave("cam-1", "Room camera", "127.0.0.2", 4, "CAM");
        FloHost.settle(1000);
        SelectCameraActivity select = SettingScreens.fromSettingsTab(app, 1);
        FloHost.settle(1000);
        // While the page's own preview holds the local surface, a new cell gets no video view.
        USBPreviewCell waiting = new USBPreviewCell(select); // the page's preview holds the surface
        assertNull(waiting.getVideoView());

        ViewGroup container = select.findViewById(R.id.fragment_container);
        container.removeAllViews(); // the page's preview leaves the window and gives the surface back
        // Once the surface is back, attaching the waiting cell must give it a video view.
        container.addView(waiting);
        assertNotNull(waiting.getVideoView());
    }
}
