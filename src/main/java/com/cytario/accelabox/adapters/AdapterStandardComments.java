/*
 * Shows each StandardComment as a card with its text and a favourite icon that is on or off
 * according to the comment. The icon and the card share the single click listener given to the
 * constructor, attached once per inflated row. On each bind both views are tagged with the
 * comment's local id, so the listener can tell which comment was tapped.
 * ActivitySelectStandardComment's static commentType is read on every bind to decide whether the
 * icon is hidden.
 */
package com.cytario.accelabox.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import com.cytario.accela.datastructures.StandardComment;
import com.cytario.accelabox.R;
import com.cytario.accelabox.activities.ActivitySelectStandardComment;
import com.cytario.accelabox.utilities.CustomFonts;
import com.cytario.accelabox.utilities.UsefulMethods;

import java.util.ArrayList;

/**
 * <p>A class used to show a standard comments list.</p>
 * Clicks on the favourite icon and on the card go to the listener given to the constructor.
 * @see StandardComment
 */
public class AdapterStandardComments extends ArrayAdapter<StandardComment> {

    public Context myContext;
    private ArrayList<StandardComment> arraylistStandardComments;
    CustomFonts customFontsObject;
    private View.OnClickListener clickListener;

    public AdapterStandardComments(Context context, int textViewResourceId,
                          ArrayList<StandardComment> arrayListStandardComments, View.OnClickListener clickListener) {
        super(context, textViewResourceId, arrayListStandardComments);

        this.customFontsObject = CustomFonts.getCustomFonts(context);
        this.arraylistStandardComments = arrayListStandardComments;
        myContext = context;
        this.clickListener = clickListener;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        StandardComment standardComment = arraylistStandardComments.get(position);

        ViewHolder holder;

        if (convertView == null) {
            convertView = inflater.inflate(R.layout.row_standardcomment, null);

            holder = new ViewHolder();

            holder.mainView = convertView.findViewById(R.id.mainView);
            holder.standardCommentCardView = convertView.findViewById(R.id.standardCommentCardView);
            holder.imageViewFavourite = convertView.findViewById(R.id.imageViewFavourite);
            // Listeners are attached only on inflation and recycled rows keep them; the identity
            // of each item comes from the tags set below.
            holder.imageViewFavourite.setOnClickListener(clickListener);
            holder.standardCommentCardView.setOnClickListener(clickListener);

            holder.textViewTitle = convertView.findViewById(R.id.textViewTitle);

            CustomFonts.getCustomFonts(myContext).applyFontsOnCompleteView(holder.mainView, CustomFonts.getCustomFonts(myContext).avenirLight);

            convertView.setTag(holder);
        } else {

            holder = (ViewHolder) convertView.getTag();
        }

        if(standardComment.isFavourite()){
            holder.imageViewFavourite.setImageResource(R.mipmap.iconfavourite_on);
        }else{
            holder.imageViewFavourite.setImageResource(R.mipmap.iconfavourite_off);
        }

        // The tags are set again on every bind because a recycled row may have shown another
        // comment.
        holder.imageViewFavourite.setTag(standardComment.getLocalId());
        holder.standardCommentCardView.setTag(standardComment.getLocalId());

        holder.textViewTitle.setText(standardComment.getComment());

        // In RECENT mode the favourite icon is hidden.
        if(ActivitySelectStandardComment.commentType== ActivitySelectStandardComment.COMMENT.RECENT){

            holder.imageViewFavourite.setVisibility(View.GONE);
        }
        // Called after the title is set, so the helper sees the final text.
        UsefulMethods.goneAllBlanksTextViewsInView(convertView.findViewById(R.id.mainView));
        return convertView;
    }

    private static class ViewHolder {

        View mainView;
        TextView textViewTitle;
        ImageView imageViewFavourite;
        CardView standardCommentCardView;

    }
}
