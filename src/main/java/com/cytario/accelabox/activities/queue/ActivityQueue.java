/*
 * Shows the inspections waiting in the submit queue and starts their submission. displayData reads
 * the queue size from AppData. It creates the adapter once and later only notifies it, and for an
 * empty queue it shows a message and hides the submit button. A local broadcast on
 * NotificationSubmitQueue triggers displayData again. The receiver is registered in onCreate and
 * unregistered in onDestroy. Delete clicks inside the adapter come back to
 * clickListenerAdapterInspection, and the menu opens the submission history screen.
 */
package com.cytario.accelabox.activities.queue;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cytario.accelabox.AppConstants;
import com.cytario.accelabox.AppData;
import com.cytario.accelabox.R;
import com.cytario.accelabox.SubmitQueueAppData;
import com.cytario.accelabox.activities.MyAppCompatActivity;
import com.cytario.accelabox.activities.history.ActivitySubmitInspectionHistory;

public class ActivityQueue extends MyAppCompatActivity {

	Button buttonSubmit;
	RecyclerView recyclerView;
	AdapterQueue adapterQueue;
	TextView textViewMessage;

	/**
	 * Each queue-change broadcast redraws the list and toggles the message and button.
	 */
	private final BroadcastReceiver receiverSubmitQueue = new BroadcastReceiver() {
		public void onReceive(Context context, Intent intent) {
			displayData();
		}
	};

	private void setNotificationListeners() {
		// LocalBroadcastManager delivers only broadcasts sent inside this app process.
		LocalBroadcastManager.getInstance(this).registerReceiver(receiverSubmitQueue, new IntentFilter(AppConstants.NotificationSubmitQueue));
	}

	private void removeNotificationListeners() {
		LocalBroadcastManager.getInstance(this).unregisterReceiver(receiverSubmitQueue);
	}

	View.OnClickListener clickListener = v -> {
		int id = v.getId();
		if (id == R.id.submit_button) {
			// Only the submit button's id starts submission. Clicks from any other view are
			// ignored.
			SubmitQueueAppData.getInstance().startSubmissionProcess();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_queue_inspections);
		initializeActivityReferences();
		// The receiver is registered before the first displayData, so a queue change sent after
		// this point still triggers a refresh.
		setNotificationListeners();
		displayData();
	}

	public void initializeActivityReferences() {
		buttonSubmit = findViewById(R.id.submit_button);
		buttonSubmit.setOnClickListener(clickListener);
		buttonSubmit.setVisibility(View.VISIBLE);
		buttonSubmit.setText(getResources().getString(R.string.title_submitInspections));
		recyclerView = findViewById(R.id.list);
		textViewMessage = findViewById(R.id.text_view_message);
		// The message text is set only here. displayData only changes whether it is visible.
		textViewMessage.setText(getString(R.string.messageNoInspectionInQueue));
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_activity_queue, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int itemId = item.getItemId();
		if (itemId == R.id.submit_queue) {
			Intent submitQueueIntent = new Intent(this, ActivitySubmitInspectionHistory.class);
			startActivity(submitQueueIntent);
		} else if (itemId == android.R.id.home) {
			onBackPressed();
		}
		return true;
	}

	public void displayData() {
		try {
			if (AppData.getData().submitQueues.size() > 0) {
				// The adapter and its layout manager are created the first time the queue is
				// non-empty. Later refreshes only call notifyDataSetChanged on the existing
				// adapter.
				if (adapterQueue == null) {
					adapterQueue = new AdapterQueue(clickListenerAdapterInspection);
					recyclerView.setAdapter(adapterQueue);
					recyclerView.setLayoutManager(new LinearLayoutManager(this));
				} else {
					adapterQueue.notifyDataSetChanged();
				}
				textViewMessage.setVisibility(View.GONE);
				buttonSubmit.setVisibility(View.VISIBLE);
			} else {
				// The submit button is hidden for an empty queue and shown again by the
				// non-empty branch.
				textViewMessage.setVisibility(View.VISIBLE);
				buttonSubmit.setVisibility(View.GONE);
				// If rows were shown before and the queue is now empty, notifying clears them. If
				// no adapter was ever made, there is nothing to clear.
				if (adapterQueue != null) adapterQueue.notifyDataSetChanged();
			}
		} catch (Exception e) {
			// Any exception during the refresh is printed, and the views stay as they were.
			e.printStackTrace();
		}
	}


	private final View.OnClickListener clickListenerAdapterInspection = v -> {
		int id = v.getId();
		// The adapter calls this after it has removed a queue. The screen closes only when the
		// delete leaves AppData's queue empty.
		if (id == R.id.buttonDelete && AppData.getData().submitQueues.size() == 0) {
			onBackPressed();
		}
	};

	@Override
	protected void onDestroy() {
		// Unregistering here pairs with the registration in onCreate, so broadcasts stop reaching
		// this destroyed activity.
		removeNotificationListeners();
		super.onDestroy();
	}
}
