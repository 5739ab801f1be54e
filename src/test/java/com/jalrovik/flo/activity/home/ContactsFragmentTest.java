/*
 * Seeds 100 extra staff on the test server, opens the contacts tab, and checks that the root
 * department's first page holds the sub-department rows plus 100 people. Scrolling to the end must
 * load the remaining rows, including an endpoint whose presence arrives later as OFFLINE. Clicking
 * a department opens DepartmentActivity listing its members in order. openContactsTab, rows and
 * names are shared with other tests.
 */
package com.jalrovik.flo.activity.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.jalrovik.contacts.EnterprisePrefs;
import com.jalrovik.flo.FloAppTestCase;
import com.jalrovik.flo.FloHost;
import com.jalrovik.flo.R;
import com.jalrovik.flo.activity.contacts.DepartmentActivity;
import com.jalrovik.flo.activity.incomingcall.IncomingCallTest;
import com.jalrovik.flo.data.ContactInfo;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

/** The contacts tab lists the directory's root department 100 rows at a time with presence; a department opens. */
public class ContactsFragmentTest extends FloAppTestCase {

    @Test
    public void tabListsTheRootPagesOnAndOpensADepartment() throws Exception {
        for (int i = 0; i < 100; i++) {
            // Staff ids run 910000 to 910099, names "Staff 000" to "Staff 099", and numbers 510000
            // to 510099, all in department "d1". With the existing root members, this is more than
            // one page.
            server.addContact(String.valueOf(910000 + i), String.format("Staff %03d", i), String.valueOf(510000 + i), "d1");
        }
        ListView list = openContactsTab(app).findViewById(R.id.list);
        // sub-departments, then the first page: Mara Quist and 99 staff; the rest come on scrolling
        assertTrue(FloHost.settleUntil(() -> rows(list).size() == 5 + 100, 10000));
        assertEquals("Engineering", rows(list).get(2).name);
        assertEquals("Mara Quist", rows(list).get(5).name);
        // Selecting the last row scrolls to the end, and the two remaining rows must arrive, for
        // 107.
        list.setSelection(rows(list).size() - 1);
        assertTrue(FloHost.settleUntil(() -> rows(list).size() == 5 + 102, 10000));
        int boardroom = rows(list).size() - 1;
        assertEquals("Boardroom Endpoint", rows(list).get(boardroom).name);
        // Presence is filled in after the rows load, so it is polled rather than read once.
        assertTrue(FloHost.settleUntil(() -> "OFFLINE".equals(rows(list).get(boardroom).presence), 5000));
        // A null convertView makes the adapter build a fresh row, so the state text reflects the
        // current presence.
        TextView state = list.getAdapter().getView(boardroom, null, list).findViewById(R.id.online_state);
        assertEquals(app.getString(R.string.contact_state_offline), state.getText().toString());

        // Position 2 is the department checked above.
        list.performItemClick(null, 2, 2);
        Intent next = IncomingCallTest.waitForStarted(app, DepartmentActivity.class);
        ListView members = FloHost.<DepartmentActivity>open(next).findViewById(R.id.list);
        assertTrue(FloHost.settleUntil(() -> names(members).contains("Harbour Room"), 5000));
        assertEquals(List.of("Platform Team", "Ilse Varga", "Harbour Room"), names(members));
        assertTrue(FloHost.settleUntil(() -> "OFFLINE".equals(rows(members).get(2).presence), 5000));
    }

    /** MainActivity with its contacts tab chosen (once the app has logged in and synced), the directory listed. */
    public static MainActivity openContactsTab(Application app) throws Exception {
        // A directory version above 0 shows a sync has stored data. Opening the tab before that
        // would list nothing.
        assertTrue(FloHost.settleUntil(() -> new EnterprisePrefs(app).getVersion() > 0, 60000));
        MainActivity main = FloHost.open(new Intent(app, MainActivity.class));
        main.findViewById(R.id.tab_contacts).performClick();
        ListView list = main.findViewById(R.id.list);
        assertTrue(FloHost.settleUntil(() -> names(list).contains("Mara Quist"), 30000));
        return main;
    }

    /** The contact rows of a list (its load-more footer left out). */
    public static List<ContactInfo> rows(ListView list) {
        List<ContactInfo> rows = new ArrayList<>();
        // The null check sits in the loop condition, so an unset adapter yields an empty list.
        // Items that are not ContactInfo, such as the footer, are skipped.
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            if (item instanceof ContactInfo) {
                rows.add((ContactInfo) item);
            }
        }
        return rows;
    }

    /**
     * Keeps the order of rows, so an index here equals the adapter position as long as skipped
     * items come after the contacts.
     */
    public static List<String> names(ListView list) {
        List<String> names = new ArrayList<>();
        for (ContactInfo row : rows(list)) {
            names.add(row.name);
        }
        return names;
    }
}
