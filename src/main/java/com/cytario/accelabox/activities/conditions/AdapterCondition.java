/*
 * Binds a list of conditions to rows that show each condition's name as the title and its severity
 * text, coloured by the condition, as the detail. Rows are reused through a ViewHolder stored in
 * the view's tag, so fonts are applied only when a row is first inflated, and each bind resets the
 * text views before filling them.
 */
package com.cytario.accelabox.activities.conditions;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.cytario.accela.datastructures.Condition;
import com.cytario.accelabox.R;
import com.cytario.accelabox.utilities.CustomFonts;
import com.cytario.accelabox.utilities.UsefulMethods;

import java.util.ArrayList;

public class AdapterCondition extends ArrayAdapter<Condition> {


    CustomFonts customFontsObject;
    int layoutResource;
    public Context myContext;
    /**
     * The same list given to the superclass, so changes to it appear after notifyDataSetChanged.
     */
    private ArrayList<Condition> arrayList;


    public AdapterCondition(Context myContext, int layoutResource, ArrayList<Condition> items) {
        super(myContext, layoutResource, items);
        customFontsObject = CustomFonts.getCustomFonts(myContext);
        this.arrayList = items;
        this.myContext = myContext;
        this.layoutResource = layoutResource;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) getContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);


        Condition condition = arrayList.get(position);
        ViewHolder viewHolder = null;
        if (convertView == null) {
            // Inflated without a parent, so the row root gets no layout parameters from the list.
            convertView = inflater.inflate(layoutResource, null);
            viewHolder = new ViewHolder();

            //defining viewHolder
            viewHolder.mainView = convertView.findViewById(R.id.mainView);

            viewHolder.textViewDetail = convertView.findViewById(R.id.textViewDetail);
            viewHolder.textViewTitle = convertView.findViewById(R.id.textViewTitle);

            //Setting Font
            CustomFonts.getCustomFonts(myContext).applyFontsOnCompleteView(viewHolder.mainView,CustomFonts.getCustomFonts(myContext).avenirLight);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // A recycled row still holds the previous condition's text and visibility, so both are
        // reset before binding.
        viewHolder.textViewDetail.setText("");
        viewHolder.textViewTitle.setText("");
        viewHolder.textViewDetail.setVisibility(View.VISIBLE);
        viewHolder.textViewTitle.setVisibility(View.VISIBLE);



        if (condition != null) {
            // Any exception while reading the condition is ignored, and the row keeps whatever was
            // set before the failure.
            try{
                if (condition.getName() != null) {
                    viewHolder.textViewTitle.setText(condition.getName());
                }

                if (condition.getSeverity() != null&&condition.getSeverity().getText() != null) {
                    viewHolder.textViewDetail.setText(condition.getSeverity().getText());
                    viewHolder.textViewDetail.setTextColor(condition.getConditionTextColor(getContext()));
                }
            }catch (Exception e){

            }
        }

        // Runs last so it sees this row's final text.
        UsefulMethods.goneAllBlanksTextViewsInView(convertView.findViewById(R.id.mainView));

        return convertView;
    }


    /**
     * Holds the View for efficiency
     */
    private static class ViewHolder {
        View mainView;

        TextView textViewTitle;
        TextView textViewDetail;

    }


}
