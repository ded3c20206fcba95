package com.cytario.accelabox.record;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.cytario.accelabox.R;
import com.cytario.accelabox.activities.documents.ActivityDocumentView;
import com.cytario.accelabox.activities.inspection.inspectionHistory.ActivityInspectionHistory;
import com.cytario.accelabox.activities.recordDetail.ActivityRecordDetail;

import org.junit.Test;

import java.io.File;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class InspectionHistoryTest extends RecordTest {

    @Test
    public void reportButtonFetchesTheReportPdfAndShowsIt() throws Exception {
        ActivityRecordDetail detail = openRecord("FIR24-00001");
        tap(detail, "INSPECTION HISTORY");
        ActivityInspectionHistory history = next(detail, ActivityInspectionHistory.class);
        ListView list = history.findViewById(R.id.listView);
        assertEquals(2, list.getCount());

        View row = list.getAdapter().getView(0, null, list);
        assertTrue(row.findViewById(R.id.report).performClick());
        Intent[] view = new Intent[1];
        waitFor(() -> (view[0] = shadowOf(history).getNextStartedActivity()) != null);
        assertEquals(ActivityDocumentView.class.getName(), view[0].getComponent().getClassName());
        File pdf = new File(view[0].getStringExtra("filepathnoindex"));
        assertTrue(new String(Files.readAllBytes(pdf.toPath()), "ISO-8859-1").startsWith("%PDF"));
    }
}
