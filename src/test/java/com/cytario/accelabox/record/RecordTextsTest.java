/*
 * Robolectric tests drive the record detail screens for description, notes and address, then check
 * both the server's state and what the app shows. Server checks always read a fresh copy of the
 * state through recordOnServer, so each one sees the state as it is after the screen has finished.
 * The helpers from RecordTest (openRecord, tap, next, type, click, waitFor, text, row) carry each
 * test from one screen to the next.
 */
package com.cytario.accelabox.record;

import android.app.Dialog;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;

import androidx.appcompat.widget.SwitchCompat;

import com.cytario.accelabox.R;
import com.cytario.accelabox.activities.ActivityAddressDetail;
import com.cytario.accelabox.activities.ActivityAddresses;
import com.cytario.accelabox.activities.ActivityDescription;
import com.cytario.accelabox.activities.ActivityNotes;
import com.cytario.accelabox.activities.recordDetail.ActivityRecordDetail;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class RecordTextsTest extends RecordTest {

    /**
     * Looks through the server's "records" array for the entry whose "id" equals the opened
     * record's id and returns null when there is none. A null makes the chained get in a test
     * throw, which fails that test.
     */
    private JsonObject recordOnServer() {
        for (JsonElement each : server.state().getAsJsonArray("records")) {
            if (each.getAsJsonObject().get("id").getAsString().equals(record.getId())) {
                return each.getAsJsonObject();
            }
        }
        return null;
    }

    @Test
    public void descriptionIsEditedWithPutAndShownOnTheRecord() {
        ActivityRecordDetail detail = openRecord("FIR24-00002");
        tap(detail, "Description");
        ActivityDescription description = next(detail, ActivityDescription.class);
        // The editor must open holding the record's current description before anything is typed.
        assertEquals(record.getDescription(), ((EditText) description.findViewById(R.id.editText)).getText().toString());
        shadowOf(description).clickMenuItem(R.id.menuItemEdit);
        type(description, R.id.editText, "Sprinkler system, 4 stories, 212 heads.");
        click(description, R.id.buttonUpdate);
        // The server and detail-row checks below run only once the description screen is
        // finishing.
        waitFor(description::isFinishing);
        assertEquals("Sprinkler system, 4 stories, 212 heads.", recordOnServer().get("description").getAsString());
        assertEquals("Sprinkler system, 4 stories, 212 heads.", text(row(detail, "Description"), R.id.textViewDetail));
        // The Notes row stays empty, so the description edit did not also fill the notes.
        assertEquals("", text(row(detail, "Notes"), R.id.textViewDetail));
    }

    @Test
    public void notesShowTheRecordsShortNotes() {
        ActivityRecordDetail detail = openRecord("FIR24-00001");
        // The short notes are set on the local record after the detail opens, so the Notes screen
        // must take its text from that record object.
        record.setShortNotes("Kitchen hood serviced in March.");
        tap(detail, "Notes");
        ActivityNotes notes = next(detail, ActivityNotes.class);
        assertEquals("Kitchen hood serviced in March.", ((EditText) notes.findViewById(R.id.editText)).getText().toString());
    }

    @Test
    public void addressIsEditedWithPutWithItsPrimarySwitch() {
        ActivityRecordDetail detail = openRecord("FIR24-00001");
        tap(detail, "Address");
        ActivityAddresses addresses = next(detail, ActivityAddresses.class);
        ((ListView) addresses.findViewById(R.id.listView)).performItemClick(null, 0, 0);
        ActivityAddressDetail address = next(addresses, ActivityAddressDetail.class);
        shadowOf(address).clickMenuItem(R.id.menuItemEdit);
        type(address, R.id.editTextStreetNumber, "1022");
        // The address has no direction yet.
        click(address, R.id.editTextStreetDirection);
        // The direction picker is the most recent dialog; its list is searched for the item "N"
        // rather than using a fixed position.
        Dialog directions = ShadowDialog.getLatestDialog();
        ListView values = directions.findViewById(R.id.listView);
        for (int i = 0; i < values.getCount(); i++) {
            if ("N".equals(values.getAdapter().getItem(i))) {
                // If no item equals "N", nothing is picked and the direction checks below fail.
                values.performItemClick(null, i, i);
            }
        }
        directions.findViewById(R.id.buttonOK).performClick();
        // Idling the main looper lets the work queued by the dialog's OK button run before the
        // primary switch is changed.
        shadowOf(Looper.getMainLooper()).idle();
        ((SwitchCompat) address.findViewById(R.id.switchPrimary)).setChecked(false);
        click(address, R.id.buttonSubmit);
        waitFor(address::isFinishing);
        JsonObject onServer = recordOnServer().getAsJsonArray("addresses").get(0).getAsJsonObject();
        assertEquals("1022", onServer.get("streetStart").getAsString());
        // The unchecked primary switch must reach the server as "N".
        assertEquals("N", onServer.get("isPrimary").getAsString());
        assertEquals("1022", record.getArrayAddresses().get(0).getStreetStart());
        // The direction is stored on the server as an object, and its "value" is the picked "N".
        assertEquals("N", onServer.getAsJsonObject("direction").get("value").getAsString());
        ListView list = addresses.findViewById(R.id.listView);
        // The address list, read again after the edit, shows the new street number together with
        // the picked direction.
        assertEquals("1022 K ST N Sacramento CA 95814", text(list.getAdapter().getView(0, null, list), R.id.textViewAddress).trim());
    }
}
