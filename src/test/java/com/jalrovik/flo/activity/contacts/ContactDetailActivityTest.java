/*
 * Opens the contacts tab, clicks a seeded row at its position in names(list), and checks the
 * detail screen's text fields. It also checks that the avatar bitmap was made from the default
 * large profile drawable. After a slave camera is added, the video-call button must start
 * ConferenceActivity with the phone number as "CallNumber". Opening that screen must show the
 * licence-expired toast, and MainActivity's dialed list must hold no record for that number.
 */
package com.jalrovik.flo.activity.contacts;

import static com.jalrovik.flo.activity.home.ContactsFragmentTest.names;
import static com.jalrovik.flo.activity.home.ContactsFragmentTest.openContactsTab;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.jalrovik.flo.FloAppTestCase;
import com.makeramen.roundedimageview.RoundedDrawable;
import com.jalrovik.flo.FloHost;
import com.jalrovik.flo.R;
import com.jalrovik.flo.activity.conference.ConferenceActivity;
import com.jalrovik.flo.activity.home.MainActivity;
import com.jalrovik.flo.data.CallRecord;
import com.jalrovik.flo.activity.incomingcall.IncomingCallTest;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import flo.stubs.shadows.ShadowDeviceManagerInternalJni;

/**
 * A person of the contacts tab opens on their details; calling them goes down the call path to the
 * licence check, which the stand-in refuses: the refusal is shown and no call record is kept.
 */
public class ContactDetailActivityTest extends FloAppTestCase {

    @Test
    public void detailsShowThePersonAndACallEndsAtTheLicence() throws Exception {
        MainActivity main = openContactsTab(app);
        ListView list = main.findViewById(R.id.list);
        int mara = names(list).indexOf("Mara Quist");
        // The list index is passed as both position and id. The name exists because
        // openContactsTab already waited for it, so indexOf is not -1.
        list.performItemClick(null, mara, mara);
        ContactDetailActivity detail = FloHost.open(IncomingCallTest.waitForStarted(app, ContactDetailActivity.class));
        assertEquals("Mara Quist", text(detail, R.id.contact_detail_name));
        assertEquals("13800000200", text(detail, R.id.phoneNumber));
        assertEquals("mara.quist@demo.example", text(detail, R.id.email));
        assertEquals("Administrator", text(detail, R.id.post));
        assertEquals("Jalrovik Demo Works", text(detail, R.id.department));
        RoundedDrawable avatar = (RoundedDrawable) ((ImageView) detail.findViewById(R.id.contact_detail_pic)).getDrawable();
        // The RoundedDrawable wraps a bitmap, and the Robolectric shadow records which resource
        // that bitmap was created from.
        assertEquals(R.drawable.ic_profile_default_large, shadowOf(avatar.getSourceBitmap()).getCreatedFromResId());

        ShadowDeviceManagerInternalJni.addSlave("cam-1", "Room camera", "127.0.0.2", 4, "CAM");
        // Gives the new camera time to register before the call starts.
        FloHost.settle(1000);
        detail.findViewById(R.id.viedoChat).performClick();
        Intent call = IncomingCallTest.waitForStarted(app, ConferenceActivity.class);
        assertEquals("13800000200", call.getStringExtra("CallNumber"));
        FloHost.open(call);
        assertTrue(FloHost.settleUntil(() -> ShadowToast.getLatestToast() != null, 5000));
        // The toast uses a custom view, so its text is read from R.id.text inside that view.
        assertEquals(app.getString(R.string.licence_expired),
                ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.text)).getText().toString());
        // The dialed list lives in MainActivity's layout and is reached through the instance kept
        // from the start.
        ListView dialed = main.findViewById(R.id.listview);
        // Every row is cast to CallRecord, and an empty adapter passes trivially.
        for (int i = 0; i < dialed.getAdapter().getCount(); i++) {
            assertNotEquals("13800000200", ((CallRecord) dialed.getAdapter().getItem(i)).getNumber());
        }
    }

    private static String text(ContactDetailActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
