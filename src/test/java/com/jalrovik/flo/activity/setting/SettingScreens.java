/*
 * Helpers for the settings tests. fromSettingsTab opens MainActivity, switches to the settings tab
 * and taps a row, and next opens the activity that the tap started. tapRow, row, dialog and enter
 * then work on whichever page is open. Rows are always found by SettingItem id, and each action
 * waits a fixed time afterwards so the app can react before the caller reads state.
 */
package com.jalrovik.flo.activity.setting;

import android.app.Activity;
import android.app.Application;
import android.app.DialogFragment;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.jalrovik.flo.FloHost;
import com.jalrovik.flo.R;
import com.jalrovik.flo.activity.home.MainActivity;
import com.jalrovik.flo.activity.home.SettingFragment;

/** Goes through the settings screens as a user does: the settings tab, the rows, the dialogs. */
public final class SettingScreens {

    private SettingScreens() {
    }

    /** Waits for the device to be logged in to the server stand-in. */
    public static boolean loggedIn(Application app) throws InterruptedException {
        // deviceId in the "_config" preferences stays 0 until login, polled for up to 60 seconds.
        // The mode argument 0 is MODE_PRIVATE.
        return FloHost.settleUntil(() -> app.getSharedPreferences("_config", 0).getLong("deviceId", 0) != 0, 60000);
    }

    /** Opens the main screen, its settings tab, and taps the row with this id; returns the page it opens. */
    public static <T extends Activity> T fromSettingsTab(Application app, int rowId) throws Exception {
        MainActivity main = FloHost.open(new Intent(app, MainActivity.class));
        main.findViewById(R.id.tab_setting).performClick();
        FloHost.settle(1000);
        // Every SettingFragment in the support fragment manager gets the tap. If there is none,
        // nothing is tapped.
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof SettingFragment) {
                tapRow((ListView) f.getView().findViewById(R.id.setting_listview), rowId);
            }
        }
        return next(app);
    }

    /** Brings up the next activity the app started. */
    public static <T extends Activity> T next(Application app) throws Exception {
        Intent next = FloHost.nextStarted(app);
        // Intents for classes outside com.jalrovik.flo.activity are skipped and consumed.
        while (next != null && !next.getComponent().getClassName().startsWith("com.jalrovik.flo.activity")) {
            next = FloHost.nextStarted(app);
        }
        return FloHost.open(next);
    }

    public static void tapRow(Activity page, int id) throws InterruptedException {
        tapRow((ListView) page.findViewById(R.id.setting_listview), id);
    }

    /** Taps the row of the SettingItem with this id. */
    static void tapRow(ListView list, int id) throws InterruptedException {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (((SettingItem) list.getAdapter().getItem(i)).getId() == id) {
                // A real row view from getView is passed, so click handlers that read the view
                // receive one. Position and id are both the index.
                list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
                FloHost.settle(1000);
                return;
            }
        }
        // A missing id fails the test at once instead of tapping nothing.
        throw new AssertionError("no row " + id);
    }

    public static SettingItem row(Activity page, int id) {
        ListView list = page.findViewById(R.id.setting_listview);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            SettingItem item = (SettingItem) list.getAdapter().getItem(i);
            if (item.getId() == id) {
                return item;
            }
        }
        // Returns null when the row is absent, which lets callers poll for rows added later.
        return null;
    }

    /** The shown dialog with this tag, or null. */
    public static DialogFragment dialog(Activity page, String tag) {
        DialogFragment d = (DialogFragment) page.getFragmentManager().findFragmentByTag(tag);
        // A fragment that is still found by its tag but is no longer added counts as absent.
        return d != null && d.isAdded() ? d : null;
    }

    /** Types the text into the dialog's field (if text is not null) and presses its positive button. */
    public static void enter(Activity page, String tag, String text) throws InterruptedException {
        // The dialog must be showing; a null from dialog makes this line throw.
        View view = dialog(page, tag).getView();
        if (text != null) {
            ((EditText) view.findViewById(R.id.edittext)).setText(text);
        }
        view.findViewById(R.id.positive).performClick();
        FloHost.settle(2000);
    }
}
