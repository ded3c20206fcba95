/*
 * Shows the contact list of one record and lets the user open a contact or add a new one. The
 * record arrives through the static Common.passingRecord, is read once in onCreate, and is kept
 * across configuration changes as the retained non-configuration instance. displayData binds an
 * AdapterContacts directly to the record's own contact list, or shows a message when that list is
 * null. Opening a contact or the add screen hands the record on through the same static fields,
 * and a RESULT_OK coming back redraws the list.
 */
package com.cytario.accelabox.activities.contacts;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.cytario.accela.datastructures.Record;
import com.cytario.accelabox.AppConstants;
import com.cytario.accelabox.R;
import com.cytario.accelabox.activities.ActivityInterface;
import com.cytario.accelabox.activities.MyAppCompatActivity;
import com.cytario.accelabox.utilities.Common;
import com.cytario.accelabox.utilities.CustomFonts;

public class ActivityContacts extends MyAppCompatActivity implements ActivityInterface {

    /**
     * The one record this screen works on; it is set only in onCreate and handed to the screens
     * started from here.
     */
    private Record record;

    ListView listView;
    AdapterContacts adapterContacts;
    TextView textviewMessage;

    CustomFonts customFontsObject;


    @Override
    protected void onCreate (Bundle savedInstanceState)
    {
        super.onCreate (savedInstanceState);

        setContentView (R.layout.activity_listview);

        setupActionBar ();
        applyFontOnCompleteView (R.id.mainView);

        initializeActivityReferences ();

        // After a rotation the record kept by onRetainCustomNonConfigurationInstance wins; on a
        // fresh start the static handoff is used and then cleared, so from here on only this
        // activity holds the record.
        Record retained = (Record) getLastCustomNonConfigurationInstance ();
        this.record = retained != null ? retained : Common.passingRecord;
        Common.passingRecord = null;

        // Needs both the record and the views, so it must run after initializeActivityReferences
        // and after the record is assigned.
        displayData ();
    }

    @Override
    public Object onRetainCustomNonConfigurationInstance ()
    {
        // Whatever is returned here is what getLastCustomNonConfigurationInstance gives back to
        // the recreated activity in onCreate.
        return record;
    }

    @Override
    protected void onActivityResult (int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult (requestCode, resultCode, data);
        // The add screen is started with request code 12. On RESULT_OK the adapter redraws the
        // same list instance it was built on. Without an adapter (the record had no contact list,
        // and the add screen created one), the screen is drawn again from the record.
        if (resultCode == RESULT_OK)
        {
            if (adapterContacts != null)
            {
                adapterContacts.notifyDataSetChanged ();
            }
            else
            {
                displayData ();
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu (Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater ().inflate (R.menu.menu_activity_add, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected (MenuItem item) {
        int id = item.getItemId ();

        switch (id)
        {
            case android.R.id.home:
                onBackPressed ();
                break;
            case R.id.menuItemAdd:
                // Passes the record the same way this screen received it, through the static field
                // that the started screen is expected to read.
                Common.passingRecord = this.record;
                Intent intent = new Intent(ActivityContacts.this, ActivityAddContact.class);
                startActivityForResult (intent, AppConstants.REQUESTCODE_ADD_CONTACT);
                break;
        }

        // Returns true for every item, including ids not handled above, so the selection is always
        // treated as consumed.
        return true;
    }

    @Override
    public void initializeActivityReferences ()
    {
        this.listView = findViewById (R.id.listView);
        // itemClickListener is a field initializer, which runs when the activity object is
        // constructed, so it is already non-null when onCreate reaches this line.
        this.listView.setOnItemClickListener (this.itemClickListener);

        this.textviewMessage = findViewById (R.id.textViewMessage);
    }

    AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick (AdapterView<?> parent, View view, int position, long id)
        {
            Common.passingRecord = record;
            // The position indexes the very list the adapter was built on, so row 3 on screen is
            // element 3 of getArrayContacts.
            Common.passingContact = record.getArrayContacts ().get (position);
            Intent intent = new Intent(ActivityContacts.this, ActivityContactDetail.class);
            startActivityForResult(intent, AppConstants.REQUESTCODE_CONTACT_DETAIL);
        }
    };

    @Override
    public void displayData ()
    {
        // Only null means no contacts: an empty but non-null list still gets an adapter with zero
        // rows, and the message stays hidden.
        if (this.record.getArrayContacts () != null)
        {
            this.adapterContacts = new AdapterContacts (this, R.layout.row_contact_list, this.record.getArrayContacts ());
            this.listView.setAdapter (this.adapterContacts);
            this.textviewMessage.setVisibility (View.GONE);
        }
        else
        {
            this.textviewMessage.setVisibility (View.VISIBLE);
            this.textviewMessage.setText (getString (R.string.messageNoContactFound));
        }
    }

    @Override
    public void onBackPressed ()
    {
        super.onBackPressed ();
    }

    @Override
    public boolean onKeyDown (int keyCode, KeyEvent event)
    {
        // Sends the back key to onBackPressed and returns true so the default key handling does
        // not run a second time.
        if (keyCode == KeyEvent.KEYCODE_BACK)
        {
            onBackPressed ();
            return true;
        }
        return super.onKeyDown (keyCode, event);
    }
}
