/*
 * Inflates four layouts outside any activity (splash, dial pad, confirm dialog and call-record
 * row) and checks that each holds the ids its code uses, with the view classes it expects. The
 * splash's QR code sits behind a ViewStub, so that stub is inflated first and its result is
 * searched.
 */
package com.jalrovik.flo;

import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** One layout of each kind inflates with the views, of the classes, that its code looks up or binds. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LayoutsTest {

    /**
     * The Robolectric application context supplies the resources and theme for inflation, so no
     * activity has to be started.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    private View inflate(int layout) {
        // A null root returns the layout's own top view with no parent, so later findViewById
        // calls search only that tree.
        return LayoutInflater.from(context).inflate(layout, null);
    }

    @Test
    public void activityFragmentDialogAndListItemLayoutsHoldTheirViews() {
        View splash = inflate(R.layout.activity_splash);
        assertTrue(splash.findViewById(R.id.logo) != null);
        // Before inflation, findViewById finds the ViewStub itself. inflate() swaps the stub out
        // and returns the new root, which is then searched for the qrcode ImageView.
        View qrcode = ((ViewStub) splash.findViewById(R.id.qrcode_viewstub)).inflate();
        assertTrue(qrcode.findViewById(R.id.qrcode) instanceof ImageView);

        View dial = inflate(R.layout.fragment_dial);
        assertTrue(dial.findViewById(R.id.input) instanceof TextView);
        assertTrue(dial.findViewById(R.id.delete) instanceof ImageView);
        // Only presence is checked for key0 and dial, so any view class passes.
        assertTrue(dial.findViewById(R.id.key0) != null && dial.findViewById(R.id.dial) != null);

        View confirm = inflate(R.layout.layout_dialog_confirm);
        assertTrue(confirm.findViewById(R.id.positive) instanceof Button);
        assertTrue(confirm.findViewById(R.id.negative) instanceof Button);

        View record = inflate(R.layout.layout_call_record_item);
        assertTrue(record.findViewById(R.id.name) instanceof TextView);
        assertTrue(record.findViewById(R.id.number) instanceof TextView);
    }
}
