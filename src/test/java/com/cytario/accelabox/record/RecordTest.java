/*
 * Base class for the record tests. openRecord signs in, taps the home row whose record has the
 * given custom id, and waits until that record's documents and scheduled inspections are fetched.
 * row, tap and text then find and read rows on the detail screen by their shown title.
 */
package com.cytario.accelabox.record;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.cytario.accela.datastructures.Record;
import com.cytario.accelabox.AppData;
import com.cytario.accelabox.AppTest;
import com.cytario.accelabox.R;
import com.cytario.accelabox.activities.ActivityHome;
import com.cytario.accelabox.activities.recordDetail.ActivityRecordDetail;


/** Opens a record's detail from the home list, as the citizen does after signing in. */
public abstract class RecordTest extends AppTest {

    /**
     * Set by openRecord. Subclasses read it for ids and poll it for refreshed data.
     */
    protected Record record;

    protected ActivityRecordDetail openRecord(String customId) {
        ActivityHome home = signIn();
        int position = 0;
        // Scans the searched records for the custom id. An id that is not in the list ends with an
        // exception from get.
        while (!AppData.getData().arrayListSearchedRecords.get(position).getCustomId().equals(customId)) {
            position++;
        }
        record = AppData.getData().arrayListSearchedRecords.get(position);
        ListView list = home.findViewById(R.id.listView);
        // Assumes the list position equals the index in arrayListSearchedRecords.
        list.performItemClick(null, position, 0);
        ActivityRecordDetail detail = next(home, ActivityRecordDetail.class);
        // Waiting for both fetches means the detail screen's counts and later screens see the
        // complete record.
        waitFor(() -> record.isDocumentsFetched() && record.isFetchedScheduledInspections());
        return detail;
    }

    /** The bound row with the given title (as RecordDetailUI spells it). */
    protected static View row(ActivityRecordDetail detail, String title) {
        ListView list = detail.findViewById(R.id.listView);
        for (int i = 0; i < list.getCount(); i++) {
            // Builds a fresh view for each position from the adapter, so rows are found even when
            // they are not on screen.
            View row = list.getAdapter().getView(i, null, list);
            String shown = text(row, R.id.textViewTitle);
            // Row 0 is accepted for "Record ID" because its title shows the id itself, not that
            // label.
            if (shown.equals(title) || (title.equals("Record ID") && i == 0)) {
                return row;
            }
        }
        throw new AssertionError("no row " + title);
    }

    /** Taps the row with the given title. */
    protected static void tap(ActivityRecordDetail detail, String title) {
        ListView list = detail.findViewById(R.id.listView);
        for (int i = 0; i < list.getCount(); i++) {
            if (text(list.getAdapter().getView(i, null, list), R.id.textViewTitle).equals(title)) {
                list.performItemClick(null, i, 0);
                return;
            }
        }
        throw new AssertionError("no row " + title);
    }

    protected static String text(View view, int id) {
        TextView textView = view.findViewById(id);
        // A hidden text view reads as an empty string, so an absent badge compares as "".
        return textView.getVisibility() == View.VISIBLE ? textView.getText().toString() : "";
    }
}
