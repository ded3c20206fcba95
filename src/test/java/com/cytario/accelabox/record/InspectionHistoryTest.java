/*
 * Follows an inspection history row through its checklist and its report PDF: the report is
 * downloaded, shown, shared and printed. Two shadows, registered through @Config for this class
 * only, replace platform parts. PdfProcessorShadow reads the page count and page size straight
 * from the PDF text, so the viewer can lay out pages. PrintManagerShadow keeps the print adapter,
 * so the test can run its onWrite and compare the printed bytes with the downloaded file.
 */
package com.cytario.accelabox.record;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.pdf.LoadParams;
import android.graphics.pdf.RenderParams;
import android.net.Uri;
import android.os.CancellationSignal;
import android.os.ParcelFileDescriptor;
import android.print.PageRange;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintJob;
import android.print.PrintManager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.cytario.accelabox.R;
import com.cytario.accelabox.activities.documents.ActivityDocumentView;
import com.cytario.accelabox.activities.inspection.inspectionHistory.ActivityInspectionHistory;
import com.cytario.accelabox.activities.inspection.reviewChecklist.ActivityInspectionChecklists;
import com.cytario.accelabox.activities.recordDetail.ActivityRecordDetail;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.File;
import java.io.FileInputStream;
import java.nio.file.Files;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@Config(shadows = {InspectionHistoryTest.PdfProcessorShadow.class, InspectionHistoryTest.PrintManagerShadow.class})
public class InspectionHistoryTest extends RecordTest {

    @Test
    public void reportButtonFetchesTheReportPdfAndShowsIt() throws Exception {
        ActivityRecordDetail detail = openRecord("FIR24-00001");
        tap(detail, "INSPECTION HISTORY");
        ActivityInspectionHistory history = next(detail, ActivityInspectionHistory.class);
        ListView list = history.findViewById(R.id.listView);
        // The record has two history entries.
        assertEquals(2, list.getCount());

        View row = list.getAdapter().getView(0, null, list);
        assertEquals("Checklist", text(row, R.id.buttonChecklist));
        assertTrue(row.findViewById(R.id.buttonChecklist).performClick());
        ActivityInspectionChecklists checklists = next(history, ActivityInspectionChecklists.class);
        // Checklists opened from history must receive "ReadOnly" set to true.
        assertTrue(checklists.getIntent().getBooleanExtra("ReadOnly", false));
        ListView checklistList = checklists.findViewById(R.id.listView);
        waitFor(() -> checklistList.getAdapter() != null);
        assertEquals(1, checklistList.getCount());

        // The report button downloads the PDF before it starts the viewer, so the test polls for
        // the started intent.
        assertTrue(row.findViewById(R.id.report).performClick());
        Intent[] view = new Intent[1];
        waitFor(() -> (view[0] = shadowOf(history).getNextStartedActivity()) != null);
        assertEquals(ActivityDocumentView.class.getName(), view[0].getComponent().getClassName());
        File pdf = new File(view[0].getStringExtra("filepathnoindex"));
        // The viewer intent carries the path under "filepathnoindex". Reading the file as
        // ISO-8859-1 maps each byte to one char, so the "%PDF" header check works on binary data.
        assertTrue(new String(Files.readAllBytes(pdf.toPath()), "ISO-8859-1").startsWith("%PDF"));

        // Started activities are only recorded here, so the viewer is built directly from the
        // captured intent. Its one page row matches the single page object the shadow counts.
        ActivityDocumentView viewer = Robolectric.buildActivity(ActivityDocumentView.class, view[0]).setup().get();
        assertEquals(1, ((LinearLayout) viewer.findViewById(R.id.linearLayoutPages)).getChildCount());
        // Menu item 2 starts a chooser whose wrapped intent carries the PDF as EXTRA_STREAM. The
        // URI must use the file provider authority and end with the PDF's file name.
        shadowOf(viewer).clickMenuItem(2);
        Intent chooser = shadowOf(viewer).getNextStartedActivity();
        Intent email = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        Uri shared = email.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("com.cytario.acarecordviewbox.provider", shared.getAuthority());
        assertTrue(shared.getPath().endsWith(pdf.getName()));

        // Menu item 1 hands a print adapter to PrintManager, and the shadow keeps it. Running its
        // onWrite for all pages into a cache file must give back the downloaded bytes exactly. The
        // empty callback ignores the write result.
        shadowOf(viewer).clickMenuItem(1);
        File printed = new File(viewer.getCacheDir(), "printed.pdf");
        try (ParcelFileDescriptor out = ParcelFileDescriptor.open(printed, ParcelFileDescriptor.MODE_CREATE | ParcelFileDescriptor.MODE_WRITE_ONLY)) {
            PrintManagerShadow.adapter.onWrite(new PageRange[]{PageRange.ALL_PAGES}, out, new CancellationSignal(), new PrintDocumentAdapter.WriteResultCallback() { });
        }
        assertArrayEquals(Files.readAllBytes(pdf.toPath()), Files.readAllBytes(printed.toPath()));
    }

    /** The print system: keeps the adapter handed to it. */
    @Implements(PrintManager.class)
    public static class PrintManagerShadow {
        /**
         * Static, so the test can reach it without a shadow instance. Each print call overwrites
         * it.
         */
        static PrintDocumentAdapter adapter;

        @Implementation
        protected PrintJob print(String name, PrintDocumentAdapter documentAdapter, PrintAttributes attributes) {
            adapter = documentAdapter;
            // No PrintJob is created; the adapter is all the test needs.
            return null;
        }
    }

    /** A device without pdfium: the page count and page size are read from the PDF's page objects; pages render blank. */
    @Implements(className = "android.graphics.pdf.PdfProcessor", isInAndroidSdk = false)
    public static class PdfProcessorShadow {
        /**
         * Filled by create. The getters below return these values.
         */
        private int pages;
        private int width;
        private int height;

        @Implementation
        protected void create(ParcelFileDescriptor input, LoadParams params) throws java.io.IOException {
            // Reads the whole file as ISO-8859-1 so that binary bytes survive as characters for
            // the regex.
            String text = new String(new FileInputStream(input.getFileDescriptor()).readAllBytes(), "ISO-8859-1");
            // Matches each "/Type /Page" not followed by "s", which skips "/Pages" tree nodes,
            // then lazily up to that page's first "/MediaBox [0 0 w h]". For example, "/Type /Page
            // /MediaBox [0 0 100 200]" counts one page, 100 wide and 200 high.
            Matcher page = Pattern.compile("/Type\\s*/Page\\b(?!s).*?/MediaBox\\s*\\[\\s*0 0 (\\d+) (\\d+)").matcher(text);
            // Each match adds a page, while width and height keep the last match's values, so
            // every page reports the same size.
            while (page.find()) {
                pages++;
                width = Integer.parseInt(page.group(1));
                height = Integer.parseInt(page.group(2));
            }
        }

        @Implementation
        protected int getNumPages() {
            return pages;
        }

        @Implementation
        protected int getPageWidth(int index) {
            // The index is ignored; every page has the last size read.
            return width;
        }

        @Implementation
        protected int getPageHeight(int index) {
            return height;
        }

        /**
         * These page, render and destroy hooks do nothing, so rendered bitmaps stay blank and no
         * native resources are involved.
         */
        @Implementation
        protected void retainPage(int index) {
        }

        @Implementation
        protected void releasePage(int index) {
        }

        @Implementation
        protected void renderPage(int index, Bitmap bitmap, Rect clip, Matrix transform, RenderParams params, boolean renderFormFields) {
        }

        @Implementation
        protected void ensurePdfDestroyed() {
        }
    }
}
