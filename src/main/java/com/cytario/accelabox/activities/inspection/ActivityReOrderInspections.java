/*
 * Shows the shared searched-inspections list from AppData in a drag-and-drop list so the user can
 * reorder it. The adapter and the drag listener work on the same list object, so each move changes
 * both the stored order and the rows on screen. A drag runs in three steps: its start records the
 * inspection being dragged, each move shifts one item and recomputes priorities through AppData,
 * and the drop writes the recorded inspection into the final slot. The row buttons for delete and
 * schedule are hidden here.
 */
package com.cytario.accelabox.activities.inspection;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;

import com.cytario.accela.datastructures.Inspection;
import com.cytario.accela.datastructures.Record;
import com.cytario.accelabox.AppData;
import com.cytario.accelabox.R;
import com.cytario.accelabox.activities.ActivityInterface;
import com.cytario.accelabox.activities.MyAppCompatActivity;
import com.cytario.accelabox.utilities.CustomFonts;
import com.slideanddraglistview.src.main.java.com.yydcdut.sdlv.Menu;
import com.slideanddraglistview.src.main.java.com.yydcdut.sdlv.SlideAndDragListView;

import java.util.ArrayList;
import java.util.List;

public class ActivityReOrderInspections extends MyAppCompatActivity implements ActivityInterface {
    CustomFonts customFontsObject;
    SlideAndDragListView listView;
    ProgressDialog progressDialog;
    AdapterInspections adapterInspections;
    Handler mainThreadHandler = null;

    private Record record;
    /**
     * Set when a drag starts and read again only when the drag ends, so it holds the same
     * inspection across every move of one drag.
     */
    Inspection draggedinspection;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reorder_listview);
        //show back arrow on action bar
        setupActionBar();
        applyFontOnCompleteView(R.id.mainView);
        mainThreadHandler = new Handler(getMainLooper());

        initializeActivityReferences();
        displayData();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        // Returns true for every menu item, not just home, so no other item reaches the default
        // handling.
        return true;
    }
    @Override
    public void initializeActivityReferences() {

        listView = findViewById(R.id.listView);

        List<Menu> menuList = new ArrayList<Menu>(0);
        //Swipe menu without any items, so swiping shows nothing
        Menu menu = new Menu(true, 0);
        menuList.add(menu);
        listView.setMenu(menuList);


    }

    /**
     * The body is empty, so a tap on a row's condition button does nothing on this screen.
     */
    private View.OnClickListener clickListenerAdapterInspection = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

        }
    };

    @Override
    public void displayData() {



        // The adapter receives the AppData list itself, so the remove and add calls below change
        // what it shows. The two false flags hide the delete button and the schedule image.
        adapterInspections = new AdapterInspections(this, AppData.getData().arrayListSearchedInspections, clickListenerAdapterInspection, false, false);
        listView.setAdapter(adapterInspections);
        listView.setOnDragDropListener(new SlideAndDragListView.OnDragDropListener() {
            @Override
            public void onDragViewStart(int position) {
                // The position is the row's index in the list at drag start, and the list is still
                // in its old order at that moment.
                draggedinspection = AppData.getData().arrayListSearchedInspections.get(position);
            }

            @Override
            public void onDragDropViewMoved(int fromPosition, int toPosition) {
                // Remove then insert moves one item. For example, with [A, B, C] and a move from 0
                // to 2, the removal leaves [B, C] and inserting at 2 gives [B, C, A].
                Inspection inspectionToRemove =  AppData.getData().arrayListSearchedInspections.remove(fromPosition);
                AppData.getData().arrayListSearchedInspections.add(toPosition,inspectionToRemove);
                // Priorities are rebuilt after every step of the drag, so they always follow the
                // current list order.
                AppData.getAppDataMethods().setPriorities();
            }

            //Puts the dragged inspection at the position where it was dropped
            @Override
            public void onDragViewDown(int position) {
                AppData.getData().arrayListSearchedInspections.set(position,draggedinspection);
            }
        });

    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }



    /**
     * Back is reported as handled and closes the screen through onBackPressed. Other keys go on
     * to the default handling.
     */
    public boolean onKeyDown(int KeyCode, KeyEvent event) {
        Boolean booleanBack = false;
        switch (KeyCode) {
            case KeyEvent.KEYCODE_BACK:
                onBackPressed();
                booleanBack = true;
                break;
            default:
                booleanBack = super.onKeyDown(KeyCode, event);
                break;
        }
        return booleanBack;
    }

}
