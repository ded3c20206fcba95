/*
 * Binds checklist items into RecyclerView rows showing the item name, a status drop-down, a
 * document count, a comment button and a modified marker. The hosting Activity is captured from
 * the parent's context in onCreateViewHolder and later used to start other screens and look up
 * colors. Tapping the comment button or the count stores the item in ChecklistManager and starts
 * ChecklistItemDocumentsActivity with request code 43. The arrow instead puts the item in
 * Common.passingCheckListItem before starting the custom-forms screen. The status drop-down is
 * filled with the item's status values but always disabled, so rows only display the current
 * status.
 */
package com.cytario.accelabox.activities.inspection.reviewChecklist;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.cytario.accela.datastructures.ChecklistItem;
import com.cytario.accelabox.ChecklistManager;
import com.cytario.accelabox.R;
import com.cytario.accelabox.activities.InterfaceTextChangeCallback;
import com.cytario.accelabox.utilities.ClearableEditTextWithDropDown;
import com.cytario.accelabox.utilities.Common;

import java.util.ArrayList;

public class AdapterChecklistItems extends RecyclerView.Adapter<AdapterChecklistItems.ViewHolder> {

    public Activity myContext;
    private final ArrayList<ChecklistItem> arrayListChecklistItems;
    private final InterfaceTextChangeCallback interfaceTextChangeCallback;

    @Override
    public AdapterChecklistItems.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The cast requires the RecyclerView to sit in an Activity; myContext is used later for
        // startActivityForResult and color lookups.
        myContext = (Activity) parent.getContext();
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_checklistitem, parent, false);
        return new AdapterChecklistItems.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        final ChecklistItem checklistItem = arrayListChecklistItems.get(position);

        // Both the comment button and the count mark this item as selected, then open the
        // documents screen with request code 43.
        holder.commentsButton.setOnClickListener(v -> {
            ChecklistManager.getInstance().setSelectedChecklistItem(checklistItem);
            Intent intent = new Intent(myContext, ChecklistItemDocumentsActivity.class);
            myContext.startActivityForResult(intent, 43);
        });

        holder.attachmentCount.setOnClickListener(v -> {
            ChecklistManager.getInstance().setSelectedChecklistItem(checklistItem);
            final Intent intent = new Intent(myContext, ChecklistItemDocumentsActivity.class);
            myContext.startActivityForResult(intent, 43);
        });

        // The arrow opens the item's custom forms (request code 44, otherwise unused).
        holder.imageViewArrow.setOnClickListener(v -> {
            Common.passingCheckListItem = checklistItem;
            myContext.startActivityForResult(new Intent(myContext, ActivityInspectionCheckListItemCustomForms.class), 44);
        });

        // Green marks a comment flagged as updated and the primary color one that is not; when
        // there is no comment the background is left as it was.
        if (checklistItem.getComment() != null) {
            if (checklistItem.getComment().isCommentUpdated()) {
                holder.commentsButton.setBackground(new ColorDrawable(ContextCompat.getColor(myContext, R.color.color_light_green)));
            } else {
                holder.commentsButton.setBackground(new ColorDrawable(ContextCompat.getColor(myContext, R.color.colorPrimary)));
            }
        }

        // Collects the value of each status option as the drop-down's choices; a null status list
        // gives an empty list.
        ArrayList<String> arrayListStatusNames = new ArrayList<>();
        if (checklistItem.getArrayListStatuses() != null) {
            for (int i = 0; i < checklistItem.getArrayListStatuses().size(); i++) {
                arrayListStatusNames.add(checklistItem.getArrayListStatuses().get(i).getValue());
            }
        }

        holder.statusDropDown.initialize(myContext, arrayListStatusNames, "Select Status", interfaceTextChangeCallback);
        // Stores the row position as the drop-down's tag.
        holder.statusDropDown.setTag(position);
        try {

            // Holders are recycled, so the status text is cleared and the arrow and modified
            // marker hidden first; each is shown again only when this item calls for it.
            holder.statusDropDown.setText("");
            holder.imageViewArrow.setVisibility(View.GONE);
            holder.roundTextViewStatus.setVisibility(View.GONE);
            holder.textViewName.setText(checklistItem.getCheckListItemValue());
            if (checklistItem.isModified()) {
                holder.roundTextViewStatus.setVisibility(View.VISIBLE);
            }

            holder.attachmentContainer.setVisibility(View.VISIBLE);

            holder.attachmentContainer.setOnClickListener(v -> ChecklistManager.getInstance().setSelectedChecklistItem(checklistItem));

            // An item with three documents shows 3. Any exception inside this try block is printed
            // by the catch below, and the rest of the row's steps are skipped.
            holder.attachmentCount.setText(String.format("%s", checklistItem.getDocuments().size()));

            holder.statusDropDown.setEnabled(false);

            // The arrow to the custom-forms screen appears when either a custom form or a custom
            // table is required.
            if (checklistItem.isCustomFormRequired() == true || checklistItem.isCustomTableRequired() == true) {
                holder.imageViewArrow.setVisibility(View.VISIBLE);
            }

            if (checklistItem.getStatus() != null) {
                holder.linearLayoutDropDown.setVisibility(View.VISIBLE);
                // A user-provided status value takes precedence over the status's own value; when
                // there is no status, the container's visibility is not touched.
                if (checklistItem.getStatus().getUserProvidedValue() != null) {
                    holder.statusDropDown.setText(checklistItem.getStatus().getUserProvidedValue());
                } else {
                    holder.statusDropDown.setText(checklistItem.getStatus().getValue());
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        return arrayListChecklistItems.size();
    }

    /**
     * Holds the row's views, looked up once when the row is inflated.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        View mainView;
        ConstraintLayout attachmentContainer;
        TextView textViewName;
        ClearableEditTextWithDropDown statusDropDown;
        TextView roundTextViewStatus;
        ConstraintLayout linearLayoutDropDown;
        ImageView imageViewArrow;
        TextView attachmentCount;
        TextView commentsButton;

        public ViewHolder(View itemView) {
            super(itemView);
            mainView = itemView.findViewById(R.id.mainView);
            commentsButton = itemView.findViewById(R.id.comment_button);
            textViewName = itemView.findViewById(R.id.textViewName);
            imageViewArrow = itemView.findViewById(R.id.imageViewArrow);
            linearLayoutDropDown = itemView.findViewById(R.id.linearLayoutDropDown);
            statusDropDown = itemView.findViewById(R.id.clearableEditTextWithDropDown);
            roundTextViewStatus = itemView.findViewById(R.id.textViewModifiedStatus);
            attachmentContainer = itemView.findViewById(R.id.attachment_container);
            attachmentCount = itemView.findViewById(R.id.attachment_count);
        }
    }

    /**
     * Keeps a reference to the passed list itself, so later changes to it show after a notify
     * call; the callback is handed to every row's status drop-down.
     */
    AdapterChecklistItems(ArrayList<ChecklistItem> arrayListChecklistItems, InterfaceTextChangeCallback interfaceTextChangeCallback) {
        this.arrayListChecklistItems = arrayListChecklistItems;
        this.interfaceTextChangeCallback = interfaceTextChangeCallback;
    }
}
