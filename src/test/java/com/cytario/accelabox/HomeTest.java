/*
 * Robolectric tests of the home screen after sign-in. Each test signs in through the shared
 * AppTest helpers, sometimes after changing the server's record data, and then reads the ListView
 * adapter to check which records are listed, in what order, and what a row shows. The helpers
 * below read custom IDs from the adapter, read a row's text by view id, and wait for the latest
 * dialog to close, which is how a test knows a refresh or load-more search has finished. Some
 * checks also go through AppData's shared Data object, which is saved and restored across
 * sign-ins.
 */
package com.cytario.accelabox;

import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.cytario.accela.datastructures.Inspection;
import com.cytario.accela.datastructures.Record;
import com.cytario.accelabox.activities.ActivityHome;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class HomeTest extends AppTest {

    /**
     * Casts every adapter item to Record, so the list adapter must hold only Record items. The IDs
     * come back in the adapter's display order, which the sort test compares against.
     */
    private static List<String> customIds(ActivityHome home) {
        ListAdapter adapter = ((ListView) home.findViewById(R.id.listView)).getAdapter();
        List<String> ids = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            ids.add(((Record) adapter.getItem(i)).getCustomId());
        }
        return ids;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /**
     * The latest dialog is taken to be the search's progress dialog. A dialog must already have
     * been shown, because getLatestDialog's result is used without a null check.
     */
    private static void waitForSearch() {
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void homeListsTheCitizensRecordsWithTheirInspectionsAndFees() {
        ActivityHome home = signIn();
        // Refresh starts a new search, and the assertions below hold only once its progress dialog
        // has closed.
        click(home, R.id.buttonRefresh);
        waitForSearch();
        ListView list = home.findViewById(R.id.listView);
        // The same descending order that the desc_record_id menu item produces in the sort test.
        assertEquals(Arrays.asList("FIR24-00003", "FIR24-00002", "FIR24-00001"), customIds(home));
        // Builds the first row straight from the adapter with no convertView, so the row's texts
        // can be checked without the list being laid out.
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("FIR24-00003", text(row, R.id.textViewRecordCustomID));
        assertEquals("Freeport Plaza Fire Alarm", text(row, R.id.textViewName));
        // Only the start of the address is fixed, so anything the row adds after the street line
        // still passes.
        assertTrue(text(row, R.id.textViewAddress).startsWith("4500 Freeport BLVD"));
        assertEquals("In Review", text(row, R.id.textViewStatus));
        // Every searched record must have its scheduled inspection and its fees loaded, not only
        // the row shown first.
        for (Record record : AppData.getData().arrayListSearchedRecords) {
            assertEquals("Scheduled", record.getScheduledInspections().get(0).getStatus().getValue());
            assertTrue(record.isFeesFetched());
        }
        // Nothing resulted is queued yet, so the outbox label reads zero.
        assertEquals("Outbox(0)", ((TextView) home.findViewById(R.id.textViewInspectionsOutbox)).getText().toString());
    }

    @Test
    public void aRecordWithoutAddressesIsListedWithItsStatus() {
        // deepCopy keeps the server's third record unchanged while this copy gets a new id, custom
        // ID and addresses.
        JsonObject record = server.state().getAsJsonArray("records").get(2).getAsJsonObject().deepCopy();
        record.addProperty("id", "EXC-24TST-00000-00099");
        record.addProperty("customId", "TST24-00099");
        // The case under test is an addresses array that is present but empty, not a missing key.
        record.add("addresses", new JsonArray());
        server.add("records", record);
        // The record is added before sign-in, so the first search already includes it without a
        // refresh.
        ActivityHome home = signIn();
        ListView list = home.findViewById(R.id.listView);
        // The row is found by its position in the adapter, because the test does not fix where the
        // new record sorts.
        View row = list.getAdapter().getView(customIds(home).indexOf("TST24-00099"), null, list);
        assertEquals("TST24-00099", text(row, R.id.textViewRecordCustomID));
        assertEquals("In Review", text(row, R.id.textViewStatus));
    }

    @Test
    public void refreshReloadsAndLoadMoreFetchesTheNextPage() {
        ActivityHome home = signIn();
        // The template is only read; each copy below gets its own id, custom ID and openedDate.
        JsonObject template = server.state().getAsJsonArray("records").get(2).getAsJsonObject();
        // Adds 25 copies (i = 10 to 34), so the server holds 28 records together with the 3 seeded
        // ones.
        for (int i = 10; i < 35; i++) {
            JsonObject record = template.deepCopy();
            // i always has two digits, so the ids run from ...00010 to ...00034.
            record.addProperty("id", "EXC-24TST-00000-000" + i);
            record.addProperty("customId", "TST24-000" + i);
            // The day of month is i - 9, so i = 10 gets day 1 and i = 34 gets day 25, and every
            // copy has a different openedDate.
            record.addProperty("openedDate", "2001-01-" + (i - 9) + " 00:00:00");
            server.add("records", record);
        }
        click(home, R.id.buttonRefresh);
        waitForSearch();
        // The first page holds 25 of the 28 records, which is why Load More is expected to be
        // visible.
        assertEquals(25, customIds(home).size());
        assertEquals(View.VISIBLE, home.findViewById(R.id.buttonLoadMore).getVisibility());
        click(home, R.id.buttonLoadMore);
        waitForSearch();
        // The next page adds the remaining 3 (25 + 3 = 28), and TST24-00010, the copy with day 1,
        // is among the loaded records.
        assertEquals(28, customIds(home).size());
        assertTrue(customIds(home).contains("TST24-00010"));
        // No further page remains, so the button is hidden.
        assertEquals(View.GONE, home.findViewById(R.id.buttonLoadMore).getVisibility());
    }

    @Test
    public void sortMenuItemsReorderTheList() {
        ActivityHome home = signIn();
        // The menu item is clicked through the activity shadow and the adapter is read right
        // afterwards, so each re-sort must take effect synchronously.
        shadowOf(home).clickMenuItem(R.id.asc_record_id);
        assertEquals(Arrays.asList("FIR24-00001", "FIR24-00002", "FIR24-00003"), customIds(home));
        shadowOf(home).clickMenuItem(R.id.desc_record_id);
        assertEquals(Arrays.asList("FIR24-00003", "FIR24-00002", "FIR24-00001"), customIds(home));
        // Sorting by name gives 1, 3, 2, an order that differs from the ID sorts, so the name sort
        // is checked on its own.
        shadowOf(home).clickMenuItem(R.id.asc_record_name);
        assertEquals(Arrays.asList("FIR24-00001", "FIR24-00003", "FIR24-00002"), customIds(home));
        shadowOf(home).clickMenuItem(R.id.desc_record_name);
        assertEquals(Arrays.asList("FIR24-00002", "FIR24-00003", "FIR24-00001"), customIds(home));
    }

    @Test
    public void nextLoginRestoresTheSavedDataWithItsOutboxCount() throws Exception {
        // The first sign-in creates the Data object that is changed and saved below.
        signIn();
        Data saved = AppData.getData();
        // An inspection with only an id is enough to raise the outbox count.
        saved.outboxResultedInspections.add(new Inspection(new JSONObject().put("id", "1001")));
        // The save is synchronous, so the file is written before the second sign-in reads it.
        AppData.getAppDataMethods().saveDataSynchronized();
        ActivityHome again = signIn();
        // A different Data instance shows the data was loaded again, not kept from the first
        // sign-in.
        assertNotSame(saved, AppData.getData());
        assertEquals(3, customIds(again).size());
        // The count comes from the restored outbox, which holds one entry.
        assertEquals("Outbox(1)", ((TextView) again.findViewById(R.id.textViewInspectionsOutbox)).getText().toString());
    }
}
