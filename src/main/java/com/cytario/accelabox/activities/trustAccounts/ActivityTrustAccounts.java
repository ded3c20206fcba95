/*
 * Shows the trust accounts of one Record as a list and opens a detail screen for the row that is
 * tapped. onCreate builds the view and attaches the click listener, then picks the record: the
 * instance kept across a configuration change if there is one, or else the static
 * Common.passingRecord, which it then clears. displayData runs after both steps. A tapped account
 * is handed to the detail screen through the static Common.passingTrustAccount just before that
 * activity starts. The home button and the back key both go to onBackPressed.
 */
package com.cytario.accelabox.activities.trustAccounts;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.cytario.accela.datastructures.Record;
import com.cytario.accelabox.AppConstants;
import com.cytario.accelabox.R;
import com.cytario.accelabox.activities.ActivityInterface;
import com.cytario.accelabox.activities.MyAppCompatActivity;
import com.cytario.accelabox.activities.trustAccounts.trustAccountDetail.ActivityTrustAccountDetail;
import com.cytario.accelabox.utilities.Common;
import com.cytario.accelabox.utilities.CustomFonts;

public class ActivityTrustAccounts extends MyAppCompatActivity implements ActivityInterface
{
	ListView listView;
	CustomFonts customFontsObject;
	AdapterTrustAccounts adapterTrustAccounts;
	private Record record;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		//Setting main view of activity
		setContentView(R.layout.activity_listview);
		setupActionBar();
		applyFontOnCompleteView(R.id.mainView);

		// This must run before displayData, which needs listView to be set.
		initializeActivityReferences();

		//Recalling data which we have to show
		Record retained = (Record) getLastCustomNonConfigurationInstance();
		// The retained instance is checked first because after a rotation Common.passingRecord has
		// already been cleared, so the retained copy is the only one left. displayData needs
		// record to be non-null.
		record = retained != null ? retained : Common.passingRecord;
		// Clearing the field means it carries the record for this one hand-off only.
		Common.passingRecord = null;

		displayData();
	}

	@Override
	public Object onRetainCustomNonConfigurationInstance()
	{
		// The next instance reads this back through getLastCustomNonConfigurationInstance in
		// onCreate.
		return record;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		if (item.getItemId() == android.R.id.home)
		{
			onBackPressed();
		}

		// Returns true for every item, so no item reaches the superclass handling.
		return true;
	}

	//Initializing activity references
	@Override
	public void initializeActivityReferences()
	{
		listView = findViewById(R.id.listView);
		listView.setOnItemClickListener(itemClickListener);
	}

	//Displaying data
	@Override
	public void displayData()
	{
		// If the list is null, no adapter is set and the list view stays empty.
		if (record.getAllTrustAccounts() != null)
		{
			adapterTrustAccounts = new AdapterTrustAccounts(this, R.layout.row_trustaccount, record.getAllTrustAccounts());
			listView.setAdapter(adapterTrustAccounts);
		}
	}

	//Item click listener for list view
	AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener()
	{
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id)
		{
			// position indexes the same list the adapter was built from, so the tapped row and the
			// account match.
			Common.passingTrustAccount = record.getAllTrustAccounts().get(position);

			Intent intent = new Intent(ActivityTrustAccounts.this, ActivityTrustAccountDetail.class);
			startActivityForResult(intent, AppConstants.REQUESTCODE_TRUSTACCOUNT_DETAIL);
		}
	};

	@Override
	public void onBackPressed()
	{
		super.onBackPressed();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// The back key is consumed and sent to onBackPressed; any other key goes to the
		// superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			onBackPressed();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
