/*
 * Shows the fields of one trust account as title and value rows. The account comes from the
 * instance kept across a configuration change, or else from the static Common.passingTrustAccount
 * set by the list screen. That field is cleared after it is read, so it serves one hand-off.
 * displayData builds a fixed list of field titles and passes it, with the account, to
 * AdapterTrustAccountDetail, which maps each title to a value.
 */
package com.cytario.accelabox.activities.trustAccounts.trustAccountDetail;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.widget.ListView;

import com.cytario.accela.datastructures.TrustAccount;
import com.cytario.accelabox.R;
import com.cytario.accelabox.activities.ActivityInterface;
import com.cytario.accelabox.activities.MyAppCompatActivity;
import com.cytario.accelabox.utilities.Common;
import com.cytario.accelabox.utilities.CustomFonts;

import java.util.ArrayList;
import java.util.Arrays;

public class ActivityTrustAccountDetail extends MyAppCompatActivity implements ActivityInterface
{
	ListView listView;
	
	CustomFonts customFontsObject;
	AdapterTrustAccountDetail adapterTrustAccount;
	private TrustAccount trustAccount;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		//Setting main view of activity
		setContentView(R.layout.activity_listview);
		setupActionBar();
		applyFontOnCompleteView(R.id.mainView);

		initializeActivityReferences();

		//Recalling data which we have to show
		TrustAccount retained = (TrustAccount) getLastCustomNonConfigurationInstance();
		trustAccount = retained != null ? retained : Common.passingTrustAccount;
		// Once this is cleared, a rotation depends only on onRetainCustomNonConfigurationInstance
		// to keep the account.
		Common.passingTrustAccount = null;

		displayData();
	}

	@Override
	public Object onRetainCustomNonConfigurationInstance()
	{
		return trustAccount;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		if (item.getItemId() == android.R.id.home)
		{
			onBackPressed();
		}

		return true;
	}

	//Initializing activity references
	@Override
	public void initializeActivityReferences()
	{
		// No click listener is attached, so these rows are display-only.
		listView = findViewById(R.id.listView);
	}

	//Displaying data
	@Override
	public void displayData()
	{
		// A null account leaves the list with no adapter, so the screen stays empty instead of
		// failing.
		if (trustAccount != null)
		{
			// The titles must match the case labels in AdapterTrustAccountDetail.getView exactly,
			// and their order here sets the row order.
			String[] trustAccountDetails = {"Status", "Is Primary", "Account ID", "Balance", "Description", "Overdraft", "Overdraft Limit", "Ledger Account", "Association"};
			ArrayList<String> arrayListTrustAccountDetails = new ArrayList<>(Arrays.asList(trustAccountDetails));

			// This reuses the list row layout; the adapter hides that layout's arrow.
			adapterTrustAccount = new AdapterTrustAccountDetail(this, R.layout.row_trustaccount, trustAccount, arrayListTrustAccountDetails);
			listView.setAdapter(adapterTrustAccount);
		}
	}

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
