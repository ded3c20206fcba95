/*
 * Binds one row per field title, reading the matching value from a single TrustAccount that all
 * rows share. Rows are recycled through a ViewHolder kept in the view's tag, so the child lookups,
 * hiding the arrow and setting the font happen only on first inflation. For each bind, the title
 * is written first and then a switch on that title picks which getter fills the value. A title
 * with no matching case shows "-". An exception from a getter leaves the title shown and the value
 * at its reset "-".
 */
package com.cytario.accelabox.activities.trustAccounts.trustAccountDetail;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.cytario.accela.datastructures.TrustAccount;
import com.cytario.accelabox.R;
import com.cytario.accelabox.utilities.CustomFonts;
import com.cytario.accelabox.utilities.UsefulMethods;

import java.util.ArrayList;

public class AdapterTrustAccountDetail extends ArrayAdapter<String>
{
	CustomFonts customFontsObject;
	public Context myContext;
	private TrustAccount trustAccount;
	private ArrayList<String> arrayListTitles;

	//Adapter constructor
	public AdapterTrustAccountDetail(Context context, int textViewResourceId, TrustAccount trustAccount, ArrayList<String> objects)
	{
		super(context, textViewResourceId, objects);

		customFontsObject = CustomFonts.getCustomFonts(context);

		// The titles list sets the row count and each row's title; the account supplies every
		// value.
		this.arrayListTitles = objects;
		this.trustAccount = trustAccount;
		this.myContext = context;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent)
	{
		View v = convertView;
		ViewHolder viewHolder;

		LayoutInflater vi = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		String title = arrayListTitles.get(position);

		if (v == null)
		{
			v = vi.inflate(R.layout.row_trustaccount, null);
			viewHolder = new ViewHolder();
			viewHolder.mainView = v.findViewById(R.id.mainView);
			viewHolder.textViewTitle = v.findViewById(R.id.textViewName);
			viewHolder.textViewValue = v.findViewById(R.id.textViewBalance);
			viewHolder.imageViewArrow = v.findViewById(R.id.imageViewArrow);
			// The arrow is hidden once, at inflation; this adapter never shows it, so recycled
			// rows keep it hidden.
			viewHolder.imageViewArrow.setVisibility(View.GONE);

			CustomFonts.getCustomFonts(myContext).applyFontsOnCompleteView(viewHolder.mainView, CustomFonts.getCustomFonts(myContext).avenirLight);
			v.setTag(viewHolder);
		}
		else
		{
			viewHolder = (ViewHolder) v.getTag();
		}

		// These resets stop a recycled row from showing another field's value. Because the title
		// is set before the switch, a getter that throws leaves the title visible with "-" as the
		// value.
		viewHolder.textViewTitle.setText("");
		viewHolder.textViewValue.setText("-");

		try
		{
			viewHolder.textViewTitle.setText(title);
			
			// A switch on a String compares with equals, so the case and spacing must match; for
			// example, "Is primary" would fall to default.
			switch (title)
			{
				case "Status":
					viewHolder.textViewValue.setText(trustAccount.getStatus().getValue());
					break;
				case "Is Primary":
					// The boolean is shown as "Yes" or "No".
					if (trustAccount.isPrimary())
					{
						viewHolder.textViewValue.setText("Yes");
					}
					else
					{
						viewHolder.textViewValue.setText("No");
					}
					break;
				case "Account ID":
					viewHolder.textViewValue.setText(trustAccount.getAccount());
					break;
				case "Balance":
					// As in the account list, -7 becomes "$(7.00)" in red.
					if (trustAccount.getBalance() < 0)
					{
						viewHolder.textViewValue.setText(String.format("$(%.2f)", trustAccount.getBalance() * -1));
						viewHolder.textViewValue.setTextColor(Color.parseColor("#FF0000"));
					}
					else
					{
						// For example, 50 becomes "$50.00" in black.
						viewHolder.textViewValue.setText(String.format("$%.2f", trustAccount.getBalance()));
						viewHolder.textViewValue.setTextColor(Color.parseColor("#000000"));
					}
					break;
				case "Description":
					viewHolder.textViewValue.setText(trustAccount.getDescription());
					break;
				case "Overdraft":
					// This reads the overdraft flag from the object returned by getOverdraft, not
					// from the account itself.
					if (trustAccount.getOverdraft().isOverDraft())
					{
						viewHolder.textViewValue.setText("Yes");
					}
					else
					{
						viewHolder.textViewValue.setText("No");
					}
					break;
				case "Overdraft Limit":
					// Unlike Balance, this value is not passed through String.format; it appears
					// in its plain string form after "$ ".
					viewHolder.textViewValue.setText("$ " + trustAccount.getOverdraftLimit());
					break;
				case "Ledger Account":
					viewHolder.textViewValue.setText(trustAccount.getLedgerAccount());
					break;
				case "Association":
					viewHolder.textViewValue.setText(trustAccount.getAssociation().getValue());
					break;
				default:
					// The same placeholder as the reset, for titles with no case here.
					viewHolder.textViewValue.setText("-");
			}

			//If value of any text view become blank then making its visibility Gone
			UsefulMethods.goneAllBlanksTextViewsInView(v.findViewById(R.id.mainView));
		}
		catch (Exception exception)
		{
		}

		return v;
	}

	/**
	 * Holds the row's child views so a recycled row skips findViewById; imageViewArrow is kept
	 * only so it can be hidden.
	 */
	private static class ViewHolder
	{
		View mainView;
		ImageView imageViewArrow;
		TextView textViewTitle;
		TextView textViewValue;
	}
}
