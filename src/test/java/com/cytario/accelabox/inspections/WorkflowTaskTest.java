/*
 * Follows one workflow task from the tasks tab to its detail screen, where a result status is
 * submitted. The fake server must then hold that status. From the task the test opens the record
 * and its scheduled inspections. Each step reaches the next screen with next, and rows are found
 * by id or title rather than by fixed position.
 */
package com.cytario.accelabox.inspections;

import android.widget.ListView;

import com.cytario.accelabox.AppData;
import com.cytario.accelabox.R;
import com.cytario.accelabox.activities.ActivityHome;
import com.cytario.accelabox.activities.ActivitySearch;
import com.cytario.accelabox.activities.ActivityWorkFlowDetail;
import com.cytario.accelabox.activities.inspection.ActivityScheduledInspections;
import com.cytario.accelabox.activities.recordDetail.ActivityRecordDetail;
import com.cytario.accelabox.activities.recordDetail.RecordDetailUI;
import com.google.android.material.tabs.TabLayout;
import com.google.gson.JsonElement;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class WorkflowTaskTest extends InspectionsAppTest {

    /**
     * Returns the status value of the first task with the id that has a status object, or null if
     * there is none.
     */
    private static String serverTaskStatus(String id) {
        for (JsonElement e : server.state().getAsJsonArray("workflowTasks")) {
            if (e.getAsJsonObject().get("id").getAsString().equals(id) && e.getAsJsonObject().has("status")) {
                return e.getAsJsonObject().getAsJsonObject("status").get("value").getAsString();
            }
        }
        return null;
    }

    @Test
    public void tasksTabListsMyTasksAndSubmitSendsTheChosenStatus() {
        ActivityHome home = home();
        ActivitySearch search = menu(home, R.id.menu_search, ActivitySearch.class);
        ((TabLayout) search.findViewById(R.id.tabLayout)).getTabAt(2).select();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        returnTo(home, search);
        int row = 0;
        // Finds the task's row by id; an absent id ends in an index exception.
        while (!AppData.getData().arrayListSearchedWorkFlowTasks.get(row).getId().equals("6001-2")) {
            row++;
        }
        // Exactly two tasks are listed for this user.
        assertEquals(2, ((ListView) home.findViewById(R.id.listView)).getAdapter().getCount());
        ((ListView) home.findViewById(R.id.listView)).performItemClick(null, row, 0);
        ActivityWorkFlowDetail detail = next(home, ActivityWorkFlowDetail.class);

        click(detail, R.id.buttonSubmit);
        // Submitting without a result status only raises a prompt that asks for one.
        assertEquals(detail.getString(R.string.messageEnterResultStatus), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // The status picker is opened only after the result statuses have loaded.
        waitFor(() -> com.cytario.accela.AccelaConstants.getArrayWorkflowResultStatuses() != null);
        tap(detail.findViewById(R.id.editTextResultStatus));
        choose("Approved with Conditions");
        click(detail, R.id.buttonSubmit);
        waitForIdle();
        // The server holds the picked status under the task's id.
        assertEquals("Approved with Conditions", serverTaskStatus("6001-2"));

        click(detail, R.id.imageButtonRecordDetail);
        ActivityRecordDetail record = next(detail, ActivityRecordDetail.class);
        waitForIdle();
        int scheduled = 0;
        // The "SCHEDULED INSPECTIONS" section's index in the record detail items is used as its
        // row position in the list.
        while (!RecordDetailUI.getRecordDetailUI(record).arraylistRecordDetailItems.get(scheduled).getTitle().equals("SCHEDULED INSPECTIONS")) {
            scheduled++;
        }
        ((ListView) record.findViewById(R.id.listView)).performItemClick(null, scheduled, 0);
        ActivityScheduledInspections inspections = next(record, ActivityScheduledInspections.class);
        ListView rows = inspections.findViewById(R.id.listView);
        // The record has at least one scheduled inspection to show.
        assertTrue(rows.getAdapter().getCount() >= 1);
    }
}
