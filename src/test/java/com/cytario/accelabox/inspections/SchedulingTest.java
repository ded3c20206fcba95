/*
 * Covers the inspection actions reached from an inspection's detail screen: cancel, schedule a new
 * type, reschedule, and reassign. Each test drives the screens, then checks the confirmation alert
 * against a string resource and the test server's JSON state. Where the home list matters, the
 * test returns to home and checks the ids it shows. The dates test first rewrites the server's
 * scheduling rules.
 */
package com.cytario.accelabox.inspections;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.ListView;

import com.cytario.accela.datastructures.InspectionType;
import com.cytario.accelabox.R;
import com.cytario.accelabox.activities.ActivityHome;
import com.cytario.accelabox.activities.inspection.inspectionDetail.ActivityInspectionDetail;
import com.cytario.accelabox.activities.inspection.inspectionScheduleReschedule.ActivityInspectionDates;
import com.cytario.accelabox.activities.inspection.inspectionScheduleReschedule.ActivityInspectionTypes;
import com.cytario.accelabox.activities.inspection.inspectionScheduleReschedule.ActivityRescheduleInspection;
import com.cytario.accelabox.utilities.Common;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.text.SimpleDateFormat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SchedulingTest extends InspectionsAppTest {

    /**
     * The button on the most recent AlertDialog is clicked, then the main looper is idled so the
     * click's posted work runs before the test goes on.
     */
    private static void pressAlert(int button) {
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    /**
     * This reads the message of the most recent AlertDialog, which the tests compare with the
     * expected confirmation string.
     */
    private static String alertMessage() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    /** Picks the first offered date on the dates screen and returns the screen it opens. */
    private static ActivityRescheduleInspection pickFirstDate(ActivityInspectionDates dates) {
        ListView list = dates.findViewById(R.id.listView);
        // The adapter stays null until the dates load, and an empty list has no first date to
        // pick.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        // Position 0 is clicked with a null view; only the position matters here.
        list.performItemClick(null, 0, 0);
        return next(dates, ActivityRescheduleInspection.class);
    }

    @Test
    public void cancelDeletesTheInspectionAndHomeDropsIt() {
        String id = addInspection(1901);
        ActivityHome home = home();
        ActivityInspectionDetail detail = openInspection(home, id);
        click(detail, R.id.buttonCancelInspection);
        pressAlert(DialogInterface.BUTTON_POSITIVE);
        // The test waits for the detail screen to finish before reading the cancellation alert.
        waitFor(detail::isFinishing);
        assertEquals(detail.getString(R.string.messageInspectionCancelled), alertMessage());
        returnTo(home, detail);
        // After returning home, the inspection must be gone both from the server and from the home
        // list's shown ids.
        assertNull(serverInspection(id));
        assertFalse(shownIds().contains(id));
    }

    @Test
    public void scheduleANewInspectionOfAnUnscheduledType() {
        ActivityInspectionDetail detail = openInspection(home(), "1005");
        ActivityInspectionTypes types = menu(detail, R.id.menuItemAdd, ActivityInspectionTypes.class);
        waitForIdle();
        ListView list = types.findViewById(R.id.listView);
        int reInspection = 0;
        // This linear scan has no other stop, so "Sprinkler Rough-In" must be among the offered
        // types.
        while (!((InspectionType) list.getAdapter().getItem(reInspection)).getValue().equals("Sprinkler Rough-In")) {
            reInspection++;
        }
        list.performItemClick(null, reInspection, 0);
        ActivityRescheduleInspection schedule = pickFirstDate(next(types, ActivityInspectionDates.class));
        click(schedule, R.id.buttonSubmit);
        waitForIdle();
        assertEquals(schedule.getString(R.string.messageInspectionScheduled), alertMessage());
        // The test counts server inspections with type id 201 and status "Scheduled". Exactly one
        // match shows that the submit created one scheduled inspection.
        int found = 0;
        for (JsonElement e : server.state().getAsJsonArray("inspections")) {
            if (e.getAsJsonObject().getAsJsonObject("type").get("id").getAsInt() == 201
                    && e.getAsJsonObject().getAsJsonObject("status").get("value").getAsString().equals("Scheduled")) {
                found++;
            }
        }
        assertEquals(1, found);
    }

    @Test
    public void rescheduleMovesTheInspectionToTheChosenDate() {
        String id = addInspection(1902);
        ActivityInspectionDetail detail = openInspection(home(), id);
        click(detail, R.id.buttonResheduleInspection);
        ActivityRescheduleInspection reschedule = pickFirstDate(next(detail, ActivityInspectionDates.class));
        // The picked date is read from Common.passingDateReschedule before submit. It is formatted
        // yyyy-MM-dd so that it can be matched as a prefix of the server's scheduleDate.
        String chosen = new SimpleDateFormat("yyyy-MM-dd").format(Common.passingDateReschedule);
        click(reschedule, R.id.buttonSubmit);
        waitForIdle();
        assertEquals(reschedule.getString(R.string.messageInspectionRescheduled), alertMessage());
        assertTrue(serverInspection(id).get("scheduleDate").getAsString().startsWith(chosen));
    }

    @Test
    public void datesScreenOffersNoWeekendDayEvenWhenTheServerOffersOnlyWeekendDays() {
        // Closing Monday through Friday leaves the server offering only weekend days, yet the
        // screen must list none of them. If the list ends up empty, the loop checks nothing.
        server.set("scheduling", JsonParser.parseString("{\"closedWeekdays\": [\"MONDAY\", \"TUESDAY\", \"WEDNESDAY\", \"THURSDAY\", \"FRIDAY\"]}"));
        ActivityInspectionDetail detail = openInspection(home(), "1005");
        click(detail, R.id.buttonResheduleInspection);
        ActivityInspectionDates dates = next(detail, ActivityInspectionDates.class);
        ListView list = dates.findViewById(R.id.listView);
        waitFor(() -> list.getAdapter() != null);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            String day = (String) list.getAdapter().getItem(i);
            // The day text doubles as the failure message, so a failing run shows the offending
            // entry.
            assertFalse(day, day.contains("SATURDAY") || day.contains("SUNDAY"));
        }
    }

    @Test
    public void reassignToAnotherInspectorDropsItFromTheInspectorsList() {
        String id = addInspection(1903);
        ActivityHome home = home();
        ActivityInspectionDetail detail = openInspection(home, id);
        click(detail, R.id.buttonReAssignInspection);
        ActivityRescheduleInspection reassign = next(detail, ActivityRescheduleInspection.class);
        // Clicking the inspector field opens a chooser, and choose picks "Maria Lopez", whose
        // server id is expected to be "MLOPEZ".
        click(reassign, R.id.editTextInspectorName);
        choose("Maria Lopez");
        click(reassign, R.id.buttonSubmit);
        waitForIdle();
        assertEquals(reassign.getString(R.string.messageInspectionReassigned), alertMessage());
        assertEquals("MLOPEZ", serverInspection(id).get("inspectorId").getAsString());
        // The detail screen is finished here before returning to home, since the reassign flow is
        // not relied on to close it.
        detail.finish();
        returnTo(home, detail);
        assertFalse(shownIds().contains(id));
    }
}
