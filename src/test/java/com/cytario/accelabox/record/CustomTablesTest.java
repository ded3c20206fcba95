/*
 * Tests the custom table (ASIT) screens of record "FIR24-00001", whose single table starts with
 * two rows. One test edits, deletes and adds rows, checking both the screen and the test server's
 * rows after each PUT. The other removes the record from the server while a delete runs, restores
 * it, and then checks that the row survives the next submit. The helpers share the record opened
 * by openRows.
 */
package com.cytario.accelabox.record;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.cytario.accelabox.R;
import com.cytario.accelabox.activities.customTablesASIT.ActivityAddCustomTableRow;
import com.cytario.accelabox.activities.customTablesASIT.ActivityCustomTableRows;
import com.cytario.accelabox.activities.customTablesASIT.ActivityCustomTables;
import com.cytario.accelabox.activities.recordDetail.ActivityRecordDetail;
import com.cytario.accelabox.datastructures.CustomFieldView;
import com.cytario.accelabox.datastructures.CustomTableRowView;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class CustomTablesTest extends RecordTest {

    /**
     * This finds the opened record in the server state by id and returns the rows of its first
     * custom table. It returns null when the record is absent, for example while it is removed.
     */
    private JsonArray rowsOnServer() {
        for (JsonElement each : server.state().getAsJsonArray("records")) {
            if (each.getAsJsonObject().get("id").getAsString().equals(record.getId())) {
                return each.getAsJsonObject().getAsJsonArray("customTables").get(0).getAsJsonObject().getAsJsonArray("rows");
            }
        }
        return null;
    }

    /** Waits for the screen's own answer to its PUT. */
    private static void waitForUpdated() {
        // String.valueOf turns a missing title into "null", so the check fails quietly instead of
        // throwing until the "Updated" alert appears.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && "Updated".equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle())));
    }

    /** Opens the record's one custom table from its detail screen. */
    private ActivityCustomTableRows openRows() {
        ActivityRecordDetail detail = openRecord("FIR24-00001");
        tap(detail, "Custom Tables (ASIT)");
        ActivityCustomTables tables = next(detail, ActivityCustomTables.class);
        ListView list = tables.findViewById(R.id.listView);
        // The test waits until the tables list has loaded its single table before clicking
        // position 0.
        waitFor(() -> list.getAdapter() != null && list.getCount() == 1);
        list.performItemClick(null, 0, 0);
        return next(tables, ActivityCustomTableRows.class);
    }

    /** Taps the second row's delete button and confirms. */
    private static void deleteSecondRow(ActivityCustomTableRows rows) {
        ((CustomTableRowView) ((LinearLayout) rows.findViewById(R.id.mainView)).getChildAt(1)).imageButtonDelete.performClick();
        // The confirm button is pressed only once the delete question is the latest alert's
        // message.
        waitFor(() -> rows.getString(R.string.questionDeleteCustomRow).equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    private static CustomFieldView field(View row, String id) {
        // Each CustomFieldView is found by a tag equal to its field name, such as "Location".
        return row.findViewWithTag(id);
    }

    /** Rows are edited (PUT update), one deleted after the edit (PUT delete of that row only), and two added (PUT add, refresh, "add more?" yes, then no). */
    @Test
    public void tableRowsAreEditedDeletedAndAddedWithPut() {
        ActivityCustomTableRows rows = openRows();
        LinearLayout main = rows.findViewById(R.id.mainView);
        assertEquals(2, main.getChildCount());

        // Edit mode is switched on through the menu before a field is changed and submitted.
        shadowOf(rows).clickMenuItem(R.id.menuItemEdit);
        field(main.getChildAt(0), "Location").clearableEditText.setText("Kitchen line");
        click(rows, R.id.buttonSubmit);
        waitForUpdated();
        assertEquals("Kitchen line", rowsOnServer().get(0).getAsJsonObject().getAsJsonObject("fields").get("Location").getAsString());

        // The delete comes after the edit, and the server must keep the first row with its edited
        // "Kitchen line".
        deleteSecondRow(rows);
        waitForUpdated();
        assertEquals(1, main.getChildCount());
        assertEquals(1, rowsOnServer().size());
        assertEquals("Kitchen line", rowsOnServer().get(0).getAsJsonObject().getAsJsonObject("fields").get("Location").getAsString());

        // Edit mode is cancelled before the add screen is opened.
        shadowOf(rows).clickMenuItem(R.id.menuItemCancel);
        click(rows, R.id.floatingActionButtonAdd);
        ActivityAddCustomTableRow add = next(rows, ActivityAddCustomTableRow.class);
        // In the first pass ("Lobby") the test answers yes to "add more?", so the add screen stays
        // open. In the second pass ("Office") it answers no, which finishes the add screen.
        for (String location : new String[]{"Lobby", "Office"}) {
            View newRow = ((LinearLayout) add.findViewById(R.id.mainView)).getChildAt(0);
            field(newRow, "Location").clearableEditText.setText(location);
            field(newRow, "Type").clearableEditTextWithDropDown.setText("ABC");
            click(add, R.id.buttonSubmit);
            waitFor(() -> ShadowDialog.getLatestDialog() instanceof MaterialDialog && ShadowDialog.getLatestDialog().isShowing());
            ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(location.equals("Lobby") ? DialogAction.POSITIVE : DialogAction.NEGATIVE).performClick();
        }
        assertEquals(true, add.isFinishing());
        // The two new rows are appended after the edited row, giving server positions 1 and 2.
        assertEquals(3, rowsOnServer().size());
        assertEquals("Lobby", rowsOnServer().get(1).getAsJsonObject().getAsJsonObject("fields").get("Location").getAsString());
        assertEquals("Office", rowsOnServer().get(2).getAsJsonObject().getAsJsonObject("fields").get("Location").getAsString());
        // The local record's table catches up to three rows later than the server, so the test
        // polls for it.
        waitFor(() -> record.getCustomTableByID("FIR_ANNUAL-EXTINGUISHERS").getArrayCustomTableRow().size() == 3);
    }

    /** A delete that fails (the record was gone from the agency meanwhile) leaves the row an ordinary row, which a later submit keeps. */
    @Test
    public void aRowWhoseDeleteFailedIsKeptByTheNextSubmit() {
        ActivityCustomTableRows rows = openRows();
        LinearLayout main = rows.findViewById(R.id.mainView);

        // The record JSON is kept before removal so that the same object can be added back after
        // the failed delete.
        JsonObject gone = server.state().getAsJsonArray("records").get(0).getAsJsonObject();
        server.remove("records", record.getId());
        shadowOf(rows).clickMenuItem(R.id.menuItemEdit);
        deleteSecondRow(rows);
        // The failed delete ends when its dialog closes, and only then is the record restored.
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        server.add("records", gone);

        shadowOf(rows).clickMenuItem(R.id.menuItemEdit);
        // Submitting in edit mode with no changes must still send both rows, leaving two on the
        // server and two on screen.
        click(rows, R.id.buttonSubmit);
        waitForUpdated();
        assertEquals(2, rowsOnServer().size());
        assertEquals(2, main.getChildCount());
    }
}
