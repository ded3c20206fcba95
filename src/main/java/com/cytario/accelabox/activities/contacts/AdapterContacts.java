/*
 * Turns each Contact into one row of the contact list, reusing row views through a ViewHolder kept
 * in the view's tag. Each bind clears every text field, then fills them from the contact at that
 * position. It also shades alternate rows, wires email and phone taps, and finally hides text
 * views left blank. The adapter reads from the same list object it was given, so changes made to
 * that list appear after notifyDataSetChanged.
 */
package com.cytario.accelabox.activities.contacts;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cytario.accela.datastructures.Contact;
import com.cytario.accelabox.R;
import com.cytario.accelabox.utilities.Common;
import com.cytario.accelabox.utilities.CustomFonts;
import com.cytario.accelabox.utilities.UsefulMethods;

import java.util.ArrayList;

public class AdapterContacts extends ArrayAdapter<Contact>
{
    CustomFonts customFontsObject;

    /**
     * Same list instance handed to ArrayAdapter; getView reads contacts from it by position.
     */
    private ArrayList<Contact> arrayListCotacts;
    /**
     * Must be an Activity, because the email tap casts it to Activity before calling
     * Common.sendEmail.
     */
    public Context myContext;

    public AdapterContacts (Context context, int resource, ArrayList<Contact> objects) {
        super (context, resource, objects);

        this.customFontsObject = CustomFonts.getCustomFonts (context);
        this.arrayListCotacts = objects;
        this.myContext = context;
    }

    @Override
    public View getView (int position, View convertView, ViewGroup parent)
    {

        LayoutInflater inflater = (LayoutInflater) getContext ().getSystemService (Context.LAYOUT_INFLATER_SERVICE);
        final Contact contact = arrayListCotacts.get (position);
        ViewHolder holder;
        // A new row is inflated, its views are looked up once, fonts are applied once, and the
        // holder is stored in the tag; a recycled row skips all of this and reads the holder back.
        if (convertView == null) {

            convertView = inflater.inflate (R.layout.row_contact_list, null);
            holder = new ViewHolder ();

            holder.mainView = convertView.findViewById (R.id.mainView);
            holder.textViewIsPrimary = convertView.findViewById (R.id.textViewIsPrimary);
            holder.textViewContactType = convertView.findViewById (R.id.textViewContactType);
            holder.textViewTitle = convertView.findViewById (R.id.textViewTitle);
            holder.textViewName = convertView.findViewById (R.id.textViewName);


            holder.textViewPhoneNumber = convertView.findViewById (R.id.textViewPhoneNumber);
            holder.linearlayoutPhone = convertView.findViewById (R.id.linearlayoutPhone);
            holder.imageViewContact = convertView.findViewById (R.id.imageViewContact);
            holder.email = convertView.findViewById (R.id.email);

            // Fonts are applied only when the row is created, because a recycled row already
            // carries them.
            CustomFonts.getCustomFonts(myContext). applyFontsOnCompleteView(holder.mainView,CustomFonts.getCustomFonts(myContext).avenirLight);

            convertView.setTag (holder);
        }
        else
        {
            holder = (ViewHolder) convertView.getTag ();
        }


        // A recycled row still shows the previous contact's text, so every field is blanked first;
        // fields that stay blank are hidden at the end of getView.
        holder.textViewIsPrimary.setText ("");
        holder.textViewContactType.setText ("");
        holder.textViewTitle.setText ("");
        holder.textViewName.setText ("");

        holder.textViewPhoneNumber.setText ("");
        holder.textViewPhoneNumber.setText ("");
        holder.email.setText ("");

        if (contact.isPrimary ())
        {
            holder.textViewIsPrimary.setText ("Primary");
        }

        // Alternating shading by index: positions 0 and 2 are light grey, positions 1 and 3 are
        // white.
        if (position % 2 == 0)
        {
            holder.mainView.setBackgroundColor (getContext ().getResources ().getColor (R.color.colorLightGrey));
        }
        else
        {
            holder.mainView.setBackgroundColor (getContext ().getResources ().getColor (R.color.color_white));
        }

        if (contact.getContactType () != null)
        {
            holder.textViewContactType.setText (contact.getContactType ().getValue ());
        }
        holder.textViewTitle.setText (contact.getTitle ());


        String fullName = contact.getFirstName () +
                " " +
                contact.getMiddleName () +
                " " +
                contact.getLastName ();
        // trim removes only leading and trailing spaces; for "Ann", "", "Lee" the inner double
        // space in "Ann  Lee" stays.
        fullName = fullName.trim ();

        holder.textViewName.setText (fullName);

        // Whitespace-only phone numbers count as empty: "  " trims to length 0, so the whole phone
        // block is set to GONE.
        if (contact.getPhone1 ().trim ().length () > 0)
        {
            holder.linearlayoutPhone.setVisibility (View.VISIBLE);
            holder.textViewPhoneNumber.setText (contact.getPhone1 ());
        }
        else
        {
            holder.linearlayoutPhone.setVisibility (View.GONE);
        }

        holder.email.setText(contact.getEmail());

        // Listeners are set again on every bind so a recycled row acts on its current contact; the
        // address is read from the view's text when the tap happens.
        holder.email.setOnClickListener(v -> Common.sendEmail((Activity)myContext,holder.email.getText().toString()));

        holder.textViewPhoneNumber.setOnClickListener(v -> {

            final String phone = contact.getPhone1 ();
            // ACTION_DIAL opens the dialer with the number filled in and does not place the call;
            // Uri.fromParts encodes the raw phone string as the tel scheme part.
            final Intent intent = new Intent(android.content.Intent.ACTION_DIAL, Uri.fromParts("tel", phone, null));

            myContext.startActivity(intent);

        });

        // The contact icon starts the same dial intent as tapping the number itself.
        holder.imageViewContact.setOnClickListener(v -> {

            final String phone = contact.getPhone1 ();
            final Intent intent = new Intent(android.content.Intent.ACTION_DIAL, Uri.fromParts("tel", phone, null));

            myContext.startActivity(intent);

        });

        // Runs after all fields are filled, so for example the primary label of a non-primary
        // contact, left as "", is hidden.
        UsefulMethods.goneAllBlanksTextViewsInView (convertView.findViewById (R.id.mainView));

        return convertView;
    }


    /**
     * Caches the row's child views so a recycled row needs no findViewById calls.
     */
    private static class ViewHolder
    {
        View mainView;

        TextView textViewIsPrimary;
        TextView textViewContactType;
        TextView textViewTitle;
        TextView textViewName;

        TextView textViewPhoneNumber;
        ImageView imageViewContact;
        TextView email;
        LinearLayout linearlayoutPhone;

    }

}
