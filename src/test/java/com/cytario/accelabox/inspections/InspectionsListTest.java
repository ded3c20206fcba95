/*
 * These tests cover actions on Home's inspection list: reassigning several picked inspections,
 * dragging a row to a new priority, and showing the listed records as map pins. Each test builds
 * the list the same way: search, then returnTo Home. It then checks the app's searched
 * inspections, the fake server's inspectors or the map overlay. Row positions are always looked up
 * with shownIds, so added copies and server order do not break the clicks.
 */
package com.cytario.accelabox.inspections;

import android.content.DialogInterface;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.cytario.accela.datastructures.Inspection;
import com.cytario.accelabox.AppData;
import com.cytario.accelabox.R;
import com.cytario.accelabox.activities.ActivityHome;
import com.cytario.accelabox.activities.ActivitySearch;
import com.cytario.accelabox.activities.inspection.inspectionScheduleReschedule.ActivityRescheduleInspection;

import com.cytario.accelabox.activities.inspection.ActivityReOrderInspections;
import com.esri.arcgisruntime.mapping.view.Graphic;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class InspectionsListTest extends InspectionsAppTest {

    /** From Home: John Smith's inspections, no dates. */
    private static ActivityHome inspectionsList() {
        ActivityHome home = home();
        // The search is given only an inspector; returnTo makes Home load and show the results.
        ActivitySearch search = searchInspections(home, "John Smith");
        click(search, R.id.buttonSearch);
        returnTo(home, search);
        return home;
    }

    @Test
    public void multiSelectReassignsTheSelectedInspectionsOnly() {
        // Both copies are added before Home loads, so the search lists them beside the fixtures.
        String first = addInspection(1911), second = addInspection(1912);
        ActivityHome home = inspectionsList();
        // Multi-select mode offers its actions in a selection dialog, and the reassign action is
        // picked by its title string.
        click(home, R.id.buttonClickToSelectMultipleInspections);
        choose(home.getString(R.string.title_reassign_inspections));
        ListView list = home.findViewById(R.id.listView);
        for (String id : new String[]{first, "1005", second, "1005"}) { // 1005 selected, then unselected
            // The index is looked up fresh on each click, since ticking does not change the list
            // order.
            list.performItemClick(null, shownIds().indexOf(id), 0);
        }
        // Confirming the selection opens the reassign screen for the ticked rows.
        click(home, R.id.buttonSelectMultipleSelect);
        ActivityRescheduleInspection reassign = next(home, ActivityRescheduleInspection.class);
        // The label counts only the rows still ticked: three clicks minus the one toggled back off
        // leaves 2.
        assertEquals("Reassign 2 Inspections", ((Button) reassign.findViewById(R.id.buttonSubmit)).getText().toString());
        click(reassign, R.id.editTextInspectorName);
        choose("Maria Lopez");
        click(reassign, R.id.buttonSubmit);
        waitForIdle();
        assertEquals("MLOPEZ", serverInspection(first).get("inspectorId").getAsString());
        assertEquals("MLOPEZ", serverInspection(second).get("inspectorId").getAsString());
        // The untouched inspection keeps its inspector, which shows the submit sent only the
        // ticked ids.
        assertEquals("JSMITH", serverInspection("1005").get("inspectorId").getAsString());
        // The result alert is closed with its positive button before Home takes back the result.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitForIdle();
        returnTo(home, reassign);
        // The reloaded list is filtered by the first inspector, so both reassigned copies drop
        // out.
        assertFalse(shownIds().contains(first) || shownIds().contains(second));
        assertTrue(shownIds().contains("1005"));
    }

    /**
     * The event lands at x = 10 and the row's vertical middle, in the list's coordinates: a row
     * from 200 to 300 gives y = 250.
     */
    private static void touch(View list, int action, View row) {
        long now = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, action, 10, (row.getTop() + row.getBottom()) / 2f, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    @Config(qualifiers = "h2000dp") // three rows on screen
    public void reOrderDragsARowAndHomeShowsTheNewPriorities() {
        ActivityHome home = inspectionsList();
        List<String> order = new ArrayList<>(shownIds());
        ActivityReOrderInspections reOrder = menu(home, R.id.menu_reorder, ActivityReOrderInspections.class);
        ListView list = reOrder.findViewById(R.id.listView);
        // The press on the first row is held past the long-press timeout, plus 100 ms of slack, so
        // the drag starts before the move.
        touch(list, MotionEvent.ACTION_DOWN, list.getChildAt(0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 100));
        // Moving to the third row's middle and releasing there drops the dragged row into that
        // slot.
        touch(list, MotionEvent.ACTION_MOVE, list.getChildAt(2));
        touch(list, MotionEvent.ACTION_UP, list.getChildAt(2));
        // The expected order moves the first id to index 2: [a, b, c, d] becomes [b, c, a, d].
        order.add(2, order.remove(0));
        assertEquals(order, shownIds());
        // Priorities are renumbered from 1 to match the new positions, not kept from before the
        // drag.
        for (int i = 0; i < order.size(); i++) {
            assertEquals(i + 1, AppData.getData().arrayListSearchedInspections.get(i).getPriority());
        }
        // Back finishes the reorder screen, which returnTo requires, and Home redraws from the
        // shared list.
        reOrder.onBackPressed();
        returnTo(home, reOrder);
        ListView homeList = home.findViewById(R.id.listView);
        assertEquals(AppData.getData().arrayListSearchedInspections.get(0).getInspectionType().getValue(),
                ((TextView) homeList.getChildAt(0).findViewById(R.id.textViewType)).getText().toString());
        // Home's first row must show the new first inspection's type and priority 1.
        assertEquals("1", ((TextView) homeList.getChildAt(0).findViewById(R.id.textViewInspectionPriority)).getText().toString());
    }

    @Test
    public void mapShowsThePinsOfTheListedInspectionsRecords() {
        ActivityHome home = home();
        // The null inspector leaves the inspector field empty.
        ActivitySearch search = searchInspections(home, null); // every inspector's
        click(search, R.id.buttonSearch);
        returnTo(home, search);
        // Switches Home from the list to the map.
        click(home, R.id.buttonToggleView);
        HashSet<String> records = new HashSet<>();
        for (Inspection inspection : AppData.getData().arrayListSearchedInspections) {
            records.add(inspection.getRecordId().getCustomId());
        }
        assertTrue(records.contains("BLD24-00004")); // not among the records search's pins
        // The check is for equal sets, so a pin for a record outside the list fails as surely as a
        // missing one; waitFor allows for pins that arrive later.
        waitFor(() -> records.equals(pinnedRecords(home)));
    }

    /**
     * Only the first graphics overlay is read, keyed by each pin's "customid" attribute; set
     * equality compares the elements, so the Object and String sets can match.
     */
    private static HashSet<Object> pinnedRecords(ActivityHome home) {
        HashSet<Object> pinned = new HashSet<>();
        for (Graphic pin : home.mMapView.getGraphicsOverlays().get(0).getGraphics()) {
            pinned.add(pin.getAttributes().get("customid"));
        }
        return pinned;
    }
}
