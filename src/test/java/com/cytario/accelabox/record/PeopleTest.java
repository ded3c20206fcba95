/*
 * Covers the owner and contact screens reached from a record's detail. The tests check an owner's
 * detail fields, a contact whose type is unreadable, editing a contact with PUT, and adding
 * contacts with POST, including the "add more?" loop. Another test checks that a first primary
 * contact is listed on a record that had none. Results are checked in the test server's JSON and
 * in the local record's contact list.
 */
package com.cytario.accelabox.record;

import android.app.Dialog;
import android.content.DialogInterface;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.cytario.accela.datastructures.Record;
import com.cytario.accelabox.R;
import com.cytario.accelabox.activities.contacts.ActivityAddContact;
import com.cytario.accelabox.activities.contacts.ActivityContactDetail;
import com.cytario.accelabox.activities.contacts.ActivityContacts;
import com.cytario.accelabox.activities.owners.ActivityOwnerDetail;
import com.cytario.accelabox.activities.owners.ActivityOwners;
import com.cytario.accelabox.activities.recordDetail.ActivityRecordDetail;
import com.cytario.accelabox.utilities.Common;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PeopleTest extends RecordTest {

    /**
     * This returns the first contact with the given first name inside the record with the given
     * id, or null when either is not found.
     */
    private static JsonObject contactOnServer(String recordId, String firstName) {
        for (JsonElement record : server.state().getAsJsonArray("records")) {
            if (record.getAsJsonObject().get("id").getAsString().equals(recordId)) {
                for (JsonElement contact : record.getAsJsonObject().getAsJsonArray("contacts")) {
                    if (contact.getAsJsonObject().get("firstName").getAsString().equals(firstName)) {
                        return contact.getAsJsonObject();
                    }
                }
            }
        }
        return null;
    }

    @Test
    public void ownerRowOpensTheOwnersDetail() {
        ActivityRecordDetail detail = openRecord("FIR24-00001");
        tap(detail, "Owners");
        ActivityOwners owners = next(detail, ActivityOwners.class);
        ((ListView) owners.findViewById(R.id.listView)).performItemClick(null, 0, 0);
        ActivityOwnerDetail owner = next(owners, ActivityOwnerDetail.class);
        // The first owner's detail is expected to show its full name and city in these fields.
        assertEquals("Capitol Holdings LLC", ((TextView) owner.findViewById(R.id.editTextFullName)).getText().toString());
        assertEquals("Sacramento", ((TextView) owner.findViewById(R.id.editTextCity)).getText().toString());
    }

    /** A contact type that is not an object drops only that key; the names and primary flag, which come later, are still read. */
    @Test
    public void contactWithAnUnreadableTypeStillShowsItsName() {
        JsonObject rec = server.state().getAsJsonArray("records").get(0).getAsJsonObject();
        // The first record's first contact gets a string instead of a type object. The record is
        // then removed and added back so the server holds the changed copy.
        rec.getAsJsonArray("contacts").get(0).getAsJsonObject().addProperty("type", "");
        server.remove("records", rec.get("id").getAsString());
        server.add("records", rec);
        ActivityRecordDetail detail = openRecord("FIR24-00001");
        tap(detail, "Contacts");
        ListView list = next(detail, ActivityContacts.class).findViewById(R.id.listView);
        // The expected name has two spaces between "Dana" and "Reyes", which is how the row
        // renders it.
        assertEquals("Dana  Reyes", text(list.getAdapter().getView(0, null, list), R.id.textViewName));
        assertEquals("Primary", text(list.getAdapter().getView(0, null, list), R.id.textViewIsPrimary));
    }

    @Test
    public void contactIsEditedWithPutAndAnotherAddedWithPost() {
        ActivityRecordDetail detail = openRecord("FIR24-00001");
        tap(detail, "Contacts");
        ActivityContacts contacts = next(detail, ActivityContacts.class);
        ((ListView) contacts.findViewById(R.id.listView)).performItemClick(null, 0, 0);
        ActivityContactDetail contact = next(contacts, ActivityContactDetail.class);
        // Edit mode must be on before the phone field is typed into and submitted.
        shadowOf(contact).clickMenuItem(R.id.menuItemEdit);
        type(contact, R.id.editTextPhone1, "916-555-0199");
        click(contact, R.id.buttonSubmitContact);
        // Finishing the contact screen marks the end of the PUT, after which the server copy is
        // checked.
        waitFor(contact::isFinishing);
        assertEquals("916-555-0199", contactOnServer(record.getId(), "Dana").get("phone1").getAsString());

        shadowOf(contacts).clickMenuItem(R.id.menuItemAdd);
        ActivityAddContact add = next(contacts, ActivityAddContact.class);
        type(add, R.id.editTextFirstName, "Ana");
        type(add, R.id.editTextMiddleName, "Maria");
        click(add, R.id.buttonAddContact);
        // Submitting without a contact type shows the messageEnterContactType alert instead of
        // posting.
        assertEquals(add.getString(R.string.messageEnterContactType), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());

        // An ACTION_UP touch at (0,0) on the type field opens the DialogStringSelection chooser.
        add.findViewById(R.id.editTextContactType).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof com.cytario.accelabox.utilities.DialogStringSelection);
        Dialog types = ShadowDialog.getLatestDialog();
        ListView typeList = types.findViewById(R.id.listView);
        // The item at position 1 is picked, and the posted contact's type value is expected to be
        // "Property Manager".
        typeList.performItemClick(null, 1, 0);
        types.findViewById(R.id.buttonOK).performClick();
        waitFor(() -> !types.isShowing());
        click(add, R.id.buttonAddContact);
        // The "add more?" question appears only after the POST, so the server contact can be
        // checked once it shows.
        waitFor(() -> add.getString(R.string.questionAddMoreContact).equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
        assertEquals("Property Manager", contactOnServer(record.getId(), "Ana").getAsJsonObject("type").get("value").getAsString());
        assertEquals("Maria", contactOnServer(record.getId(), "Ana").get("middleName").getAsString());

        // "Add more?" yes: a second contact joins the first, which stays as it was.
        int count = record.getArrayContacts().size();
        // Answering yes keeps the add screen open for "Ben". The count taken just before must grow
        // by exactly one, and "Ana" must still appear only once.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        type(add, R.id.editTextFirstName, "Ben");
        click(add, R.id.buttonAddContact);
        waitFor(() -> record.getArrayContacts().size() == count + 1);
        assertEquals(1, record.getArrayContacts().stream().filter(c -> "Ana".equals(c.getFirstName())).count());
        assertEquals(1, record.getArrayContacts().stream().filter(c -> "Ben".equals(c.getFirstName())).count());
    }

    @Test
    public void aFirstPrimaryContactIsListedOnReturn() throws Exception {
        // A record without contacts, as its fetch by id (the inspection detail's) gives it.
        JsonObject seed = server.state().getAsJsonArray("records").get(2).getAsJsonObject();
        // A copy of the third record gets a new id and no contacts key, so the contacts screen
        // starts empty.
        seed.addProperty("id", "EXC-24TST-00000-00099");
        seed.addProperty("customId", "TST24-00099");
        seed.remove("contacts");
        // The seed is added to the server after sign-in, and Common.passingRecord is built from
        // the same JSON with org.json before the screen starts.
        signIn();
        server.add("records", seed);
        Common.passingRecord = new Record(new JSONObject(seed.toString()));
        ActivityContacts contacts = Robolectric.buildActivity(ActivityContacts.class).setup().get();
        // With no contacts, the empty message must be visible.
        assertEquals(View.VISIBLE, contacts.findViewById(R.id.textViewMessage).getVisibility());

        shadowOf(contacts).clickMenuItem(R.id.menuItemAdd);
        ActivityAddContact add = next(contacts, ActivityAddContact.class);
        type(add, R.id.editTextFirstName, "Ana");
        // Clicking the switch marks the new contact as primary.
        add.findViewById(R.id.switchPrimary).performClick();
        add.findViewById(R.id.editTextContactType).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof com.cytario.accelabox.utilities.DialogStringSelection);
        Dialog types = ShadowDialog.getLatestDialog();
        ((ListView) types.findViewById(R.id.listView)).performItemClick(null, 1, 0);
        types.findViewById(R.id.buttonOK).performClick();
        waitFor(() -> !types.isShowing());
        click(add, R.id.buttonAddContact);
        waitFor(() -> add.getString(R.string.questionAddMoreContact).equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
        // Answering no ends the adding.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // The add screen's result code is fed back into the contacts screen as its returned
        // result, so the list can refresh.
        shadowOf(contacts).receiveResult(add.getIntent(), shadowOf(add).getResultCode(), null);
        ListView list = contacts.findViewById(R.id.listView);
        assertEquals(1, list.getCount());
        // With one contact listed, the empty message must be gone.
        assertEquals(View.GONE, contacts.findViewById(R.id.textViewMessage).getVisibility());
    }
}
