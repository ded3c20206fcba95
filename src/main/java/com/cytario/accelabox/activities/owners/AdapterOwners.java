/*
 * An ArrayAdapter that draws owner rows. Each row shows the owner's full name as the title, the
 * first address line as the detail, and alternating background colours. Rows are reused through a
 * ViewHolder stored in the view's tag, so lookups and fonts are done only when a row is first
 * inflated. Each row's map button builds a geo URI from the owner's coordinates and formatted
 * address, and starts a view intent aimed at one fixed maps activity class. After binding, text
 * views left blank are passed to a helper.
 */
package com.cytario.accelabox.activities.owners;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.cytario.accela.datastructures.Owner;
import com.cytario.accelabox.R;
import com.cytario.accelabox.utilities.CustomFonts;
import com.cytario.accelabox.utilities.UsefulMethods;

import java.util.ArrayList;

public class AdapterOwners extends ArrayAdapter<Owner> {

	private ArrayList<Owner> arrayListOwners;
	CustomFonts customFontsObject;
	public Context myContext;

	public AdapterOwners(Context context, int textViewResourceId, ArrayList<Owner> objects) {
		super(context, textViewResourceId, objects);
		customFontsObject = CustomFonts.getCustomFonts(context);
		// This keeps the same list that was given to super, so getView reads the same items that
		// the ArrayAdapter counts.
		arrayListOwners = objects;
		myContext = context;
	}



	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		final Owner owner = arrayListOwners.get(position);
		ViewHolder viewholder = null;

		// A row is inflated only when there is no recycled view to reuse. A recycled view gets its
		// holder back from the tag set below.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.row_owner_list, null);
			viewholder = new ViewHolder();

			viewholder.mainView = convertView.findViewById(R.id.mainView);
			viewholder.textViewDetail = convertView.findViewById(R.id.textViewDetail);
			viewholder.textViewTitle = convertView.findViewById(R.id.textViewTitle);
			viewholder.imageViewMap = convertView.findViewById(R.id.imageViewMap);

			// Fonts are applied once per inflated row. Reused rows keep the fonts they already
			// have.
			CustomFonts.getCustomFonts(myContext).applyFontsOnCompleteView(viewholder.mainView, CustomFonts.getCustomFonts(myContext).avenirLight);

			convertView.setTag(viewholder);
		} else {
			viewholder = (ViewHolder) convertView.getTag();
		}
		// Both texts are cleared first, so a recycled row does not keep the previous owner's text
		// when the owner here is null.
		viewholder.textViewDetail.setText("");
		viewholder.textViewTitle.setText("");

		// Even positions are grey and odd positions are white, so position 0 is grey and position
		// 1 is white. The colour is set on every bind because a recycled view keeps its old
		// colour.
		if (position % 2 == 0) {
			viewholder.mainView.setBackgroundColor(getContext().getResources().getColor(R.color.colorLightGrey));
		} else {
			viewholder.mainView.setBackgroundColor(getContext().getResources().getColor(R.color.color_white));
		}
		viewholder.imageViewMap.setOnClickListener( v ->
		{
			// The listener is set again on each bind, so it captures this row's owner. For
			// example, latitude 40.7, longitude -74.0 and the address "1 Main St" give
			// "geo:40.7,-74.0?q=1%20Main%20St".
			Uri gmmIntentUri = Uri.parse("geo:" + owner.getAddress().getLatlng().latitude + ","
					+ owner.getAddress().getLatlng().longitude + "?q=" + Uri.encode(owner.getAddress().getFormattedAddress()));
			Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
			// Setting a class name makes the intent explicit. startActivity throws
			// ActivityNotFoundException if that activity is not installed.
			mapIntent.setClassName("com.google.android.apps.maps", "com.google.android.maps.MapsActivity");
			myContext.startActivity(mapIntent);
		});

			if(owner != null)
		{
			viewholder.textViewTitle.setText(owner.getFullName());
			viewholder.textViewDetail.setText(owner.getAddress().getAddressLine1());
		}
		// This runs after the texts are set, so the helper sees this row's values. For example, it
		// sees an empty address line.
		UsefulMethods.goneAllBlanksTextViewsInView( convertView.findViewById(R.id.mainView));
		return convertView;
	}

	/**
	 * Caches the row's child views so that findViewById runs only when a row is inflated.
	 */
	private static class ViewHolder {
		public TextView textViewDetail;
		public View mainView;
		public TextView textViewTitle;
		public ImageView imageViewMap;
	}
}
