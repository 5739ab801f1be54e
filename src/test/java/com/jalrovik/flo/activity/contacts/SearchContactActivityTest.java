/*
 * Drives the contacts search from end to end. It opens the search screen from the contacts tab,
 * checks that blank text lists nothing and that a typed name lists only its match, then taps that
 * result and checks which contact the details screen receives.
 */
package com.jalrovik.flo.activity.contacts;

import static com.jalrovik.flo.activity.home.ContactsFragmentTest.names;
import static com.jalrovik.flo.activity.home.ContactsFragmentTest.openContactsTab;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.jalrovik.flo.FloAppTestCase;
import com.jalrovik.flo.FloHost;
import com.jalrovik.flo.R;
import com.jalrovik.flo.activity.incomingcall.IncomingCallTest;
import com.jalrovik.flo.data.ContactInfo;

import java.util.List;

import org.junit.Test;

/** The search of the contacts tab lists the people whose name holds the text; a result opens its details. */
public class SearchContactActivityTest extends FloAppTestCase {

    @Test
    public void typedNameListsTheMatchAndOpensItsDetails() throws Exception {
        openContactsTab(app).findViewById(R.id.search).performClick();
        SearchContactActivity search = FloHost.open(IncomingCallTest.waitForStarted(app, SearchContactActivity.class));
        EditText input = search.findViewById(R.id.searchInput);
        ListView list = search.findViewById(R.id.list);

        input.setText("noor"); // replaced within 400 ms, so never searched
        // Text that is only spaces must list nothing even after two seconds, so an all-blank query
        // gives an empty list and not every contact.
        input.setText("  ");
        FloHost.settle(2000);
        assertEquals(List.of(), names(list));

        input.setText("noor");
        // The list fills only after the search answers, so it is polled for up to 5 s; the exact
        // list is compared only once it is non-empty.
        assertTrue(FloHost.settleUntil(() -> !names(list).isEmpty(), 5000));
        assertEquals(List.of("Noor Haddad"), names(list));

        // Position 0 is the first and only result, and its details intent must carry the contact
        // with id 700203 from the directory data.
        list.performItemClick(null, 0, 0);
        Intent detail = IncomingCallTest.waitForStarted(app, ContactDetailActivity.class);
        assertEquals("700203", detail.<ContactInfo>getParcelableExtra("contact_info").id);
    }
}
