/*
 * Checks that the related records screen lists a record's child, and that tapping it opens the
 * child's detail only when no record detail is open below that screen.
 */
package com.cytario.accelabox.record;

import android.widget.ListView;

import com.cytario.accelabox.R;
import com.cytario.accelabox.activities.recordDetail.ActivityRecordDetail;
import com.cytario.accelabox.activities.relatedrecords.ActivityRelatedRecords;
import com.cytario.accelabox.utilities.Common;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

public class RelatedRecordsTest extends RecordTest {

    /**
     * The child from the parent/child batch is listed with its fetched details. A tap opens its record
     * detail only when no record detail is open below (the app keeps one record detail at a time),
     * so from the record's own detail it opens nothing.
     */
    @Test
    public void relatedRecordIsListedAndOpensItsDetailOnlyWithoutARecordDetailBelow() {
        ActivityRecordDetail detail = openRecord("FIR24-00001");
        // The count badge is read only after the record reports that its related records have been
        // fetched.
        waitFor(record::isRelatedRecordsFetched);
        assertEquals("1", text(row(detail, "Related Records"), R.id.roundTextView));
        tap(detail, "Related Records");
        ActivityRelatedRecords related = next(detail, ActivityRelatedRecords.class);
        ListView list = related.findViewById(R.id.listView);
        // Waits until the list holds exactly one row and that row shows the child's custom id.
        waitFor(() -> list.getCount() == 1 && "BLD24-00004".equals(text(list.getAdapter().getView(0, null, list), R.id.textViewRecordCustomID)));
        list.performItemClick(null, 0, 0);
        // With the record's own detail below, tapping the child starts no activity.
        assertNull(shadowOf(related).getNextStartedActivity());

        related.onBackPressed();
        detail.onBackPressed();
        // The second related records screen is built directly, with no detail below it, and gets
        // its record through Common.passingRecord, which is set first.
        Common.passingRecord = record;
        ActivityRelatedRecords again = Robolectric.buildActivity(ActivityRelatedRecords.class).setup().get();
        ((ListView) again.findViewById(R.id.listView)).performItemClick(null, 0, 0);
        ActivityRecordDetail child = next(again, ActivityRecordDetail.class);
        // The detail opened from the tap shows the child's id, not the parent's.
        assertEquals("BLD24-00004", text(row(child, "Record ID"), R.id.textViewTitle));
    }
}
