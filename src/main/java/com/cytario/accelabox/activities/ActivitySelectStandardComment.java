/*
 * Shows one of three comment lists, chosen by the static commentType, and returns the tapped
 * comment to the caller. displayData picks the list from AccelaConstants and wraps each entry in a
 * StandardComment whose localId is its row index. It then hands the rows and one click listener to
 * AdapterStandardComments. The listener reads the view's tag as the position in arrayComments. A
 * star tap toggles the entry and rewrites the favourite list; any other tap rewrites the recent
 * list, sets the result and closes. Both lists live in AccelaConstants and are written to files
 * after every change, so the next screen that reads them sees the update.
 */
package com.cytario.accelabox.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.cytario.accela.AccelaConstants;
import com.cytario.accela.datastructures.StandardComment;
import com.cytario.accelabox.AppFilePaths;
import com.cytario.accelabox.R;
import com.cytario.accelabox.adapters.AdapterStandardComments;
import com.cytario.accelabox.utilities.UsefulMethods;

import org.json.JSONObject;

import java.util.ArrayList;

/**
 * Lists the standard (STANDARD), favourite (FAVORITE) or recent (RECENT) comments, as set in
 * commentType by the caller. Tapping a comment returns RESULT_OK with the String extra "comment"
 * and saves it as the most recent comment. The star marks a standard comment as favourite.
 */
public class ActivitySelectStandardComment extends MyAppCompatActivity implements ActivityInterface {

    /**
     * Selects the source list in displayData: RECENT and FAVORITE read the saved comment lists,
     * and STANDARD reads the standard comments.
     */
    public enum COMMENT {STANDARD, FAVORITE, RECENT}

    /**
     * Set by the caller before starting this screen; AdapterStandardComments reads it too.
     */
    public static COMMENT commentType = COMMENT.STANDARD;

    ListView listView;
    TextView textviewMessage;
    AdapterStandardComments adapterStandardComments;
    /**
     * Rows given to the adapter; an entry's index here equals its localId and the tag the click
     * listener reads.
     */
    private final ArrayList<StandardComment> arrayComments = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_listview);
        setupActionBar();
        applyFontOnCompleteView(R.id.mainView);
        initializeActivityReferences();
        displayData();
    }

    @Override
    public void initializeActivityReferences() {
        listView = findViewById(R.id.listView);
        textviewMessage = findViewById(R.id.textViewMessage);
    }

    /**
     * Comments saved on the device are plain Strings; they are wrapped in StandardComment so the
     * adapter can show them. localId is the row index.
     */
    @Override
    public void displayData() {
        // Any value other than RECENT or FAVORITE reads the standard list; the element type is
        // left open because entries may be StandardComment objects or plain Strings.
        ArrayList<?> source = commentType == COMMENT.RECENT ? AccelaConstants.getArrayRecentComments()
                : commentType == COMMENT.FAVORITE ? AccelaConstants.getArrayFavouriteComments() : AccelaConstants.getArrayStandardComments();
        // A list that was never loaded is null, which yields no rows and the empty message below.
        if (source != null) {
            for (Object item : source) {
                StandardComment standardComment;
                if (item instanceof StandardComment) {
                    standardComment = (StandardComment) item;
                } else {
                    JSONObject jsonObject = new JSONObject();
                    try {
                        jsonObject.put("text", item);
                    } catch (Exception e) {
                    }
                    standardComment = new StandardComment(jsonObject);
                }
                // Set before add, so size() is the entry's coming position: the third row gets
                // localId 2.
                standardComment.setLocalId(arrayComments.size());
                // The star state is looked up by text in the favourite list, so a comment that is
                // also a favourite shows starred in every list; that list is read for every row
                // and has to be non-null whenever the source has items.
                standardComment.setFavourite(AccelaConstants.getArrayFavouriteComments().contains(standardComment.getComment()));
                arrayComments.add(standardComment);
            }
        }
        if (arrayComments.size() > 0) {
            textviewMessage.setVisibility(View.GONE);
        } else {
            textviewMessage.setVisibility(View.VISIBLE);
            textviewMessage.setText(getString(R.string.messageNoCommentFound));
        }
        adapterStandardComments = new AdapterStandardComments(this, R.layout.row_standardcomment, arrayComments, clickListener);
        listView.setAdapter(adapterStandardComments);
    }

    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The tag holds the row position in arrayComments, for taps on the star and on the row
            // alike.
            StandardComment standardComment = arrayComments.get((int) v.getTag());
            if (v.getId() == R.id.imageViewFavourite) {
                // The flag is flipped in memory first; saveFavouriteComment then reads the new
                // flag to decide whether to add the text or drop it.
                standardComment.setFavourite(!standardComment.isFavourite());
                saveFavouriteComment(standardComment);
                adapterStandardComments.notifyDataSetChanged();
                // Returning here keeps the screen open after a star tap.
                return;
            }
            // The recent list is updated before leaving, so the chosen text heads it the next time
            // the list is shown.
            saveRecentComment(standardComment.getComment());
            setResult(RESULT_OK, new Intent().putExtra("comment", standardComment.getComment()));
            // Closing through onBackPressed hands the result set above to the caller.
            onBackPressed();
        }
    };

    /**
     * Puts the comment first in the recent list and saves the list to the "recentComments" file
     * that ActivityResultInspection loads.
     */
    private void saveRecentComment(String comment) {
        ArrayList<String> arrayRecentComments = AccelaConstants.getArrayRecentComments();
        if (arrayRecentComments == null) {
            arrayRecentComments = new ArrayList<>();
            AccelaConstants.setArrayRecentComments(arrayRecentComments);
        }
        // Removing first keeps each text once: choosing "A" with the list ["B","A"] gives
        // ["A","B"].
        arrayRecentComments.remove(comment);
        arrayRecentComments.add(0, comment);
        UsefulMethods.serialize(arrayRecentComments, AppFilePaths.getAppFilePath().getExternalDirectoryWithAppName() + "recentComments");
    }

    /**
     * Adds the starred comment to the favourite list, or takes the unstarred one out, and saves the
     * list to the "standardComments" file that ActivityResultInspection loads.
     */
    private void saveFavouriteComment(StandardComment standardComment) {
        ArrayList<String> arrayFavouriteComments = AccelaConstants.getArrayFavouriteComments();
        // Removing before the optional add means a re-starred comment moves to the end and never
        // appears twice.
        arrayFavouriteComments.remove(standardComment.getComment());
        if (standardComment.isFavourite()) {
            arrayFavouriteComments.add(standardComment.getComment());
        }
        UsefulMethods.serialize(arrayFavouriteComments, AppFilePaths.getAppFilePath().getExternalDirectoryWithAppName() + "standardComments");
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        // Returns true for every item, so no other handler gets menu selections.
        return true;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is routed through onBackPressed and consumed.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            onBackPressed();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
