/*
 * A RecyclerView adapter over the submit queues held by SubmitQueueAppData. Each row shows the
 * inspection's record custom id in bold, its address, its inspection type, and the agency name
 * with the current API environment. A nested RecyclerView lists the queue's tasks through
 * AdapterSubmitTask. The delete button opens a confirmation dialog; confirming finalizes the
 * queue, removes it from the shared list, redraws, and forwards the click to the listener the
 * activity supplied. The context captured in onCreateViewHolder is used by the dialog and by the
 * nested layout manager.
 */
package com.cytario.accelabox.activities.queue;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cytario.accela.AccelaAPIs;
import com.cytario.accela.AccelaConstants;
import com.cytario.accela.datastructures.Inspection;
import com.cytario.accela.datastructures.SubmitQueue;
import com.cytario.accela.datastructures.SubmitQueueChecklistItemDocuments;
import com.cytario.accelabox.R;
import com.cytario.accelabox.SubmitQueueAppData;
import com.cytario.accelabox.utilities.UsefulMethods;

import java.util.ArrayList;

public class AdapterQueue extends RecyclerView.Adapter<AdapterQueue.ViewHolder> {
	protected final ArrayList<SubmitQueue> submitQueues;
	public Context myContext;
	AdapterSubmitTask adapterSubmitTask;
	protected final View.OnClickListener clickListenerAdapterInspection;
	protected Context context;

	public AdapterQueue(View.OnClickListener clickListenerAdapterInspection) {
		this.clickListenerAdapterInspection = clickListenerAdapterInspection;
		// The list is held by reference, so removals made here change SubmitQueueAppData's list,
		// and getItemCount follows them.
		submitQueues = SubmitQueueAppData.getInstance().getSubmitQueues();
	}

	@NonNull
	@Override
	public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
		// This is stored for the dialog and the nested layout manager in onBindViewHolder. It is
		// always set first, because a holder must be created before it is bound.
		this.context = parent.getContext();
		View view = LayoutInflater.from(parent.getContext())
				.inflate(R.layout.row_submit_queue, parent, false);
		return new ViewHolder(view);
	}

	@Override
	public void onBindViewHolder(ViewHolder viewHolder, int position) {
		viewHolder.buttonDelete.setOnClickListener(clickListenerAdapterInspection);
		viewHolder.textViewEntityID.setTypeface(viewHolder.textViewEntityID.getTypeface(), Typeface.BOLD);

		SubmitQueue queue = submitQueues.get(position);
		// The cast assumes every queue is a SubmitQueueChecklistItemDocuments. Any other subtype
		// throws a ClassCastException here.
		SubmitQueueChecklistItemDocuments queueChecklistItemDocument = (SubmitQueueChecklistItemDocuments) queue;
		Inspection inspection = queueChecklistItemDocument.getInspection();
		viewHolder.textViewEntityID.setText(inspection.getRecordId().getCustomId());
		viewHolder.buttonDelete.setOnClickListener(v1 -> {
			// The first button callback does nothing. Only the second one deletes.
			UsefulMethods.showAlertDialog(context, "Please Confirm", context.getString(R.string.messageInspectionWillDeletedFromDevice),
					"No", "Yes", (dialog1, which1) -> {
					}, (dialog12, which12) -> {
						// The queue is the one captured at bind time, and it is removed by object
						// rather than by position. This stays correct even if rows have shifted
						// since this row was bound.
						queue.finalizeQueue();
						submitQueues.remove(queue);
						// A full redraw is used because every row after the removed one moves up
						// one position.
						notifyDataSetChanged();
						// This is forwarded after the removal, so the activity's listener runs
						// with the list already shrunk.
						clickListenerAdapterInspection.onClick(v1);
					});
		});
		viewHolder.address.setText(inspection.getAddress().getFormattedAddress());
		viewHolder.inspectionType.setText(inspection.getInspectionType().getValue());
		viewHolder.agencyEnv.setText(String.format("%s - %s", AccelaConstants.AGENCY_NAME, AccelaAPIs.environment));
		// A new nested adapter is made on every bind over this queue's task list. The field keeps
		// only the most recent one.
		adapterSubmitTask = new AdapterSubmitTask(queue.getSubmitTasks());
		viewHolder.listView.setAdapter(adapterSubmitTask);
		viewHolder.listView.setLayoutManager(new LinearLayoutManager(context));
	}

	@Override
	public int getItemCount() {
		return submitQueues.size();
	}

	public static class ViewHolder extends RecyclerView.ViewHolder {
		View mainView;
		RecyclerView listView;
		TextView inspectionType, address, agencyEnv;
		ImageButton buttonDelete;
		TextView textViewEntityID;

		public ViewHolder(View view) {
			super(view);
			mainView = view.findViewById(R.id.mainView);
			listView = view.findViewById(R.id.records_fragment);
			buttonDelete = view.findViewById(R.id.buttonDelete);
			textViewEntityID = view.findViewById(R.id.textViewEntityID);
			inspectionType = view.findViewById(R.id.inspection_type);
			address = view.findViewById(R.id.address);
			agencyEnv = view.findViewById(R.id.agency_env);
		}
	}
}
