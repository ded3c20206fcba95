/*
 * Opens inspections from the home list into their detail screen and checks what it shows. The
 * first test covers the heading fields, the route intent, the inspection's own status row and the
 * Reports row. A download with an expired token must close its progress dialog and show an alert.
 * With the token restored, the same row starts the viewer on a non-empty file. The second test
 * removes a record from AppData and checks that the detail screen fetches it again. The detail
 * rows are found by title.
 */
package com.cytario.accelabox.inspections;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.cytario.accela.AccelaAPIs;
import com.cytario.accelabox.AppData;
import com.cytario.accelabox.R;
import com.cytario.accelabox.activities.ActivityHome;
import com.cytario.accelabox.activities.documents.ActivityDocumentView;
import com.cytario.accelabox.activities.documents.ActivityInspectionDocuments;
import com.cytario.accelabox.activities.inspection.inspectionDetail.ActivityInspectionDetail;
import com.cytario.accelabox.activities.inspection.inspectionDetail.InspectionDetailUI;
import com.cytario.accelabox.activities.recordDetail.ActivityRecordDetail;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class InspectionDetailTest extends InspectionsAppTest {

    private static String text(ActivityInspectionDetail detail, int id) {
        return ((TextView) detail.findViewById(id)).getText().toString();
    }

    /**
     * Linear search for the first detail item with this title; with no such title it runs past the
     * end of the list and throws.
     */
    private static int row(ActivityInspectionDetail detail, String title) {
        int row = 0;
        while (!InspectionDetailUI.getInspectionDetailUI(detail).arraylistInspectionDetailItems.get(row).getTitle().equals(title)) {
            row++;
        }
        return row;
    }

    @Test
    public void detailShowsTheInspectionItsReportsAndRoute() {
        // Storage permissions are granted up front because this test downloads a document to a
        // file.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        ActivityInspectionDetail detail = openInspection(home(), "1006");
        assertEquals("FIR24-00003", text(detail, R.id.textViewCustomId));
        assertEquals("Fire Alarm Acceptance Test", text(detail, R.id.textViewInspectionType));
        assertEquals("Freeport Plaza Fire Alarm", text(detail, R.id.textViewRecordName));

        click(detail, R.id.imageButtonRoute);
        Intent route = shadowOf(detail).getNextStartedActivity();
        // The route is a geo: Uri made from the inspection's coordinates, with the address
        // URL-encoded as its query.
        assertEquals("geo:38.5385,-121.4945?q=4500%20Freeport%20BLVD%20Sacramento%20CA%2095822%20", route.getDataString());

        ListView rows = detail.findViewById(R.id.listView);
        // The inspection's own status, not the record's "In Review".
        assertEquals("Scheduled", ((TextView) rows.getAdapter().getView(row(detail, "Result Status"), null, rows).findViewById(R.id.textViewDetail)).getText().toString());
        // Waits for the document fetch the detail screen started, so the Reports list is complete
        // before the token is broken.
        waitFor(() -> !AppData.getAppDataMethods().getInspectionByID("1006").isFetchingDocuments());
        String token = AccelaAPIs.accessToken;
        // An invalid token makes the download fail; the old token is kept so it can be restored.
        AccelaAPIs.accessToken = "expired";
        rows.performItemClick(null, row(detail, "Reports"), 0);
        ActivityInspectionDocuments documents = next(detail, ActivityInspectionDocuments.class);
        ListView list = documents.findViewById(R.id.listView);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
        list.performItemClick(null, 0, 0);
        Dialog progress = ShadowDialog.getLatestDialog();
        waitFor(() -> "Document not downloaded".equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle())));
        assertFalse(progress.isShowing());
        AccelaAPIs.accessToken = token;
        // With the token restored, the same row downloads the file and then starts the viewer.
        list.performItemClick(null, 0, 0);
        Intent[] view = new Intent[1];
        waitFor(() -> (view[0] = shadowOf(documents).getNextStartedActivity()) != null);
        assertEquals(ActivityDocumentView.class.getName(), view[0].getComponent().getClassName());
        assertTrue(new File(view[0].getStringExtra("filePath")).length() > 0);

        click(detail, R.id.buttonRecordDetail);
        ListView record = next(detail, ActivityRecordDetail.class).findViewById(R.id.listView);
        assertEquals("FIR24-00003", ((TextView) record.getAdapter().getView(0, null, record).findViewById(R.id.textViewTitle)).getText().toString());
    }

    @Test
    public void detailFetchesTheRecordItDoesNotHoldYet() {
        ActivityHome home = home();
        // Opening and finishing 1005 first leaves its inspection loaded; removing its record then
        // forces the next detail screen to fetch it.
        openInspection(home, "1005").finish();
        AppData.getData().hashTableRecords.remove("EXC-24FIR-00000-00002");
        ((ListView) home.findViewById(R.id.listView)).performItemClick(null, shownIds().indexOf("1005"), 0);
        ActivityInspectionDetail detail = next(home, ActivityInspectionDetail.class);
        // Lets the record request made by the detail screen finish before its custom id is read.
        waitForIdle();
        assertEquals("FIR24-00002", text(detail, R.id.textViewCustomId));
    }
}
