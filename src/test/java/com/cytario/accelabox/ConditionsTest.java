/*
 * Drives the conditions screens from the home list. After sign-in, the test waits until the third
 * record row has its active condition, checks the badge text, and then follows the badge to the
 * conditions list and one row to its detail. The second test rewrites the first seeded condition
 * on the test server before sign-in, so every screen reads the altered JSON from the start.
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
import com.google.gson.JsonObject;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class ConditionsTest extends AppTest {

    @Test
    public void conditionBadgeOpensTheRecordsConditionsAndARowItsDetail() {
        ActivityHome home = signIn();
        ListView list = home.findViewById(R.id.listView);
        // getItem(2) is the third row. The test polls until its active condition is loaded,
        // because every assertion below depends on it being present.
        waitFor(() -> ((Record) list.getAdapter().getItem(2)).getActiveCondition() != null);
        assertEquals("FIR24-00001", ((Record) list.getAdapter().getItem(2)).getCustomId());
        // Passing a null convertView makes the adapter build a fresh row, so the badge is read
        // exactly as the adapter renders it now.
        TextView badge = list.getAdapter().getView(2, null, list).findViewById(R.id.buttonRecordCondition);
        assertEquals("Notice", badge.getText().toString());
        // performClick returns true only when a click listener is attached, so this also checks
        // that the badge is wired up.
        assertTrue(badge.performClick());

        ActivityConditions conditions = next(home, ActivityConditions.class);
        ListView rows = conditions.findViewById(R.id.listView);
        assertEquals(1, rows.getAdapter().getCount());
        View row = rows.getAdapter().getView(0, null, rows);
        assertTrue(((TextView) row.findViewById(R.id.textViewTitle)).getText().toString().contains("Re-inspection required"));
        rows.performItemClick(row, 0, 0);

        ActivityConditionDetail detail = next(conditions, ActivityConditionDetail.class);
        ListAdapter details = ((ListView) detail.findViewById(R.id.listView)).getAdapter();
        // The detail list for this one condition is expected to have exactly nine rows.
        assertEquals(9, details.getCount());
    }

    /** A nested value that is not an object drops only that key; severity and recordId, which come later, are still read. */
    @Test
    public void conditionWithAnUnreadableTypeStillShowsItsSeverity() {
        JsonObject condition = server.state().getAsJsonArray("conditions").get(0).getAsJsonObject();
        // Replacing the nested "type" object with a plain string is the unreadable value under
        // test.
        condition.addProperty("type", "");
        // The condition is removed under id 9001 and the changed copy is added back, so the server
        // holds only the altered version.
        server.remove("conditions", "9001");
        server.add("conditions", condition);
        ActivityHome home = signIn();
        ListView list = home.findViewById(R.id.listView);
        waitFor(() -> ((Record) list.getAdapter().getItem(2)).getActiveCondition() != null);
        TextView badge = list.getAdapter().getView(2, null, list).findViewById(R.id.buttonRecordCondition);
        assertEquals("Notice", badge.getText().toString());
        assertTrue(badge.performClick());
        ListView rows = next(home, ActivityConditions.class).findViewById(R.id.listView);
        TextView severity = rows.getAdapter().getView(0, null, rows).findViewById(R.id.textViewDetail);
        assertEquals("Notice", severity.getText().toString());
        // A "Notice" severity is expected in colorGreen, compared as the resolved color int.
        assertEquals(home.getResources().getColor(R.color.colorGreen), severity.getCurrentTextColor());
    }
}
