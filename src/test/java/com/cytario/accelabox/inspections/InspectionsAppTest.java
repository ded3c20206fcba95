/*
 * Shared helpers drive the app under Robolectric as a user would: sign in to Home, open screens
 * from menus, tick values in selection dialogs, tap views and pick dates. returnTo then hands a
 * finished screen's result back to its caller by hand, because the shadowed activities do not
 * deliver results to each other. Tests check two pieces of shared state: the fake server, which
 * addInspection and serverInspection read or change, and the app's searched-inspection list, which
 * shownIds reads. A typical run is home, searchInspections, a click on Search, returnTo, then
 * shownIds.
 */
package com.cytario.accelabox.inspections;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.cytario.accela.AccelaConstants;
import com.cytario.accela.datastructures.Inspection;
import com.cytario.accelabox.AppData;
import com.cytario.accelabox.AppTest;
import com.cytario.accelabox.R;
import com.cytario.accelabox.activities.ActivityHome;
import com.cytario.accelabox.activities.ActivitySearch;
import com.cytario.accelabox.activities.inspection.inspectionDetail.ActivityInspectionDetail;
import com.cytario.accelabox.utilities.DialogStringSelection;

import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Drives the search screen from Home and hands screens' results back to their callers. */
abstract class InspectionsAppTest extends AppTest {

    /** Signs in and waits until Home has the department staff as well. */
    static ActivityHome home() {
        ActivityHome home = signIn();
        // Blocks until the staff array is non-null, so helpers that later pick an inspector by
        // name never run before that list exists.
        waitFor(() -> AccelaConstants.getArrayDepartmentStaff() != null);
        return home;
    }

    /**
     * Clicks the item through the activity's shadow and returns what next reports for from, as
     * type T; the item must start a screen of that type.
     */
    static <T extends Activity> T menu(Activity from, int item, Class<T> type) {
        shadowOf(from).clickMenuItem(item);
        return next(from, type);
    }

    /** Hands the finished screen's result to the screen that started it and lets it answer. */
    static void returnTo(Activity caller, Activity finished) {
        // Fails at once if the step before did not close the screen, rather than passing on a
        // result that was never set.
        assertTrue(finished.isFinishing());
        // The caller's shadow matches the finished screen's own starting intent to the pending
        // request; the code and data are whatever that screen passed to setResult.
        shadowOf(caller).receiveResult(finished.getIntent(), shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
        // Waits out any progress dialog the caller shows while it handles the result.
        waitForIdle();
    }

    /** Ticks the given values in the selection dialog on screen and presses OK. */
    static void choose(String... values) {
        // The latest dialog must be a DialogStringSelection, or the cast throws.
        DialogStringSelection dialog = (DialogStringSelection) ShadowDialog.getLatestDialog();
        ListView list = dialog.findViewById(R.id.listView);
        for (String value : values) {
            // The scan covers every row and keeps the last match, so with duplicate labels the
            // lowest row is ticked; items are compared by their String.valueOf text, and at stays
            // -1 when nothing matches.
            int at = -1;
            for (int i = 0; i < list.getAdapter().getCount(); i++) {
                if (String.valueOf(list.getAdapter().getItem(i)).equals(value)) {
                    at = i;
                }
            }
            // The assertion message is the value that could not be found.
            assertTrue(value, at >= 0);
            // Values are ticked in the order given; a null row view is enough, because
            // performItemClick still passes the position to the list's listener.
            list.performItemClick(null, at, 0);
        }
        dialog.findViewById(R.id.buttonOK).performClick();
        // Runs the callbacks that OK posted before the caller goes on.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void tap(View view) {
        long now = SystemClock.uptimeMillis();
        // A raw down/up pair at (1, 1) with one timestamp reaches a view that acts on touch
        // events, which performClick would bypass.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 1, 1, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Picks the date daysFromToday in the date picker on screen. */
    static void pickDate(int daysFromToday) {
        Calendar day = Calendar.getInstance();
        // Calendar.add rolls over the month and year: 28 January plus 7 days gives 4 February.
        // Calendar.MONTH is zero-based, as updateDate expects.
        day.add(Calendar.DAY_OF_MONTH, daysFromToday);
        DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
        dialog.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        // The latest dialog must be a DatePickerDialog; its positive button confirms the date.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** From Home: Search, clear the form, Inspections tab, the given inspector (or none), Search. */
    static ActivitySearch searchInspections(ActivityHome home, String inspector) {
        ActivitySearch search = menu(home, R.id.menu_search, ActivitySearch.class);
        // Clearing first drops any criteria left by an earlier search on the same Home.
        click(search, R.id.buttonClearSearch);
        ((com.google.android.material.tabs.TabLayout) search.findViewById(R.id.tabLayout)).getTabAt(0).select();
        if (inspector != null) {
            click(search, R.id.editTextInspectorName);
            choose(inspector);
        }
        // The form is returned before Search is pressed, so callers can add more criteria.
        return search;
    }

    /** Adds to the server a scheduled copy of inspection 1001 (John Smith's, record FIR24-00001) under the id. */
    static String addInspection(int id) {
        // Each entry with id 1001 gets the new id and is passed to server.add. If no such entry
        // exists, nothing is added but the id is still returned, as the text that shownIds and
        // serverInspection compare.
        for (com.google.gson.JsonElement e : server.state().getAsJsonArray("inspections")) {
            if (e.getAsJsonObject().get("id").getAsInt() == 1001) {
                e.getAsJsonObject().addProperty("id", id);
                server.add("inspections", e.getAsJsonObject());
            }
        }
        return String.valueOf(id);
    }

    /** The server's copy of the inspection, or null. */
    static com.google.gson.JsonObject serverInspection(String id) {
        for (com.google.gson.JsonElement e : server.state().getAsJsonArray("inspections")) {
            // Ids are compared as text, so a numeric id in the JSON still matches; the result is
            // null once the server has deleted the inspection.
            if (e.getAsJsonObject().get("id").getAsString().equals(id)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    /** From Home: searches John Smith's inspections (no dates) and opens the one with the id. */
    static ActivityInspectionDetail openInspection(ActivityHome home, String id) {
        ActivitySearch search = searchInspections(home, "John Smith");
        click(search, R.id.buttonSearch);
        returnTo(home, search);
        ((ListView) home.findViewById(R.id.listView)).performItemClick(null, shownIds().indexOf(id), 0);
        // The row clicked above is the id's index in shownIds, which assumes the list shows the
        // searched inspections in that order; an absent id gives -1.
        ActivityInspectionDetail detail = next(home, ActivityInspectionDetail.class);
        // The detail screen is returned only once no dialog is showing.
        waitFor(() -> ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing());
        return detail;
    }

    static void waitForIdle() {
        // Idle means there is no dialog, the dialog is hidden, or the latest one is not a
        // ProgressDialog. An alert still on screen therefore counts as idle, and its message can
        // be read afterwards.
        waitFor(() -> ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing()
                || !(ShadowDialog.getLatestDialog() instanceof android.app.ProgressDialog));
    }

    /**
     * Ids come from the app's shared search results, in their order, not from the list view.
     */
    static List<String> shownIds() {
        List<String> ids = new ArrayList<>();
        for (Inspection inspection : AppData.getData().arrayListSearchedInspections) {
            ids.add(inspection.getId());
        }
        return ids;
    }
}
