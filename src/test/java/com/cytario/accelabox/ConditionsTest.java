/*
 * Signs in and opens a record's conditions from its badge on Home, then opens a condition's
 * detail, checking the custom id, badge text, row title and detail row count against the server's
 * seed data.
 */
package com.cytario.accelabox;

import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.cytario.accela.datastructures.Record;
import com.cytario.accelabox.activities.ActivityHome;
import com.cytario.accelabox.activities.conditions.ActivityConditions;
import com.cytario.accelabox.activities.conditions.conditionDetail.ActivityConditionDetail;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class ConditionsTest extends AppTest {

    @Test
    public void conditionBadgeOpensTheRecordsConditionsAndARowItsDetail() {
        ActivityHome home = signIn();
        ListView list = home.findViewById(R.id.listView);
        // Position 2 must show a record whose active condition has loaded, which can happen after
        // the list itself is filled.
        waitFor(() -> ((Record) list.getAdapter().getItem(2)).getActiveCondition() != null);
        assertEquals("FIR24-00001", ((Record) list.getAdapter().getItem(2)).getCustomId());
        // getView with a null convertView inflates a fresh row, so the badge can be found without
        // the list being laid out.
        TextView badge = list.getAdapter().getView(2, null, list).findViewById(R.id.buttonRecordCondition);
        assertEquals("Notice", badge.getText().toString());
        assertTrue(badge.performClick());

        ActivityConditions conditions = next(home, ActivityConditions.class);
        ListView rows = conditions.findViewById(R.id.listView);
        assertEquals(1, rows.getAdapter().getCount());
        View row = rows.getAdapter().getView(0, null, rows);
        assertTrue(((TextView) row.findViewById(R.id.textViewTitle)).getText().toString().contains("Re-inspection required"));
        rows.performItemClick(row, 0, 0);

        ActivityConditionDetail detail = next(conditions, ActivityConditionDetail.class);
        ListAdapter details = ((ListView) detail.findViewById(R.id.listView)).getAdapter();
        // The condition's detail is shown as nine rows.
        assertEquals(9, details.getCount());
    }
}
