/*
 * Edits a record's custom form twice and checks the fake server's stored values and the alert text
 * each time. The first submit changes known fields. The second also sends a field that was added
 * to the in-memory form, and expects the partial-update message.
 */
package com.cytario.accelabox.record;

import android.widget.LinearLayout;

import com.cytario.accela.datastructures.CustomFormField;
import com.cytario.accelabox.R;
import com.cytario.accelabox.activities.customFormsASI.ActivityCustomForms;
import com.cytario.accelabox.activities.recordDetail.ActivityRecordDetail;
import com.cytario.accelabox.datastructures.CustomFieldView;
import com.google.gson.JsonElement;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class CustomFormsTest extends RecordTest {

    private static String alertMessage() {
        // The result is null while no alert exists, so waitFor can poll it safely.
        return ShadowAlertDialog.getLatestAlertDialog() == null ? null
                : String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
    }

    private String onServer(String field) {
        for (JsonElement each : server.state().getAsJsonArray("records")) {
            // Finds the open record on the server and reads the field from its first custom form
            // as text; the result is null if the record is absent.
            if (each.getAsJsonObject().get("id").getAsString().equals(record.getId())) {
                return each.getAsJsonObject().getAsJsonArray("customForms").get(0).getAsJsonObject().get(field).getAsString();
            }
        }
        return null;
    }

    /** Meta from the server, Edit, a changed value, Submit: 200 says updated; a field the type does not know gets 206. */
    @Test
    public void formIsEditedAndPutWithItsUpdatedAndPartialAnswers() {
        ActivityRecordDetail detail = openRecord("FIR24-00001");
        tap(detail, "Custom Forms (ASI)");
        ActivityCustomForms forms = next(detail, ActivityCustomForms.class);
        LinearLayout main = forms.findViewById(R.id.mainView);
        // The form's fields are built after load, so nothing is touched before the first child
        // exists.
        waitFor(() -> main.getChildCount() > 0);

        // Edit mode must come first, or the fields below are not editable.
        shadowOf(forms).clickMenuItem(R.id.menuItemEdit);
        // Each field view is found by a tag equal to its field name.
        CustomFieldView load = main.findViewWithTag("Occupant Load");
        load.clearableEditText.setText("140");
        CustomFieldView sprinklered = main.findViewWithTag("Sprinklered");
        sprinklered.checkBox.setChecked(true);
        click(forms, R.id.buttonSubmit);
        waitFor(() -> forms.getString(R.string.messageCustomFormUpdated).equals(alertMessage()));
        assertEquals("140", onServer("Occupant Load"));
        // A ticked checkbox is stored on the server as "Y".
        assertEquals("Y", onServer("Sprinklered"));
        assertEquals(true, sprinklered.checkBox.isChecked());

        // Adding a field to the in-memory form makes the next submit send it along with the edited
        // value.
        record.getCustomFormByID("FIR_ANNUAL-OCCUPANCY").getArrayCustomFormField().add(new CustomFormField("Hood Vendor", "Acme"));
        shadowOf(forms).clickMenuItem(R.id.menuItemEdit);
        load.clearableEditText.setText("150");
        click(forms, R.id.buttonSubmit);
        waitFor(() -> "Partial data updated.".equals(alertMessage()));
        assertEquals("150", onServer("Occupant Load"));
        // The earlier checkbox value survives the partial update unchanged.
        assertEquals("Y", onServer("Sprinklered"));
    }
}
