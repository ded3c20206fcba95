/*
 * Turns each Address in a list into a row that shows its formatted address and a "Primary" label
 * when the address is primary. getView reuses a recycled row when the list view supplies one. The
 * row's child views are kept in a ViewHolder stored as the row's tag, so lookups and font setup
 * happen only when a row is first inflated. Both texts are cleared on every bind before new values
 * are written.
 */
package com.cytario.accelabox.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.cytario.accela.datastructures.Address;
import com.cytario.accelabox.R;
import com.cytario.accelabox.utilities.CustomFonts;

import java.util.ArrayList;

/**
 * <p>A class used to show an address list.</p>
 *
 * @see Address
 */
public class AdapterAddresses extends ArrayAdapter<Address> {

    public Context myContext;
    /**
     * The same list reference given to the superclass; getView reads items from it by position.
     */
    private ArrayList<Address> arrayListAddresses;
    CustomFonts customFontsObject;


    public AdapterAddresses(Context context, int textViewResourceId,
                            ArrayList<Address> arrayListAddresses) {
        super(context, textViewResourceId, arrayListAddresses);

        this.customFontsObject = CustomFonts.getCustomFonts(context);
        this.arrayListAddresses = arrayListAddresses;
        myContext = context;

    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);

        Address address = arrayListAddresses.get(position);

        ViewHolder holder;

        // A null convertView means no row is available for reuse, so a new one is inflated and its
        // child views are looked up once and cached in the holder.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.rowaddress, null);

            holder = new ViewHolder();

            holder.mainView = convertView.findViewById(R.id.mainView);
            holder.textViewIsPrimary = convertView.findViewById(R.id.textViewIsPrimary);
            holder.textViewAddress = convertView.findViewById(R.id.textViewAddress);

            // Fonts are set only on inflation; recycled rows keep the typeface set here.
            CustomFonts.getCustomFonts(myContext).applyFontsOnCompleteView(holder.mainView, CustomFonts.getCustomFonts(myContext).avenirLight);

            convertView.setTag(holder);
        } else {

            holder = (ViewHolder) convertView.getTag();
        }

        // Clearing first matters for recycled rows: a non-primary address would otherwise keep a
        // "Primary" label left from an earlier row.
        holder.textViewIsPrimary.setText("");
        holder.textViewAddress.setText("");

        // If reading the address throws, the row keeps the blank texts set above.
        try {
            if (address.isPrimary()) {
                holder.textViewIsPrimary.setText("Primary");
            }
            holder.textViewAddress.setText(address.getFormattedAddress());

        } catch (Exception e) {


        }

        return convertView;
    }


    /**
     * Caches a row's child views; one instance is attached as the tag of each inflated row.
     */
    private static class ViewHolder {

        View mainView;
        TextView textViewIsPrimary;
        TextView textViewAddress;


    }
}
