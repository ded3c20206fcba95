package com.cytario.accelabox.inspections;

import android.content.DialogInterface;
import android.widget.Button;
import android.widget.ListView;

import com.cytario.accelabox.R;
import com.cytario.accelabox.activities.ActivityHome;
import com.cytario.accelabox.activities.ActivitySearch;
import com.cytario.accelabox.activities.inspection.inspectionScheduleReschedule.ActivityRescheduleInspection;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class InspectionsListTest extends InspectionsAppTest {

    /** From Home: John Smith's inspections, no dates. */
    private static ActivityHome inspectionsList() {
        ActivityHome home = home();
        ActivitySearch search = searchInspections(home, "John Smith");
        click(search, R.id.buttonSearch);
        returnTo(home, search);
        return home;
    }

    @Test
    public void multiSelectReassignsTheSelectedInspectionsOnly() {
        String first = addInspection(1911), second = addInspection(1912);
        ActivityHome home = inspectionsList();
        click(home, R.id.buttonClickToSelectMultipleInspections);
        choose(home.getString(R.string.title_reassign_inspections));
        ListView list = home.findViewById(R.id.listView);
        for (String id : new String[]{first, "1005", second, "1005"}) { // 1005 selected, then unselected
            list.performItemClick(null, shownIds().indexOf(id), 0);
        }
        click(home, R.id.buttonSelectMultipleSelect);
        ActivityRescheduleInspection reassign = next(home, ActivityRescheduleInspection.class);
        assertEquals("Reassign 2 Inspections", ((Button) reassign.findViewById(R.id.buttonSubmit)).getText().toString());
        click(reassign, R.id.editTextInspectorName);
        choose("Maria Lopez");
        click(reassign, R.id.buttonSubmit);
        waitForIdle();
        assertEquals("MLOPEZ", serverInspection(first).get("inspectorId").getAsString());
        assertEquals("MLOPEZ", serverInspection(second).get("inspectorId").getAsString());
        assertEquals("JSMITH", serverInspection("1005").get("inspectorId").getAsString());
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitForIdle();
        returnTo(home, reassign);
        assertFalse(shownIds().contains(first) || shownIds().contains(second));
        assertTrue(shownIds().contains("1005"));
    }
}
