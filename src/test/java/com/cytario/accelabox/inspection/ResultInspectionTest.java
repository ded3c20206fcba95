/*
 * Drives the inspection result screen under Robolectric. Helpers open the screen on one
 * inspection, pick a result status through its selection dialog, and import an image by answering
 * the gallery intent with a generated JPEG. One test results a copied inspection and checks the
 * status, comment and photo link the server stores. Another stars a standard comment and checks
 * that it is still the only favourite in a fresh screen. A third opens a server document, which
 * must download before the viewer shows its page.
 */
package com.cytario.accelabox.inspection;

import android.Manifest;
import android.app.Activity;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.cytario.accela.datastructures.Inspection;
import com.cytario.accela.datastructures.StandardComment;
import com.cytario.accelabox.activities.ActivitySelectStandardComment;
import com.cytario.accelabox.activities.documents.ActivityDocumentView;
import com.google.gson.JsonObject;
import com.cytario.accelabox.R;
import com.cytario.accelabox.activities.inspection.inspectionResult.ActivityResultInspection;
import com.cytario.accelabox.utilities.Common;
import com.cytario.accelabox.record.InspectionHistoryTest;
import com.cytario.accelabox.utilities.DialogStringSelection;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ResultInspectionTest extends InspectionAppTest {

    /** The result screen as Home's multi-select Result starts it. */
    static ActivityResultInspection openResult(Inspection inspection) {
        // The screen takes its inspections from this shared list, so a one-element list makes it
        // result only this inspection; the ShowSubmitButton extra keeps its own submit button
        // shown.
        Common.passingArrayInspections = new ArrayList<>(Collections.singletonList(inspection));
        ActivityResultInspection result = Robolectric.buildActivity(ActivityResultInspection.class,
                new Intent().putExtra("ShowSubmitButton", true)).setup().get();
        // The result statuses arrive from the server after setup, and chooseStatus needs them in
        // its dialog.
        waitFor(() -> inspection.getArrayInspectionResultStatuses() != null);
        return result;
    }

    /** Touches the status field and picks the named status in the selection dialog. */
    static void chooseStatus(ActivityResultInspection result, String status) {
        EditText field = result.findViewById(R.id.editTextResultStatus);
        long now = SystemClock.uptimeMillis();
        // A lone ACTION_UP at (0,0) is enough to open the selection dialog that the next line
        // fetches.
        field.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 0, 0, 0));
        DialogStringSelection dialog = (DialogStringSelection) ShadowDialog.getLatestDialog();
        ListView values = dialog.findViewById(R.id.listView);
        // Every row equal to the status is clicked; if none matches, nothing is selected and OK is
        // still pressed.
        for (int i = 0; i < values.getAdapter().getCount(); i++) {
            if (status.equals(values.getAdapter().getItem(i))) {
                values.performItemClick(null, i, i);
            }
        }
        assertTrue(dialog.findViewById(R.id.buttonOK).performClick());
        waitFor(() -> true);
    }

    /** Adds an image through the Add media chooser's Import Image, as the gallery returns it. */
    public static void importImage(Activity screen, int addButton) throws Exception {
        shadowOf(screen.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        click(screen, addButton);
        MaterialDialog chooser = (MaterialDialog) ShadowDialog.getLatestDialog();
        // Index 1 is the Import Image entry, which makes the screen start the activity whose
        // result is delivered below.
        chooser.onItemSelected(chooser, new View(screen), 1, "Import Image", false);
        File picture = new File(screen.getCacheDir(), "front.jpeg");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            // A blank 64 by 64 bitmap compressed at quality 90 gives a small but real JPEG file.
            Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // Hands the picture's file Uri back as the result of the started activity, as a gallery
        // would.
        shadowOf(screen).receiveResult(shadowOf(screen).getNextStartedActivity(), Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
    }

    @Test
    public void resultWithStandardCommentAndPhotoIsSentToTheServer() throws Exception {
        // Results the copy 1105, so the seed inspection 1005 is never changed by this test.
        copyInspection("1005", "1105");
        ActivityResultInspection result = openResult(signInWithInspection("EXC-24FIR-00000-00002", "1105"));
        chooseStatus(result, "Partial Pass");
        ActivitySelectStandardComment comments = picker(result, R.id.buttonStandard);
        ListView rows = comments.findViewById(R.id.listView);
        // The fifth row's card is clicked; its text is the comment the server is expected to
        // store.
        assertTrue(rows.getAdapter().getView(4, null, rows).findViewById(R.id.standardCommentCardView).performClick());
        // A screen built with buildActivity does not pass its result back by itself, so the
        // picker's result intent is delivered to the result screen by hand.
        shadowOf(result).receiveResult(comments.getIntent(), Activity.RESULT_OK, shadowOf(comments).getResultIntent());
        importImage(result, R.id.buttonAddMedia);


        click(result, R.id.buttonSubmitInspection);
        // Submitting is asynchronous, and the success alert is the sign that the server calls have
        // finished.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && "Inspection(s) resulted successfully".equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()));
        JsonObject inspection = serverInspection("1105");
        assertEquals("Partial Pass", inspection.getAsJsonObject("status").get("value").getAsString());
        assertEquals("Re-inspection required.", inspection.get("resultComment").getAsString());
        // A document entity pointing at inspection 1105 shows the imported photo was uploaded
        // against it.
        assertTrue(server.state().toString().contains("\"entityType\":\"INSPECTION\",\"entityId\":\"1105\""));
    }

    /** Opens the comment picker that the button asks for. */
    private static ActivitySelectStandardComment picker(ActivityResultInspection result, int button) {
        click(result, button);
        Intent[] picker = new Intent[1];
        // The one-element array lets the lambda keep the intent the click started.
        waitFor(() -> (picker[0] = shadowOf(result).getNextStartedActivity()) != null);
        return Robolectric.buildActivity(ActivitySelectStandardComment.class, picker[0]).setup().get();
    }

    @Test
    public void starredStandardCommentIsKeptAsTheOnlyFavourite() throws Exception {
        Inspection inspection = signInWithInspection("EXC-24FIR-00000-00002", "1005");
        ActivityResultInspection result = openResult(inspection);
        click(result, R.id.buttonFavourite);
        // Before anything is starred, the Favourite button shows this alert instead of a picker.
        assertEquals("You do not have any favorite comments.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        ListView rows = picker(result, R.id.buttonStandard).findViewById(R.id.listView);
        assertTrue(rows.getAdapter().getView(4, null, rows).findViewById(R.id.imageViewFavourite).performClick());

        // A second screen on the same inspection shows that the star was stored, not only drawn.
        ActivityResultInspection again = openResult(inspection);
        rows = picker(again, R.id.buttonStandard).findViewById(R.id.listView);
        assertTrue(((StandardComment) rows.getAdapter().getItem(4)).isFavourite());
        assertTrue(!((StandardComment) rows.getAdapter().getItem(0)).isFavourite());
        rows = picker(again, R.id.buttonFavourite).findViewById(R.id.listView);
        assertEquals(1, rows.getAdapter().getCount());
        assertEquals("Re-inspection required.", ((StandardComment) rows.getAdapter().getItem(0)).getComment());
    }

    @Test
    @Config(shadows = InspectionHistoryTest.PdfProcessorShadow.class)
    public void viewingAServerDocumentDownloadsItFirst() throws Exception {
        Inspection inspection = signInWithInspection("EXC-24FIR-00000-00003", "1006");
        // Documents are fetched before the screen opens, so the documents layout has a first child
        // to click.
        inspection.fetchDocumentsFromBackEnd(null);
        waitFor(() -> !inspection.isFetchingDocuments());
        ActivityResultInspection result = openResult(inspection);
        assertTrue(((LinearLayout) result.findViewById(R.id.linearlayoutDocuments)).getChildAt(0).performClick());
        MaterialDialog chooser = (MaterialDialog) ShadowDialog.getLatestDialog();
        // Index 0 is View; the viewer is then built from the intent that choice started.
        chooser.onItemSelected(chooser, new View(result), 0, "View", false);
        ActivityDocumentView viewer = Robolectric.buildActivity(ActivityDocumentView.class, shadowOf(result).getNextStartedActivity()).setup().get();
        LinearLayout pages = viewer.findViewById(R.id.linearLayoutPages);
        // One page view appears only after the document has been downloaded and rendered by the
        // shadowed PDF processor.
        waitFor(() -> pages.getChildCount() == 1);
    }
}
