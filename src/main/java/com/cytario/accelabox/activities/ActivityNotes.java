/*
 * Displays a record's short notes read-only, reusing the description layout with its update button
 * hidden. On first start the record comes from the static Common.passingRecord. After a
 * configuration change it comes from the retained instance, because the static is cleared once
 * read.
 */
package com.cytario.accelabox.activities;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;

import com.cytario.accela.datastructures.Record;
import com.cytario.accelabox.R;
import com.cytario.accelabox.utilities.Common;
import com.cytario.accelabox.utilities.UsefulMethods;

/**
 * Shows a record's short notes, in the description screen's layout. The record arrives through
 * Common.passingRecord, which is cleared afterwards.
 */
public class ActivityNotes extends MyAppCompatActivity {

    private Record record;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_description);
        applyFontOnCompleteView(R.id.mainView);
        EditText editText = findViewById(R.id.editText);
        editText.setHint(R.string.hint_notes);
        Record retained = (Record) getLastCustomNonConfigurationInstance();
        // The retained record comes first because Common.passingRecord was set to null on the
        // first run. Without retention, record would be null after a rotation and getShortNotes
        // would throw.
        record = retained != null ? retained : Common.passingRecord;
        editText.setText(record.getShortNotes());
        Common.passingRecord = null;
        UsefulMethods.disableAllEditTextInView(findViewById(R.id.mainView));
        findViewById(R.id.buttonUpdate).setVisibility(View.GONE);
    }

    @Override
    public Object onRetainCustomNonConfigurationInstance() {
        return record;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        // Returns true for every item, so no menu selection is passed on to the superclass.
        return true;
    }
}
