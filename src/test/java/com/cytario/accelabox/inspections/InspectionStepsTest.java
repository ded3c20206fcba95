/*
 * Drives the inspection steps screen, opened from an inspection's detail screen, through its tiles
 * in order: checklist review, resulting the inspection, reviewing the summary, and the final
 * submit. Each test adds its own server inspection under a new id, so no test results another's
 * inspection. After the submit the tests read the server's state back: status, comment, the linked
 * photo, the checklist item comment and the time accounting entry. One test shows that a submit
 * failing on an expired token leaves the resulted inspection in the saved outbox, and that a later
 * submit sends it.
 */
package com.cytario.accelabox.inspections;

import android.app.Activity;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.cytario.accela.AccelaAPIs;
import com.cytario.accelabox.AppData;
import com.cytario.accelabox.AppFilePaths;
import com.cytario.accelabox.Data;
import com.cytario.accelabox.R;
import com.cytario.accelabox.activities.ActivityTimeAccounting;
import com.cytario.accelabox.activities.inspection.inspectionDetail.ActivityInspectionDetail;
import com.cytario.accelabox.activities.inspection.inspectionResult.ActivityInspectionReview;
import com.cytario.accelabox.activities.inspection.inspectionResult.ActivityInspectionSteps;
import com.cytario.accelabox.activities.inspection.inspectionResult.ActivityResultInspection;
import com.cytario.accelabox.activities.inspection.reviewChecklist.ActivityInspectionChecklistItems;
import com.cytario.accelabox.activities.inspection.reviewChecklist.ActivityInspectionChecklists;
import com.cytario.accelabox.activities.inspection.reviewChecklist.ChecklistItemDocumentsActivity;
import com.cytario.accelabox.inspection.ResultInspectionTest;
import com.cytario.accelabox.utilities.UsefulMethods;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class InspectionStepsTest extends InspectionsAppTest {

    /**
     * The background colour a finished tile gets; the tests wait for the final-submit tile to
     * reach it.
     */
    private static final int DONE = 0xFF83C804;

    /** Adds to the server a copy of inspection 1001 under the id, with a copy of its checklist 2001 under checklistId. */
    private static String addInspectionWithChecklist(int id, int checklistId) {
        // The checklist with id 2001 is given the new id and inspectionId and then passed to
        // server.add; the id string returned comes from addInspection.
        for (JsonElement e : server.state().getAsJsonArray("checklists")) {
            if (e.getAsJsonObject().get("id").getAsInt() == 2001) {
                e.getAsJsonObject().addProperty("id", checklistId);
                e.getAsJsonObject().addProperty("inspectionId", id);
                server.add("checklists", e.getAsJsonObject());
            }
        }
        return addInspection(id);
    }

    private static ActivityInspectionSteps openSteps(String id) {
        ActivityInspectionDetail detail = openInspection(home(), id);
        click(detail, R.id.buttonCompleteInspection);
        return next(detail, ActivityInspectionSteps.class);
    }

    /** Tile 2, once the result statuses have arrived. */
    private static ActivityResultInspection openResult(ActivityInspectionSteps steps, String id) {
        click(steps, R.id.linearlayoutResultInspection);
        ActivityResultInspection result = next(steps, ActivityResultInspection.class);
        // Looks the inspection up in AppData, because the result screen fills in its statuses from
        // the server after it opens.
        waitFor(() -> AppData.getAppDataMethods().getInspectionByID(id).getArrayInspectionResultStatuses() != null);
        return result;
    }

    private static String alertMessage() {
        return String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
    }

    private static int colour(Activity screen, int tile) {
        // The tiles have ColorDrawable backgrounds, so this cast holds; any other drawable would
        // make it throw.
        return ((ColorDrawable) screen.findViewById(tile).getBackground()).getColor();
    }

    /** Tile 1: the first item of the inspection's checklist gets a comment on its documents screen. */
    private static void commentOnFirstItem(ActivityInspectionSteps steps, String comment) {
        click(steps, R.id.linearlayoutReviewCheckList);
        ActivityInspectionChecklists checklists = next(steps, ActivityInspectionChecklists.class);
        ActivityInspectionChecklistItems items = firstChecklistItems(checklists);
        RecyclerView rows = items.findViewById(R.id.list);
        // The first row's comment button opens that item's documents screen.
        assertTrue(rows.getChildAt(0).findViewById(R.id.comment_button).performClick());
        ChecklistItemDocumentsActivity documents = next(items, ChecklistItemDocumentsActivity.class);
        ((TextView) documents.findViewById(R.id.editTextComment)).setText(comment);
        // The screens are closed innermost first, as a user backing out would, before the steps
        // screen is resumed.
        documents.onBackPressed();
        items.onBackPressed();
        checklists.onBackPressed();
        returnTo(steps, checklists);
    }

    /** Final submit, confirmed once the screens' own fetches are done, as the outbox is saved beside them. */
    private static void submit(ActivityInspectionSteps steps) {
        waitFor(() -> server.quietFor() > 300);
        click(steps, R.id.linearlayoutFinalSubmit);
        // The confirm dialog's positive button starts the submit; callers wait for its outcome
        // themselves.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void stepsResultTheInspectionAndEachTileTurnsDone() throws Exception {
        String id = addInspectionWithChecklist(1301, 2301);
        ActivityInspectionSteps steps = openSteps(id);
        // A final submit with no status set only shows this alert.
        click(steps, R.id.linearlayoutFinalSubmit);
        assertEquals("Please provide inspetion status in\nSTEP 2: Result Inspection", alertMessage());

        commentOnFirstItem(steps, "Extinguisher tag renewed.");

        ActivityResultInspection result = openResult(steps, id);
        // Opened from the steps, the result screen hides its own submit button, so only the
        // final-submit tile sends the result.
        assertEquals(View.GONE, result.findViewById(R.id.buttonSubmitInspection).getVisibility());
        tap(result.findViewById(R.id.editTextResultStatus));
        choose("Passed");
        ((TextView) result.findViewById(R.id.editTextComments)).setText("All exits clear.");
        ResultInspectionTest.importImage(result, R.id.buttonAddMedia);
        result.onBackPressed();
        returnTo(steps, result);

        click(steps, R.id.linearlayoutReviewInspection);
        ActivityInspectionReview review = next(steps, ActivityInspectionReview.class);
        String summary = shadowOf((WebView) review.findViewById(R.id.webView)).getLastLoadDataWithBaseURL().data;
        // The summary is the assert message, so a failure prints it; it must hold the item comment
        // and no Status line.
        assertTrue(summary, summary.contains("Comment: <b>Extinguisher tag renewed.</b>") && !summary.contains("Status:"));
        review.onBackPressed();
        returnTo(steps, review);

        submit(steps);
        // The final-submit tile takes the DONE colour only after the submit finishes, so the
        // server checks below come after it.
        waitFor(() -> colour(steps, R.id.linearlayoutFinalSubmit) == DONE);
        JsonObject inspection = serverInspection(id);
        assertEquals("Passed", inspection.getAsJsonObject("status").get("value").getAsString());
        assertEquals("All exits clear.", inspection.get("resultComment").getAsString());
        assertTrue(server.state().toString().contains("\"entityType\":\"INSPECTION\",\"entityId\":\"" + id + "\""));
        for (int tile : new int[]{R.id.linearlayoutReviewCheckList, R.id.linearlayoutResultInspection, R.id.linearlayoutReviewInspection}) {
            // None of the three earlier tiles may still have any of these three colours.
            assertTrue(colour(steps, tile) != 0xFF0269CA && colour(steps, tile) != 0xFF0274DE && colour(steps, tile) != 0xFF027EF2);
        }
        // The item comment must reach the server under the new checklist id, 2301.
        for (JsonElement e : server.state().getAsJsonArray("checklists")) {
            if (e.getAsJsonObject().get("id").getAsInt() == 2301) {
                assertEquals("Extinguisher tag renewed.", e.getAsJsonObject().getAsJsonArray("_items").get(0)
                        .getAsJsonObject().getAsJsonObject("comment").get("text").getAsString());
            }
        }
    }

    @Test
    public void checklistsWhoseItemsWereNeverOpenedDoNotStopTheSubmit() {
        String id = addInspectionWithChecklist(1303, 2303);
        ActivityInspectionSteps steps = openSteps(id);
        click(steps, R.id.linearlayoutReviewCheckList);
        ActivityInspectionChecklists checklists = next(steps, ActivityInspectionChecklists.class);
        ListView list = checklists.findViewById(R.id.listView);
        // Only the checklist list is loaded; its items screen is never opened before the result
        // and submit.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
        checklists.onBackPressed();
        returnTo(steps, checklists);

        ActivityResultInspection result = openResult(steps, id);
        tap(result.findViewById(R.id.editTextResultStatus));
        choose("Passed");
        result.onBackPressed();
        returnTo(steps, result);
        submit(steps);
        waitFor(() -> colour(steps, R.id.linearlayoutFinalSubmit) == DONE);
        assertEquals("Passed", serverInspection(id).getAsJsonObject("status").get("value").getAsString());
    }

    @Test
    public void timeAccountingIsPostedByTheFinalSubmitAndAFailedSubmitStaysSavedInTheOutbox() {
        String id = addInspection(1302);
        ActivityInspectionSteps steps = openSteps(id);
        ActivityResultInspection result = openResult(steps, id);
        tap(result.findViewById(R.id.editTextResultStatus));
        choose("Failed");
        ActivityTimeAccounting time = menu(result, R.id.menuItemTimeAccounting, ActivityTimeAccounting.class);
        tap(time.findViewById(R.id.editTextTimeAccountingGroup));
        choose("Inspection");
        tap(time.findViewById(R.id.editTextTimeAccountingType));
        choose("Field Inspection");
        tap(time.findViewById(R.id.editTextTimeAccountingDuration));
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        // Zero hours and 50 minutes, shown as 00:50 and expected on the server as totalMinutes 50.
        picker.updateTime(0, 50);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals("00:50", ((TextView) time.findViewById(R.id.editTextTimeAccountingDuration)).getText().toString());
        click(time, R.id.buttonSaveTimeAccounting);
        returnTo(result, time);
        result.onBackPressed();
        returnTo(steps, result);

        String token = AccelaAPIs.accessToken;
        // An invalid token makes this submit fail when it posts the time accounting.
        AccelaAPIs.accessToken = "expired";
        submit(steps);
        waitFor(() -> "Time Accounting not added".equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle())));
        String file = AppFilePaths.getAppFilePath().getAppDataFilePath();
        // Reads the saved app data file back until its outbox holds exactly one resulted
        // inspection, so the failed result is not lost.
        waitFor(() -> UsefulMethods.deSerialize(file) != null && ((Data) UsefulMethods.deSerialize(file)).outboxResultedInspections.size() == 1);
        AccelaAPIs.accessToken = token;
        // With the token restored, a second final submit sends what the outbox holds.
        submit(steps);
        waitFor(() -> colour(steps, R.id.linearlayoutFinalSubmit) == DONE);
        JsonObject entry = null;
        // The last time accounting entry with this entity id is kept; if none was posted, entry
        // stays null and the asserts below throw.
        for (JsonElement e : server.state().getAsJsonArray("timeAccountings")) {
            if (e.getAsJsonObject().get("entityId").getAsString().equals(id)) {
                entry = e.getAsJsonObject();
            }
        }
        assertEquals("50", entry.get("totalMinutes").getAsString());
        assertEquals("00:50", entry.get("duration").getAsString());
        // The inspection's own totalTime must match the 00:50 that was posted.
        assertEquals("00:50", serverInspection(id).get("totalTime").getAsString());
        assertEquals("Inspection", entry.getAsJsonObject("group").get("value").getAsString());
        assertEquals("Field Inspection", entry.getAsJsonObject("type").get("value").getAsString());
    }
}
