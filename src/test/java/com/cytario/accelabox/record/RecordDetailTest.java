/*
 * Checks the record detail screen: the fields it binds from the record, the count badges on its
 * section rows, the copy and map buttons, the record surviving recreation, and the scheduled
 * inspection and conditions rows. Rows are found and read through RecordTest's row, tap and text
 * helpers, which match rows by their shown title.
 */
package com.cytario.accelabox.record;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.cytario.accelabox.AppData;
import com.cytario.accelabox.R;
import com.cytario.accelabox.activities.ActivityHome;
import com.cytario.accelabox.activities.conditions.ActivityConditions;
import com.cytario.accelabox.activities.recordDetail.ActivityRecordDetail;
import com.cytario.accelabox.utilities.ManageAcitivityStack;

import android.widget.ListView;

import com.cytario.accelabox.activities.inspection.ActivityScheduledInspections;
import com.cytario.accelabox.activities.inspection.reviewChecklist.ActivityInspectionChecklists;
import com.cytario.accelabox.utilities.Common;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class RecordDetailTest extends RecordTest {

    @Test
    public void homeRowOpensTheRecordWithItsFieldsAndCounts() {
        ActivityRecordDetail detail = openRecord("FIR24-00001");
        // Opening a record must leave the detail screen as the last entry on the activity stack.
        ArrayList<?> stack = ManageAcitivityStack.getObject().getarrayListOpenActivity();
        assertEquals("ActivityRecordDetail", ((com.cytario.accelabox.datastructures.OpenActivity) stack.get(stack.size() - 1)).getActivityName());

        View id = row(detail, "Record ID");
        assertEquals("FIR24-00001", text(id, R.id.textViewTitle));
        assertEquals("Capitol Cafe Annual Fire Inspection", text(id, R.id.textViewDetail));
        assertEquals("Fire/Inspection/Annual/NA", text(row(detail, "Type"), R.id.textViewDetail));
        assertEquals("Pending Inspection", text(row(detail, "Status"), R.id.textViewDetail));
        // Opened Date is compared with the record's own value, whatever its format, and must not
        // be empty.
        assertEquals(record.getOpenedDate(), text(row(detail, "Opened Date"), R.id.textViewDetail));
        assertTrue(text(row(detail, "Opened Date"), R.id.textViewDetail).length() > 0);
        // The shown address is trimmed here, while the map query below keeps a trailing encoded
        // space.
        assertEquals("1020 K ST Sacramento CA 95814", text(row(detail, "Address"), R.id.textViewDetail).trim());

        // Each pair is a row title and its expected badge count. The title also serves as the
        // assertion message, so a failure names the row.
        String[][] counts = {{"INSPECTION HISTORY", "2"}, {"REPORTS", "1"}, {"FEES", "2"},
                {"SCHEDULED INSPECTIONS", "1"}, {"Owners", "1"}, {"Contacts", "1"}};
        for (String[] count : counts) {
            assertEquals(count[0], count[1], text(row(detail, count[0]), R.id.roundTextView));
        }

        // The copy button on the Record ID row puts the custom id on the clipboard.
        assertTrue(id.findViewById(R.id.appCompactImageButton).performClick());
        ClipboardManager clipboard = (ClipboardManager) detail.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("FIR24-00001", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        assertTrue(row(detail, "Address").findViewById(R.id.appCompactImageButton).performClick());
        Intent maps = shadowOf(detail).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, maps.getAction());
        // The address button starts ACTION_VIEW with a geo: URI whose q parameter is the
        // URL-encoded address, with spaces as %20.
        assertTrue(maps.getDataString(), maps.getDataString().startsWith("geo:") && maps.getDataString().endsWith("?q=1020%20K%20ST%20Sacramento%20CA%2095814%20"));
    }

    @Test
    public void theRecordStillShowsWhenTheScreenIsRecreated() {
        // Opens the first home row without openRecord, so record is not set. The check compares
        // against the first searched record instead.
        ActivityHome home = signIn();
        ((ListView) home.findViewById(R.id.listView)).performItemClick(null, 0, 0);
        ActivityController<ActivityRecordDetail> detail = Robolectric.buildActivity(ActivityRecordDetail.class, shadowOf(home).getNextStartedActivity()).setup();
        // recreate destroys and rebuilds the activity, and the Record ID row must still show the
        // same custom id afterwards.
        detail.recreate();
        assertEquals(AppData.getData().arrayListSearchedRecords.get(0).getCustomId(), text(row(detail.get(), "Record ID"), R.id.textViewTitle));
    }

    @Test
    public void scheduledInspectionsRowListsThemAndARowOpensItsChecklists() {
        ActivityRecordDetail detail = openRecord("FIR24-00001");
        tap(detail, "SCHEDULED INSPECTIONS");
        ActivityScheduledInspections scheduled = next(detail, ActivityScheduledInspections.class);
        ListView list = scheduled.findViewById(R.id.listView);
        assertEquals(1, list.getCount());
        list.performItemClick(null, 0, 0);
        // Tapping the row must store the record's first scheduled inspection itself, the same
        // object, in Common.passingInspection before the checklists screen starts.
        assertSame(record.getScheduledInspections().get(0), Common.passingInspection);
        next(scheduled, ActivityInspectionChecklists.class);
    }

    @Test
    public void conditionsRowOpensTheRecordsConditions() {
        ActivityRecordDetail detail = openRecord("FIR24-00001");
        // Conditions arrive after the screen opens, so the test waits for them before reading the
        // badge.
        waitFor(() -> record.getAllConditions() != null);
        assertEquals("1", text(row(detail, "Conditions"), R.id.roundTextView));
        tap(detail, "Conditions");
        ActivityConditions conditions = next(detail, ActivityConditions.class);
        ListView list = conditions.findViewById(R.id.listView);
        assertEquals(1, list.getCount());
        // The list's first item must be the record's own condition object, not a copy.
        assertSame(record.getAllConditions().get(0), list.getAdapter().getItem(0));
    }
}
