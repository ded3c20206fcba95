/*
 * A RecyclerView adapter that lists one queue's submit tasks. Each row shows the step name and the
 * status text. The status is coloured red when a status code is present and is anything other than
 * "200", and the accent colour otherwise. The context captured when rows are created supplies that
 * accent colour.
 */
package com.cytario.accelabox.activities.queue;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.cytario.accela.datastructures.SubmitTask;
import com.cytario.accelabox.R;

import java.util.ArrayList;

public class AdapterSubmitTask extends RecyclerView.Adapter<AdapterSubmitTask.ViewHolder> {

	/**
	 * The task list is held by reference, so changes to the queue's task list show on the next
	 * bind or notify.
	 */
	private final ArrayList<SubmitTask> arrayListSubmitTasks;
	private Context context;

	public AdapterSubmitTask(ArrayList<SubmitTask> arrayListSubmitTasks) {
		this.arrayListSubmitTasks = arrayListSubmitTasks;
	}

	@androidx.annotation.NonNull
	@Override
	public ViewHolder onCreateViewHolder(@androidx.annotation.NonNull ViewGroup parent, int viewType) {
		// This is saved so onBindViewHolder can resolve the accent colour. Creation always comes
		// before binding.
		context = parent.getContext();
		View view = LayoutInflater.from(parent.getContext())
				.inflate(R.layout.row_submit_queue_task, parent, false);
		return new ViewHolder(view);
	}

	@Override
	public void onBindViewHolder(ViewHolder viewHolder, int position) {
		SubmitTask task = arrayListSubmitTasks.get(position);
		viewHolder.textViewTaskName.setText(task.getStepCodeDetails());
		viewHolder.textViewTaskStatus.setText(task.getStatusNameDetails());
		// A missing status code counts as not failed
		if (task.getStatusCode() != null && !task.getStatusCode().equals("200")) {
			// For example, a status code of "500" turns the text red, while "200" or null falls
			// through to the accent colour.
			viewHolder.textViewTaskStatus.setTextColor(Color.RED);
		} else {
			// Both branches set a colour, so a recycled row that was red is reset when its new
			// task did not fail.
			viewHolder.textViewTaskStatus.setTextColor(context.getColor(R.color.colorAccent));
		}
	}

	@Override
	public int getItemCount() {
		return arrayListSubmitTasks.size();
	}

	public static class ViewHolder extends RecyclerView.ViewHolder {

		TextView textViewTaskName;
		TextView textViewTaskStatus;

		public ViewHolder(View view) {
			super(view);
			textViewTaskName = view.findViewById(R.id.textViewTaskName);
			textViewTaskStatus = view.findViewById(R.id.textViewTaskStatus);
		}
	}
}
