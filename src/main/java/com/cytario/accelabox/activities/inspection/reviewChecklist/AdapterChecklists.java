/*
 * ListView adapter that shows each checklist's guide-type value with a badge counting its modified
 * items. Rows are recycled through a ViewHolder stored as the view's tag, so views are looked up
 * and fonts applied only when a row is first inflated. In read-only mode the badge is always
 * hidden.
 */
package com.cytario.accelabox.activities.inspection.reviewChecklist;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.cytario.accela.datastructures.Checklist;
import com.cytario.accelabox.R;
import com.cytario.accelabox.utilities.CustomFonts;

import java.util.ArrayList;

public class AdapterChecklists extends ArrayAdapter<Checklist> {
    public Context myContext;
    CustomFonts customFontsObject;
    /**
     * This is the same list given to the superclass, so the positions passed to getView index it
     * directly.
     */
    private ArrayList<Checklist> arrayListChecklists;
    private boolean readOnly;

    public AdapterChecklists(Context context, int textViewResourceId, ArrayList<Checklist> arrayListChecklists, boolean readOnly) {
        super(context, textViewResourceId, arrayListChecklists);
        this.customFontsObject = CustomFonts.getCustomFonts(context);
        this.arrayListChecklists = arrayListChecklists;
        myContext = context;
        this.readOnly = readOnly;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;

        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        Checklist checklist = arrayListChecklists.get(position);

        if (convertView == null) {
            // A new row is inflated without a parent and gets the avenirLight font once; recycled
            // rows take their holder from the tag and keep that font.
            convertView = inflater.inflate(R.layout.row_checklist, null);
            viewHolder = new ViewHolder();
            viewHolder.mainView = convertView.findViewById(R.id.mainView);
            viewHolder.textViewName = convertView.findViewById(R.id.textViewName);
            viewHolder.roundTextViewCount = convertView.findViewById(R.id.roundTextViewCount);
            CustomFonts.getCustomFonts(myContext).applyFontsOnCompleteView(viewHolder.mainView, CustomFonts.getCustomFonts(myContext).avenirLight);
            convertView.setTag(viewHolder);
        } else
            viewHolder = (ViewHolder) convertView.getTag();

        // Clears values left from a recycled row before filling in this checklist.
        viewHolder.textViewName.setText("");
        viewHolder.roundTextViewCount.setText("0");
        viewHolder.roundTextViewCount.setVisibility(View.GONE);

        viewHolder.textViewName.setText(checklist.getGuideType().getValue());
        // A count of 3, for example, shows the badge with 3, while zero leaves it hidden.
        int modifiedItemsCount = checklist.getModifiedChecklistItemsCount();
        if (modifiedItemsCount > 0) {
            viewHolder.roundTextViewCount.setText(modifiedItemsCount + "");
            viewHolder.roundTextViewCount.setVisibility(View.VISIBLE);
        }

        // Read-only mode overrides the count and hides the badge even when items were modified.
        if (readOnly == true)
            viewHolder.roundTextViewCount.setVisibility(View.GONE);
        return convertView;
    }

    private static class ViewHolder {
        View mainView;
        TextView textViewName;
        TextView roundTextViewCount;
    }
}
