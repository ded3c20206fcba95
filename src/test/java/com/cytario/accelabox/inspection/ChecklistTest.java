/*
 * Tests of the inspection checklist screens, each starting from InspectionAppTest's sign-in with a
 * given record and inspection. Most tests open the first checklist's items screen and attach a
 * photo by returning a JPEG file as the gallery's result. They then submit and follow the queued
 * upload and mail through SubmitQueueAppData to the server, the queue screen and the history.
 * Other tests cover deleting a document, the Home unwind result, a failing upload's saved data and
 * retry limit, a checklist with no items with a refresh error, and a custom form's changed value.
 * Tests that swap AccelaAPIs.accessToken for an invalid one put the original back.
 */
package com.cytario.accelabox.inspection;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.MaterialDialog;

import com.cytario.accela.AccelaAPIs;
import com.cytario.accela.datastructures.ChecklistItem;
import com.cytario.accela.datastructures.SubmitTask;
import com.cytario.accelabox.Data;
import com.cytario.accelabox.AppConstants;
import com.cytario.accelabox.AppFilePaths;
import com.cytario.accelabox.ChecklistManager;
import com.cytario.accelabox.R;
import com.cytario.accelabox.activities.history.ActivitySubmitInspectionHistory;
import com.cytario.accelabox.activities.queue.ActivityQueue;
import com.cytario.accelabox.datastructures.CustomFieldView;
import com.cytario.accelabox.utilities.UsefulMethods;
import com.cytario.accelabox.SubmitQueueAppData;
import com.cytario.accelabox.activities.inspection.reviewChecklist.ActivityInspectionCheckListItemCustomForms;
import com.cytario.accelabox.activities.inspection.reviewChecklist.ActivityInspectionChecklistItems;
import com.cytario.accelabox.activities.inspection.reviewChecklist.ActivityInspectionChecklists;
import com.cytario.accelabox.activities.inspection.reviewChecklist.ChecklistItemDocumentsActivity;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ChecklistTest extends InspectionAppTest {

    /** Checklists of the inspection, then the items screen of the first, laid out. */
    private static ActivityInspectionChecklistItems openItems(String recordId, String inspectionId) throws Exception {
        signInWithInspection(recordId, inspectionId);
        ActivityInspectionChecklists checklists = Robolectric.buildActivity(ActivityInspectionChecklists.class).setup().get();
        return firstChecklistItems(checklists);
    }

    /** Imports a fresh image into the documents screen of the given row, as the gallery returns it. */
    private static ChecklistItemDocumentsActivity addPhoto(ActivityInspectionChecklistItems items, int row) throws Exception {
        // The row's comment button opens the documents screen for that checklist item.
        RecyclerView rows = items.findViewById(R.id.list);
        assertTrue(rows.getChildAt(row).findViewById(R.id.comment_button).performClick());
        ChecklistItemDocumentsActivity documents = next(items, ChecklistItemDocumentsActivity.class);
        // A 4×4 JPEG in the cache directory is enough content to import.
        File picture = new File(documents.getCacheDir(), "site.jpeg");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        click(documents, R.id.floatingActionButtonAdd);
        MaterialDialog chooser = (MaterialDialog) ShadowDialog.getLatestDialog();
        // Selects item 1, "Import Image", in the chooser as if it were tapped, which starts the
        // picker activity.
        chooser.onItemSelected(chooser, new android.view.View(documents), 1, "Import Image", false);
        // The file's URI is returned as the result of the intent the picker step started.
        shadowOf(documents).receiveResult(shadowOf(documents).getNextStartedActivity(), Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        return documents;
    }

    private static void press(int button) {
        // The assertion also requires the button to have had a click listener, since performClick
        // returns false otherwise.
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick());
        waitFor(() -> true);
    }

    @Test
    public void itemPhotoIsSubmittedThroughTheQueueWithItsMail() throws Exception {
        ActivityInspectionChecklistItems items = openItems("EXC-24FIR-00000-00001", "1001");
        ChecklistItemDocumentsActivity documents = addPhoto(items, 0);
        assertEquals(1, ((ListView) documents.findViewById(R.id.listView)).getAdapter().getCount());
        // Back closes the documents screen and returns to the items screen.
        documents.onBackPressed();
        int mails = server.mails().size();

        click(items, R.id.submit);
        // The first positive press confirms the submit; the second, made after the queue is empty,
        // answers the dialog that then finishes the items screen.
        press(AlertDialog.BUTTON_POSITIVE);
        waitFor(() -> SubmitQueueAppData.getInstance().getSubmitQueues().isEmpty());
        press(AlertDialog.BUTTON_POSITIVE);
        assertTrue(items.isFinishing());
        assertEquals(mails + 1, server.mails().size());
        assertEquals("Photos Updated", server.mails().get(mails).getAsJsonObject().get("subject").getAsString());
        // Looks in the server state's JSON text for a document attached to checklist item 3001.
        assertTrue(server.state().toString().contains("\"entityType\":\"CHECKLISTITEM\",\"entityId\":\"3001\""));
    }

    @Test
    public void submittedItemPhotoIsListedInTheSubmissionHistoryUnderItsRecord() throws Exception {
        ActivityInspectionChecklistItems items = openItems("EXC-24FIR-00000-00001", "1001");
        addPhoto(items, 0).onBackPressed();
        // The queue screen is built directly rather than opened from Home.
        ActivityQueue queue = Robolectric.buildActivity(ActivityQueue.class).setup().get();
        shadowOf(queue).clickMenuItem(R.id.submit_queue);
        ActivitySubmitInspectionHistory history = next(queue, ActivitySubmitInspectionHistory.class);
        // Before anything is submitted, the history is empty and shows its message.
        assertEquals(View.VISIBLE, history.findViewById(R.id.text_view_message).getVisibility());

        click(items, R.id.submit);
        press(AlertDialog.BUTTON_POSITIVE);
        waitFor(() -> SubmitQueueAppData.getInstance().getSubmitQueues().isEmpty());
        ExpandableListView list = history.findViewById(R.id.expandableListView);
        ExpandableListAdapter adapter = list.getExpandableListAdapter();
        // A single group for the record, with its inspection as the group's child.
        assertEquals(1, adapter.getGroupCount());
        assertEquals("FIR24-00001", ((TextView) adapter.getGroupView(0, false, null, list).findViewById(R.id.textViewRecordIDValue)).getText().toString());
        assertEquals("1001", ((TextView) adapter.getChildView(0, 0, true, null, list).findViewById(R.id.textViewInspectionIdValue)).getText().toString());
        assertEquals(View.GONE, history.findViewById(R.id.text_view_message).getVisibility());
    }

    @Test
    public void checkedItemDocumentIsRemovedInEditModeAndHomeUnwindsTheItemsScreen() throws Exception {
        ActivityInspectionChecklistItems items = openItems("EXC-24FIR-00000-00001", "1001");
        // Row 1 this time, so the photo belongs to the second checklist item.
        ChecklistItemDocumentsActivity documents = addPhoto(items, 1);
        ListView list = documents.findViewById(R.id.listView);
        // Kept so the test can check that the file is deleted along with the document.
        File photo = ChecklistManager.getInstance().getSelectedChecklistItem().getDocuments().get(0).getFile();
        shadowOf(documents).clickMenuItem(R.id.menuItemEdit);
        ((CheckBox) list.getAdapter().getView(0, null, list).findViewById(R.id.checkboxSelection)).setChecked(true);
        click(documents, R.id.floatingActionButtonDelete);
        assertEquals(0, list.getAdapter().getCount());
        // Deleting the document also removes its file from disk.
        assertFalse(photo.exists());

        shadowOf(documents).clickMenuItem(R.id.menuItemHome);
        assertTrue(documents.isFinishing());
        // Hands the documents screen's result to the items screen by hand; its Home flag makes the
        // items screen finish as well, with RESULT_OK and Key_TAG_HOME set, so the unwind goes on
        // upward.
        shadowOf(items).receiveResult(new Intent(items, ChecklistItemDocumentsActivity.class), shadowOf(documents).getResultCode(), shadowOf(documents).getResultIntent());
        assertTrue(items.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(items).getResultCode());
        assertTrue(shadowOf(items).getResultIntent().getBooleanExtra(AppConstants.Key_TAG_HOME, false));
    }

    @Test
    public void failedUploadShowsRedInTheQueueIsKeptWithAppDataAndIsRetriedUpToItsLimit() throws Exception {
        ActivityInspectionChecklistItems items = openItems("EXC-24FIR-00000-00001", "1002");
        addPhoto(items, 0).onBackPressed();
        String token = AccelaAPIs.accessToken;
        // An invalid token makes the upload fail; the real token is kept so it can be put back
        // below.
        AccelaAPIs.accessToken = "expired";
        click(items, R.id.submit);
        press(AlertDialog.BUTTON_POSITIVE);
        // The first task of the first queue is the photo upload.
        SubmitTask upload = SubmitQueueAppData.getInstance().getSubmitQueues().get(0).getSubmitTasks().get(0);
        waitFor(() -> upload.getStatus() == SubmitTask.Status.QueueSubmitStatusError);

        ActivityQueue queue = Robolectric.buildActivity(ActivityQueue.class).setup().get();
        RecyclerView cards = queue.findViewById(R.id.list);
        // Measured with a spec of 0 (UNSPECIFIED) and laid out 2000 pixels tall, so the cards
        // exist as children.
        cards.measure(0, 0);
        cards.layout(0, 0, 480, 2000);
        TextView status = cards.getChildAt(0).findViewById(R.id.textViewTaskStatus);
        // A failed task's status is shown in red.
        assertEquals(Color.RED, status.getCurrentTextColor());
        // Waits until the AppData file has content before reading it back.
        waitFor(() -> new File(AppFilePaths.getAppFilePath().getAppDataFilePath()).length() > 0);
        Data saved = (Data) UsefulMethods.deSerialize(AppFilePaths.getAppFilePath().getAppDataFilePath());
        // The saved queue keeps both of its tasks, the upload and the mail.
        assertEquals(2, saved.submitQueues.get(0).getSubmitTasks().size());

        click(queue, R.id.submit_button);
        // Each Submit makes one more try, so the count goes 1, 2, 3.
        waitFor(() -> upload.getTriesCount() == 2 && upload.getStatus() == SubmitTask.Status.QueueSubmitStatusError);
        click(queue, R.id.submit_button);
        waitFor(() -> upload.getTriesCount() == 3 && upload.getStatus() == SubmitTask.Status.QueueSubmitStatusError);
        AccelaAPIs.accessToken = token;
        // With the valid token back, a further Submit makes no fourth try: the count stays at 3
        // and the task stays incomplete, so 3 tries is the limit.
        click(queue, R.id.submit_button);
        waitFor(() -> true);
        assertEquals(3, upload.getTriesCount());
        assertFalse(upload.isStatusCompleted());
        // Empties the queue held by the SubmitQueueAppData instance before the test ends.
        SubmitQueueAppData.getInstance().getSubmitQueues().clear();
    }

    @Test
    public void checklistWithoutItemsShowsItsMessageAndAFailedRefreshShowsTheError() throws Exception {
        // Swaps checklist 2001 for a copy with an empty _items array; it is removed before being
        // added, so the server holds only the changed copy.
        for (JsonElement e : server.state().getAsJsonArray("checklists")) {
            if (e.getAsJsonObject().get("id").getAsInt() == 2001) {
                e.getAsJsonObject().add("_items", new JsonArray());
                server.remove("checklists", "2001");
                server.add("checklists", e.getAsJsonObject());
            }
        }
        signInWithInspection("EXC-24FIR-00000-00001", "1001");
        ActivityInspectionChecklists checklists = Robolectric.buildActivity(ActivityInspectionChecklists.class).setup().get();
        ListView list = checklists.findViewById(R.id.listView);
        // The adapter is set only once the checklists have loaded.
        waitFor(() -> list.getAdapter() != null);
        list.performItemClick(null, 0, 0);
        ActivityInspectionChecklistItems items = next(checklists, ActivityInspectionChecklistItems.class);
        // The progress dialog of the items load; the refresh below shows this same dialog again.
        Dialog progress = ShadowDialog.getLatestDialog();
        waitFor(() -> !progress.isShowing());
        // A checklist with no items shows the message.
        assertEquals(View.VISIBLE, items.findViewById(R.id.textViewMessage).getVisibility());

        String token = AccelaAPIs.accessToken;
        AccelaAPIs.accessToken = "expired";
        shadowOf(items).clickMenuItem(R.id.refresh);
        assertTrue(progress.isShowing());
        waitFor(() -> !progress.isShowing());
        AccelaAPIs.accessToken = token;
        // The error alert carries the server's message for the invalid token.
        assertEquals("The access token is not valid.", String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()));
    }

    @Test
    public void arrowOfAnItemWithACustomFormOpensItsFieldsAndBackKeepsTheChangedValue() throws Exception {
        ActivityInspectionChecklistItems items = openItems("EXC-24FIR-00000-00001", "1001");
        ChecklistItem item = ChecklistManager.getInstance().getSelectedChecklist().getChecklistItemByID("3001");
        // Waits until item 3001 reports a required custom form, which becomes known after the
        // screen opens.
        waitFor(item::isCustomFormRequired);
        RecyclerView rows = items.findViewById(R.id.list);
        rows.measure(0, 0);
        // Laid out 4000 pixels tall so both rows exist as children.
        rows.layout(0, 0, 480, 4000);
        View arrow = rows.getChildAt(0).findViewById(R.id.imageViewArrow);
        assertEquals(View.VISIBLE, arrow.getVisibility());
        // Only the first row's item, 3001, has a custom form, so only that row shows the arrow.
        assertEquals(View.GONE, rows.getChildAt(1).findViewById(R.id.imageViewArrow).getVisibility());

        assertTrue(arrow.performClick());
        ActivityInspectionCheckListItemCustomForms forms = next(items, ActivityInspectionCheckListItemCustomForms.class);
        // Field views are tagged with their field id, and the Count field starts at 2.
        CustomFieldView count = forms.findViewById(R.id.mainView).findViewWithTag("Count");
        assertEquals("2", count.clearableEditText.getText().toString());
        count.clearableEditText.setText("3");
        // Back stores the edit in the item, which is then modified and holds the value 3.
        forms.onBackPressed();
        assertTrue(item.isModified());
        assertEquals("3", item.getCustomFormByID("FIRE_EXT-DETAILS").getCustomFormFieldByID("Count").getUserProvidedValue());
    }
}
