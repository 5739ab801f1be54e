/*
 * Runs two about-page tests against the test server. The first publishes a newer build, runs the
 * version check and accepts the offer, then waits for the install intent and inspects the
 * downloaded package. The second follows the licence warning's link to the about page and enters
 * an activation code, which the server refuses.
 */
package com.jalrovik.flo.activity.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import com.jalrovik.flo.FloAppTestCase;
import com.jalrovik.flo.FloHost;
import com.jalrovik.flo.R;
import com.jalrovik.flo.activity.home.MainActivity;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.zip.ZipFile;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** The about page: the version, the self-upgrade and the activation code. */
public class SettingAboutTest extends FloAppTestCase {

    @Test
    public void checkFindsTheNewerVersionAndDownloadsItsPackage() throws Exception {
        assertTrue(SettingScreens.loggedIn(app));
        // Build 1.5.1-460 with code 10501 is newer than the installed 1.5.0-447 shown in row 10,
        // so the check must offer it; its package is served at /download/floapp-1.5.1-460.apk.
        server.publishVersion("floapp", "1.5.1-460", 10501, 460, 400);
        SettingAboutActivity about = SettingScreens.fromSettingsTab(app, 4);
        assertEquals("1.5.0-447", SettingScreens.row(about, 10).getSubtitle());

        SettingScreens.tapRow(about, 11);
        assertTrue(FloHost.settleUntil(() -> SettingScreens.dialog(about, "HAS_NEW_VERSION") != null, 10000));
        assertEquals(app.getString(R.string.version_new), SettingScreens.row(about, 11).getSubtitle());
        SettingScreens.enter(about, "HAS_NEW_VERSION", null);

        File apk = new File(app.getExternalFilesDir(null), "FloAppInstall.apk");
        Intent install = null;
        // Polls every 250 ms for up to 20 s, because the download and the install intent arrive
        // asynchronously; if none comes, install stays null and the next line fails.
        for (long t = 0; install == null && t < 20000; t += 250) {
            FloHost.settle(250);
            install = shadowOf(app).getNextStartedActivity();
        }
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertTrue(server.downloads().contains("/download/floapp-1.5.1-460.apk"));
        // The served package is a zip whose version.txt holds the version name, so reading it back
        // shows that the saved file is the published build.
        try (ZipFile zip = new ZipFile(apk)) {
            assertEquals("1.5.1-460", new String(zip.getInputStream(zip.getEntry("version.txt")).readAllBytes(),
                    StandardCharsets.UTF_8));
        }
    }

    @Test
    public void activationCodeFromTheLicenceWarningIsSentAndRefused() throws Exception {
        assertTrue(SettingScreens.loggedIn(app));
        MainActivity main = FloHost.open(new Intent(app, MainActivity.class));
        TextView warning = main.findViewById(R.id.license_info);
        assertTrue(FloHost.settleUntil(() -> warning.getVisibility() == View.VISIBLE, 10000));
        Spanned text = (Spanned) warning.getText();
        // The warning carries a clickable span, and calling its onClick directly follows the link
        // without a laid-out tap.
        text.getSpans(0, text.length(), ClickableSpan.class)[0].onClick(warning);
        SettingAboutActivity about = SettingScreens.next(app);

        // The code has spaces around it; the server refuses every activation code, so the toast
        // must be the recharge error however the input is trimmed.
        SettingScreens.enter(about, "ACTIVATION_CODE", " ABCD-1234 ");

        String refused = app.getString(R.string.activation_code_recharge_error);
        // The toast's message is read from R.id.text in its custom view.
        assertTrue(FloHost.settleUntil(() -> ShadowToast.getLatestToast() != null && refused.equals(
                ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.text)).getText().toString()),
                10000));
    }
}
