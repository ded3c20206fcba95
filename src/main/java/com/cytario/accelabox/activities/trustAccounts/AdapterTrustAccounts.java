/*
 * Turns each trust account into a list row with a name made of the account and its association,
 * plus the balance in dollars. A negative balance is shown red and in parentheses. Rows are
 * recycled through a ViewHolder kept in the view's tag, so the child lookups and the font setup
 * happen only when a row is first inflated. Each bind resets both text views before filling them,
 * so a recycled row does not keep the text of an earlier account. An exception during filling
 * leaves the reset values showing.
 */
package com.cytario.accelabox.activities.trustAccounts;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.cytario.accela.datastructures.TrustAccount;
import com.cytario.accelabox.R;
import com.cytario.accelabox.utilities.CustomFonts;
import com.cytario.accelabox.utilities.UsefulMethods;

import java.util.ArrayList;

public class AdapterTrustAccounts extends ArrayAdapter<TrustAccount>
{
	CustomFonts customFontsObject;
	public Context myContext;
	private ArrayList<TrustAccount> arrayListTrustAccounts;

	//Adapter constructor
	public AdapterTrustAccounts(Context context, int textViewResourceId, ArrayList<TrustAccount> objects)
	{
		super(context, textViewResourceId, objects);

		customFontsObject = CustomFonts.getCustomFonts(context);
		
		// This is the same list given to the superclass, so position lookups in getView stay
		// within the adapter's count.
		arrayListTrustAccounts = objects;
		myContext = context;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent)
	{
		View v = convertView;
		ViewHolder viewHolder;

		LayoutInflater vi = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		TrustAccount trustAccount = arrayListTrustAccounts.get(position);

		if (v == null)
		{
			v = vi.inflate(R.layout.row_trustaccount, null);
			viewHolder = new ViewHolder();
			viewHolder.mainView = v.findViewById(R.id.mainView);
			viewHolder.textViewName = v.findViewById(R.id.textViewName);
			viewHolder.textViewBalance = v.findViewById(R.id.textViewBalance);

			// The font is applied once per inflated view, and recycled views keep it.
			CustomFonts.getCustomFonts(myContext).applyFontsOnCompleteView(viewHolder.mainView, CustomFonts.getCustomFonts(myContext).avenirLight);
			v.setTag(viewHolder);
		}
		else
		{
			viewHolder = (ViewHolder) v.getTag();
		}

		// These resets matter because views are reused; if the try block fails at the name, the
		// row shows a blank name and "-".
		viewHolder.textViewName.setText("");
		viewHolder.textViewBalance.setText("-");

		try
		{
			// For example, account "A1" with association value "X" is shown as "A1 (X)".
			viewHolder.textViewName.setText(trustAccount.getAccount() + " (" + trustAccount.getAssociation().getValue() + ")");
			
			//Showing red amount for if amount less that zero or black if not
			if (trustAccount.getBalance() < 0)
			{
				// The sign is dropped and parentheses mark the debit, so -12.5 becomes "$(12.50)"
				// in red.
				viewHolder.textViewBalance.setText(String.format("$(%.2f)", trustAccount.getBalance() * -1));
				viewHolder.textViewBalance.setTextColor(Color.parseColor("#FF0000"));
			}
			else
			{
				// Zero counts as non-negative, and 1234.5 becomes "$1234.50". The color is set in
				// both branches so a recycled row that was red turns black again.
				viewHolder.textViewBalance.setText(String.format("$%.2f", trustAccount.getBalance()));
				viewHolder.textViewBalance.setTextColor(Color.parseColor("#000000"));
			}
			
			//If value of any text view become blank then making its visibility Gone
			UsefulMethods.goneAllBlanksTextViewsInView(v.findViewById(R.id.mainView));
		}
		catch (Exception exception)
		{
		}

		return v;
	}

	private static class ViewHolder
	{
		View mainView;
		TextView textViewName;
		TextView textViewBalance;
	}
}
