/*
 * Drives PasswordDialog inside a plain Robolectric activity, with no app component. The private
 * type helper turns a digit string into key presses on the dialog's GridPasswordView. Each test
 * first subscribes to the dialog's password stream or sets its cancel listener, then shows the
 * dialog and types. It then idles the main looper, so the results the dialog posts arrive before
 * the asserts read the collecting lists.
 */
package com.jalrovik.flo.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.view.KeyEvent;

import com.jalrovik.flo.R;
import com.jalrovik.flo.widget.passwordview.GridPasswordView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/**
 * The password dialog the conference and meeting screens show: its layout inflates, the digits
 * typed into its GridPasswordView reach the screen's password stream once all six are in, and
 * cancelling reaches its cancel listener (the conference then finishes).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PasswordDialogTest {

    @Test
    public void typedPasswordReachesTheScreenAndCancelReachesItsListener() {
        // setup() takes the activity through create, start and resume, so it can host the dialog's
        // window.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        PasswordDialog dialog = new PasswordDialog(activity);
        List<String> passwords = new ArrayList<>();
        // The subscription is made before show() and before any typing, so no emitted password can
        // be missed; the list keeps every value in order.
        dialog.getPasswordObservable().subscribe(passwords::add);
        dialog.show();
        GridPasswordView view = (GridPasswordView) dialog.findViewById(R.id.pswView);
        type(view, "12345");
        // Five digits must leave the dialog open and emit nothing, because the password is only
        // taken once all six are in.
        assertTrue("not all six in yet", dialog.isShowing() && passwords.isEmpty());
        type(view, "6");
        // Runs what the main looper has queued; the emitted password and the dismissal are only
        // seen after this.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[123456]", passwords.toString());
        assertFalse(dialog.isShowing());
        // Once the password is taken the field is cleared, so the dialog starts empty when it is
        // shown again.
        assertEquals("", view.getText().toString());

        PasswordDialog exit = new PasswordDialog(activity);
        List<String> cancels = new ArrayList<>();
        exit.setCancelListener(() -> cancels.add("cancel"));
        exit.show();
        // Partly typed digits must not keep cancel from reaching the listener.
        type((GridPasswordView) exit.findViewById(R.id.pswView), "12");
        exit.findViewById(R.id.cancel).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[cancel]", cancels.toString());
        assertFalse(exit.isShowing());
    }

    @Test
    public void cancelAfterAWrongPasswordAndAfterAnEarlierCancelReachesItsListener() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        PasswordDialog dialog = new PasswordDialog(activity);
        List<String> cancels = new ArrayList<>();
        dialog.setCancelListener(() -> cancels.add("cancel"));
        dialog.show();
        type((GridPasswordView) dialog.findViewById(R.id.pswView), "123456");
        shadowOf(Looper.getMainLooper()).idle();
        // A complete password is not a cancel, so the listener must not have fired.
        assertEquals("[]", cancels.toString());
        // the password was wrong: the screen asks again, and the user gives up twice
        for (int i = 0; i < 2; i++) {
            // The same dialog instance is shown again, so the cancel listener set once must still
            // fire on every later showing.
            dialog.show();
            dialog.findViewById(R.id.cancel).performClick();
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("[cancel, cancel]", cancels.toString());
    }

    private static void type(GridPasswordView view, String digits) {
        // The view gets focus first so that the key events land in its input.
        view.requestFocus();
        for (char c : digits.toCharArray()) {
            // KEYCODE_0 to KEYCODE_9 are consecutive, so '6' gives KEYCODE_0 + 6; only the
            // characters '0' to '9' map onto digit keys.
            int code = KeyEvent.KEYCODE_0 + (c - '0');
            // A key-down and a key-up are both sent, as a real key press would send them.
            view.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
            view.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
        }
    }
}
