/*
 * Shows each Layer as a row with its name and a selected or unselected icon, chosen by the layer's
 * default visibility. getView builds a fresh row on every call through loadView and keeps no
 * holder, so no state carries from one row to the next.
 */
package com.cytario.accelabox.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.cytario.accela.datastructures.Layer;
import com.cytario.accelabox.R;

import java.util.ArrayList;

public class AdapterLayer extends ArrayAdapter<Layer> {

    private Context context;
    private ArrayList<Layer> layers;

    public AdapterLayer(Context context, int resource, ArrayList<Layer> listLayers) {
        super(context, resource, listLayers);
        this.context = context;
        this.layers = listLayers;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // If inflation throws, the catch below leaves this as the passed convertView, which is
        // returned unchanged.
        View view = convertView;
        try {
            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = loadView(view, inflater, position);
        } catch (Exception e) {

        }
        return view;
    }


    private View loadView(View view, LayoutInflater inflater, int position) {
        // The view argument is overwritten here, so every call inflates a new row.
        view = inflater.inflate(R.layout.row_layer, null);
        try {
            Layer layer = layers.get(position);
            TextView textViewName = view.findViewById(R.id.textViewName);
            ImageView imageViewSelected = view.findViewById(R.id.imageViewSelected);

            // A null layer leaves the name and icon as the layout defines them.
            if (layer != null) {
                textViewName.setText(layer.getName());
                // Example: a layer with default visibility true shows icon_selected, and false
                // shows icon_unselected.
                if(layer.isDefaultVisibility()) {
                    imageViewSelected.setImageResource(R.mipmap.icon_selected);
                }else{
                    imageViewSelected.setImageResource(R.mipmap.icon_unselected);
                }
            }

        } catch (Exception e) {

        }

        return view;
    }

}
