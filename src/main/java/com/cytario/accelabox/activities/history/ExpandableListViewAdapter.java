/*
 * Presents inspections grouped under string keys: the group list holds the keys, and the map gives
 * each key its list of inspections. Both collections belong to the activity and are changed by it.
 * The adapter only reads them when the list asks for counts, items or views. Each group row takes
 * its record id and address from the first inspection in that group, and each child row shows the
 * fields of one inspection. Every key in the group list must map to a list with at least one
 * element.
 */
package com.cytario.accelabox.activities.history;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.cytario.accela.datastructures.Inspection;
import com.cytario.accelabox.R;

import java.util.HashMap;
import java.util.List;

public class ExpandableListViewAdapter extends BaseExpandableListAdapter {
    private Context context;
    private List<String> listDataGroup;
    private HashMap<String, List<Inspection>> listDataChild;

    public ExpandableListViewAdapter(Context context, List<String> listDataGroup, HashMap<String, List<Inspection>> listDataChild) {
        this.context = context;
        this.listDataGroup = listDataGroup;
        this.listDataChild = listDataChild;
    }

    @Override
    public int getGroupCount() {
        return listDataGroup.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Throws if a group key has no entry in the map.
        return listDataChild.get(listDataGroup.get(groupPosition)).size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return listDataGroup.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return listDataChild.get(listDataGroup.get(groupPosition)).get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Ids are just positions, and hasStableIds reports false because a rebuild can move groups
        // to other positions.
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        String headerTitle = (String)getGroup(groupPosition);

        // Only a missing view is inflated; a recycled one is reused, and its text views are looked
        // up again on every call.
        if (convertView == null) {
            LayoutInflater layoutInflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = layoutInflater.inflate(R.layout.item_history_row_group,null);
        }

        TextView textViewGroup = convertView.findViewById(R.id.textViewGroup);
        // The label depends only on whether the group is expanded, so it follows each expand or
        // collapse.
        if(isExpanded) {
            textViewGroup.setText(context.getResources().getString(R.string.text_collapsed));
        }else {
            textViewGroup.setText(context.getResources().getString(R.string.text_expanded));
        }

        TextView textViewRecordID = convertView.findViewById(R.id.textViewRecordIDValue);
        // Reads the first inspection of the group, which the activity always adds when it creates
        // a key, so the list is never empty here.
        textViewRecordID.setText(listDataChild.get(headerTitle).get(0).getRecordId().getCustomId());

        TextView textViewAddress = convertView.findViewById(R.id.textViewAddressValue);
        textViewAddress.setText(listDataChild.get(headerTitle).get(0).getAddress().getFormattedAddress());

        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        // getChild resolves the group key first and then the child index within that key's list.
        final Inspection inspectionHistory =  (Inspection) this.getChild(groupPosition, childPosition);


        if (convertView == null) {
            LayoutInflater layoutInflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = layoutInflater.inflate(R.layout.item_history_row_child,null);
        }

        TextView textViewName = convertView.findViewById(R.id.textViewNameValue);
        textViewName.setText(inspectionHistory.getInspectorFullName());

        TextView textViewRecordType = convertView.findViewById(R.id.textViewRecordTypeValue);
        textViewRecordType.setText(inspectionHistory.getRecordType().getValue());

        TextView textViewSubmittedBy = convertView.findViewById(R.id.textViewSubmittedByValue);

        TextView textViewSyncStatus = convertView.findViewById(R.id.textViewSyncStatusValue);

        TextView textViewCompletedDate = convertView.findViewById(R.id.textViewCompletedDateValue);
        // The completed and scheduled dates are shown as returned by Inspection, without further
        // formatting.
        textViewCompletedDate.setText(inspectionHistory.getCompletedDateDate());

        TextView textViewInspectionID = convertView.findViewById(R.id.textViewInspectionIdValue);
        textViewInspectionID.setText(inspectionHistory.getId());

        TextView textViewInspectionType = convertView.findViewById(R.id.textViewInspectionTypeValue);
        textViewInspectionType.setText(inspectionHistory.getInspectionType().getValue());

        TextView textViewInspectionDate = convertView.findViewById(R.id.textViewInspectionDateValue);
        textViewInspectionDate.setText(inspectionHistory.getScheduleDateDate());

        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }



}
