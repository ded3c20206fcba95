/*
 * Checks a record's documents screen: listing, opening a report in the viewer, adding camera
 * photos, renaming, deleting, uploading, a failed download, and sort order. Photos come in through
 * capturePhoto. It picks "Capture Image", writes a small JPEG into the empty file the app prepared
 * for the camera, and returns RESULT_OK so the screen lists the photo. Each test starts from
 * openRecord and reads results from the list's adapter views and the server state's "documents"
 * array.
 */
package com.cytario.accelabox.record;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ListView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.cytario.accelabox.R;
import com.cytario.accelabox.activities.documents.ActivityDocumentView;
import com.cytario.accelabox.activities.documents.ActivityDocuments;
import com.cytario.accelabox.activities.recordDetail.ActivityRecordDetail;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class DocumentsTest extends RecordTest {

    @Test
    public void reportsListViewCaptureRenameUploadAndDelete() throws Exception {
        ActivityRecordDetail detail = openRecord("FIR24-00001");
        tap(detail, "REPORTS");
        ActivityDocuments documents = next(detail, ActivityDocuments.class);
        ListView list = documents.findViewById(R.id.listView);
        // The record starts with one report.
        assertEquals(1, list.getCount());

        list.performItemClick(null, 0, 0);
        // The one-element array lets the lambda below keep the intent it finds, because a lambda
        // can only capture effectively final locals.
        Intent[] view = new Intent[1];
        // Tapping the report downloads it before the viewer starts, so the test polls for the
        // started intent and then checks that the file passed as "filePath" is not empty.
        waitFor(() -> (view[0] = shadowOf(documents).getNextStartedActivity()) != null);
        assertEquals(ActivityDocumentView.class.getName(), view[0].getComponent().getClassName());
        assertTrue(new File(view[0].getStringExtra("filePath")).length() > 0);

        // Two photos from the camera; the first is renamed and uploaded, the second deleted.
        shadowOf(documents.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        // Robolectric's package manager must resolve ACTION_IMAGE_CAPTURE to an activity before
        // the app will start the camera. This ResolveInfo is the activity it resolves to.
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "camera";
        camera.activityInfo.name = "Camera";
        shadowOf(documents.getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
        capturePhoto(documents);
        capturePhoto(documents);
        // The two captures plus the downloaded report make three rows.
        assertEquals(3, list.getCount());

        // Renames the document at row 1 to "exit-sign". After row 0 is deleted below, the renamed
        // document becomes row 0 and record document 0, saved as exit-sign.jpeg with its content
        // kept.
        list.getAdapter().getView(1, null, list).findViewById(R.id.buttonRename).performClick();
        MaterialDialog rename = (MaterialDialog) ShadowDialog.getLatestDialog();
        rename.getInputEditText().setText("exit-sign");
        rename.getActionButton(DialogAction.POSITIVE).performClick();

        // Edit mode shows the selection checkboxes. Ticking row 0 and pressing delete removes it,
        // leaving two rows.
        shadowOf(documents).clickMenuItem(R.id.menuItemEdit);
        list.getAdapter().getView(0, null, list).findViewById(R.id.checkboxSelection).performClick();
        click(documents, R.id.floatingActionButtonDelete);
        assertEquals(2, list.getCount());
        assertEquals("exit-sign", ((android.widget.TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.textViewName)).getText().toString());
        File renamed = record.getArrayDocuments().get(0).getFile();
        assertEquals("exit-sign.jpeg", renamed.getName());
        assertTrue(renamed.length() > 0);

        // buttonAnyAction sends the local documents. The test waits for the "Document(s) uploaded"
        // alert before it reads the server state.
        click(documents, R.id.buttonAnyAction);
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && "Document(s) uploaded".equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()));
        // Counts server documents named exit-sign.jpeg, so a second copy fails the check for
        // exactly one. Each match must also carry the expected group and category text.
        int uploaded = 0;
        for (JsonElement document : server.state().getAsJsonArray("documents")) {
            if (document.getAsJsonObject().get("fileName").getAsString().equals("exit-sign.jpeg")) {
                assertEquals("ACA Fire", document.getAsJsonObject().getAsJsonObject("group").get("text").getAsString());
                assertEquals("OFD-PHOTOS", document.getAsJsonObject().getAsJsonObject("category").get("text").getAsString());
                uploaded++;
            }
        }
        assertEquals(1, uploaded);
        // Once the upload is done, the action button is hidden.
        assertEquals(View.GONE, documents.findViewById(R.id.buttonAnyAction).getVisibility());
    }

    /** A report the agency no longer has: the wait ends and the agency's reason is shown. */
    @Test
    public void aReportThatFailsToDownloadEndsTheWaitAndSaysWhy() {
        ActivityRecordDetail detail = openRecord("FIR24-00001");
        // Removing document 5001 from the server after the record is open keeps the report in the
        // list but makes its download fail.
        server.remove("documents", "5001");
        tap(detail, "REPORTS");
        ActivityDocuments documents = next(detail, ActivityDocuments.class);
        ((ListView) documents.findViewById(R.id.listView)).performItemClick(null, 0, 0);
        // At this point the latest dialog is the download progress dialog. The wait ends when a
        // different alert replaces it, carrying the server's reason. After that the progress
        // dialog must be closed and no viewer started.
        android.app.Dialog downloading = ShadowDialog.getLatestDialog();
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != downloading);
        assertEquals("Not Found", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertFalse(downloading.isShowing());
        assertNull(shadowOf(documents).getNextStartedActivity());
    }

    /** The record's documents are listed newest upload first, whatever order the server gives; ascending puts the oldest first. */
    @Test
    public void reportsAreListedNewestFirst() {
        // Uses the floor-plan.pdf entry as the template for another document. It gets a new id, a
        // new name and an upload time of now, so it is the newest.
        JsonObject newer = null;
        for (JsonElement document : server.state().getAsJsonArray("documents")) {
            if (document.getAsJsonObject().get("fileName").getAsString().equals("floor-plan.pdf")) {
                newer = document.getAsJsonObject();
            }
        }
        newer.addProperty("id", "5101");
        newer.addProperty("fileName", "site-plan.pdf");
        newer.addProperty("uploadedDate", LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")));
        server.add("documents", newer);
        openRecord("FIR24-00001");
        // After opening, documents are ordered newest upload first, so site-plan.pdf leads.
        // sortDocumentsByUploadedDate(true) sorts ascending and puts floor-plan.pdf first.
        assertEquals("site-plan.pdf", record.getArrayDocuments().get(0).getFileName());
        assertEquals("floor-plan.pdf", record.getArrayDocuments().get(1).getFileName());
        record.sortDocumentsByUploadedDate(true);
        assertEquals("floor-plan.pdf", record.getArrayDocuments().get(0).getFileName());
    }

    /**
     * Runs one camera capture and must be called after the camera resolve info is registered,
     * because it expects the capture intent to start.
     */
    private static void capturePhoto(ActivityDocuments documents) throws Exception {
        click(documents, R.id.floatingActionButtonAdd);
        MaterialDialog choose = (MaterialDialog) ShadowDialog.getLatestDialog();
        // Choosing item 0, "Capture Image", in the add dialog starts the capture intent checked on
        // the next lines.
        choose.onItemSelected(choose, new View(documents), 0, "Capture Image", false);
        Intent capture = shadowOf(documents).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        // A 4 by 4 bitmap compressed to JPEG gives a small, non-empty image file.
        File photo = new File(documents.getFilesDir(), "photo.jpeg");
        android.graphics.Bitmap.createBitmap(4, 4, android.graphics.Bitmap.Config.ARGB_8888)
                .compress(android.graphics.Bitmap.CompressFormat.JPEG, 90, new FileOutputStream(photo));
        // The app leaves an empty file whose name starts with "Image" in a subdirectory of the
        // files dir. The loop finds it by its zero length. On the second capture the first photo's
        // file is already filled, so only the new empty one matches.
        String path = null;
        for (File file : documents.getFilesDir().listFiles()) {
            for (File inner : file.isDirectory() ? file.listFiles() : new File[0]) {
                if (inner.getName().startsWith("Image") && inner.length() == 0) {
                    path = inner.getPath();
                }
            }
        }
        // Moving the JPEG onto that path fills the file the app is waiting for. receiveResult then
        // delivers RESULT_OK with no data, since the image is already at the given path.
        assertTrue(photo.renameTo(new File(path)));
        shadowOf(documents).receiveResult(capture, Activity.RESULT_OK, null);
    }
}
