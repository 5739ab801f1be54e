/*
 * Adds a camera through ShadowDeviceManagerInternalJni once the device is logged in, then waits up
 * to 20 s for an event report to the server whose JSON holds the device type, a chosenCamera field
 * and the camera's id.
 */
package com.jalrovik.flo.module;

import static org.junit.Assert.assertTrue;

import com.jalrovik.flo.FloAppTestCase;
import com.jalrovik.flo.FloHost;
import com.jalrovik.flo.activity.setting.SettingScreens;

import flo.stubs.shadows.ShadowDeviceManagerInternalJni;

import org.junit.Test;

/** The device report: the logged-in device tells the server its cameras and the one it uses. */
public class DeviceReportTest extends FloAppTestCase {

    @Test
    public void loggedInDeviceReportsTheCameraAttachedToIt() throws Exception {
        assertTrue(SettingScreens.loggedIn(app));
        // The camera is added only after login, and the report that follows must name its id,
        // cam-1.
        ShadowDeviceManagerInternalJni.addSlave("cam-1", "Room camera", "127.0.0.2", 4, "CAM");
        assertTrue(FloHost.settleUntil(() -> server.eventReports().stream().anyMatch(
                r -> r.contains("\"android_touch_device\"") && r.contains("\"chosenCamera\"") && r.contains("\"id\":\"cam-1\"")),
                20000));
    }
}
