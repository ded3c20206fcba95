/*
 * Lets the user switch map layers on or off and hands the choice back to the caller. onCreate
 * reads a serialized layer list and MapSettings from the launching Intent, and displayLayers binds
 * that list to an AdapterLayer. The row-tap listener and the All/None listeners change each
 * Layer's default visibility in place, so the adapter and showSelectedOption only re-read the same
 * shared list. The Done menu item writes both objects back onto the launching Intent as the
 * result, while home and the back key finish without calling setResult.
 */
package com.cytario.accelabox.activities;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.cytario.accela.datastructures.Layer;
import com.cytario.accelabox.R;
import com.cytario.accelabox.adapters.AdapterLayer;
import com.cytario.accelabox.datastructures.MapSettings;

import java.util.ArrayList;

public class ActivityLayer extends MyAppCompatActivity 
{

    private ListView listView;
    RadioGroup radioGroupSelectAllOrNone;
    RadioButton rbAll, rbPark;

    /**
     * Shared by the adapter, both listeners and showSelectedOption; its entries are changed in
     * place, and its size never changes in this class.
     */
    private ArrayList<Layer> layerList;
    private TextView textViewError;
    private Button buttonRefresh;
    private AdapterLayer adapterLayer;
    /**
     * Stays null if the caller sent none; only the None branch of clickLister creates one, so
     * tapping All or a row leaves it null in that case.
     */
    MapSettings mapSettings;

    @Override
    protected void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_layers);

        setupActionBar();
        applyFontOnCompleteView(R.id.mainView);
        initialization();

        // If the extras are missing or the list is empty, displayLayers is not called here, so the
        // list, error text and refresh button keep the visibility set in the layout.
        if(getIntent().getExtras() != null)
        {
            // Unchecked casts; the keys "layers" and "mapsettings" match the ones the Done action
            // writes back.
            layerList = (ArrayList<Layer>) getIntent().getExtras().getSerializable("layers");
            mapSettings = (MapSettings) getIntent().getExtras().getSerializable("mapsettings");
        }
        if(layerList != null && layerList.size() > 0)
        {
            displayLayers();
            // showSelectedOption reads layerList without a null check, so it is only called here
            // once the list is known to be non-empty.
            showSelectedOption();
        }
    }

    private void initialization()
    {

        listView = findViewById(R.id.listViewLayers);
        listView.setOnItemClickListener(itemClickListener);
        textViewError = findViewById(R.id.textViewError);

        buttonRefresh = findViewById(R.id.buttonRefresh);
        buttonRefresh.setOnClickListener(clickLister);

        radioGroupSelectAllOrNone = findViewById(R.id.radioGroupSelectAllOrNone);
        rbAll = radioGroupSelectAllOrNone.findViewById(R.id.radioButtonSelectAllLayers);
        rbAll.setOnClickListener(clickLister);
        rbPark = radioGroupSelectAllOrNone.findViewById(R.id.radioButtonSelectNoneLayer);
        rbPark.setOnClickListener(clickLister);

    }

    /**
     * Re-renders the layerList already held; nothing is fetched here, so the dialog is shown and
     * hidden around a synchronous rebuild on the UI thread.
     */
    private void loadLayers()
    {
        showProgressDialog("Refreshing", "Please wait...");
        displayLayers();
        hideProgressDialog();
    }

    /**
     * Builds a fresh adapter over the same list each time; a null or empty list hides the list
     * view and shows the error text and refresh button instead.
     */
    private void displayLayers()
    {
        if(layerList != null && layerList.size() > 0)
        {
            adapterLayer = new AdapterLayer(this, R.layout.row_layer, layerList);
            listView.setAdapter(adapterLayer);
            adapterLayer.notifyDataSetChanged();
            listView.setVisibility(View.VISIBLE);
            textViewError.setVisibility(View.GONE);
            buttonRefresh.setVisibility(View.GONE);
        }
        else
        {
            listView.setVisibility(View.GONE);
            textViewError.setVisibility(View.VISIBLE);
            buttonRefresh.setVisibility(View.VISIBLE);
        }
    }

    public View.OnClickListener clickLister = new View.OnClickListener() 
    {
        @Override
        public void onClick(View v) 
        {
            // Both radio buttons share this branch, and the checked button's label, not v, decides
            // whether all layers are switched on or off.
            if(v.getId() == R.id.radioButtonSelectAllLayers || v.getId() == R.id.radioButtonSelectNoneLayer)
            {
                RadioButton mRadioButton = radioGroupSelectAllOrNone.findViewById(radioGroupSelectAllOrNone.getCheckedRadioButtonId());
                mRadioButton.setChecked(true);
                mRadioButton.setSelected(true);
                // Any other label, which means the None button, falls through to the else branch
                // and switches every layer off.
                if (mRadioButton.getText().toString().equals("All"))
                {
                    if(layerList != null && layerList.size() > 0)
                    {
                        for (int i = 0; i < layerList.size(); i++) 
                        {
                            layerList.get(i).setDefaultVisibility(true);
                        }
                        // The adapter exists here because displayLayers created it for this same
                        // list when the list was non-empty.
                        adapterLayer.notifyDataSetChanged();
                    }
                    if(mapSettings != null)
                    {
                        mapSettings.setLayerOn(true);
                    }

                }
                else {
                    if(layerList != null && layerList.size() > 0)
                    {
                        for (int i = 0; i < layerList.size(); i++)
                        {
                            layerList.get(i).setDefaultVisibility(false);
                        }
                        adapterLayer.notifyDataSetChanged();
                    }
                    // Creating MapSettings when none was passed makes sure the off state reaches
                    // the caller on Done.
                    if(mapSettings == null)
                    {
                        mapSettings = new MapSettings();
                    }
                    mapSettings.setLayerOn(false);
                }
            }
            else if(v.getId() == R.id.buttonRefresh)
            {
                loadLayers();
            }
        }
    };

    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener()
    {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int i, long l)
        {
            // Toggles the tapped layer; only switching a layer on also sets layerOn to true, and
            // switching one off leaves mapSettings unchanged.
            if(layerList.get(i).isDefaultVisibility())
            {
                layerList.get(i).setDefaultVisibility(false);
            }
            else
            {
                layerList.get(i).setDefaultVisibility(true);
                if(mapSettings != null)
                {
                    mapSettings.setLayerOn(true);
                }
            }
            adapterLayer.notifyDataSetChanged();
            showSelectedOption();
        }
    };

    /**
     * Syncs the radio buttons with the list. All ends up checked only when every layer is visible:
     * with 3 of 3 visible, count is 3 and equals the size, so All is checked; with 2 of 3 visible,
     * All is unchecked. The count check at the end decides All's final state.
     */
    private void showSelectedOption()
    {
        boolean selected = true;
        int count = 0;
        for(int i = 0; i < layerList.size(); i++)
        {
            if(layerList.get(i).isDefaultVisibility())
            {
                count++;
            }
        }
        for(int i = 0; i < layerList.size(); i++)
        {
            if(!layerList.get(i).isDefaultVisibility())
            {
                selected = false;
                break;
            }
            else
            {
                selected = true;
            }
        }
        // Clearing the group first removes any earlier check before the button states below are
        // set.
        radioGroupSelectAllOrNone.clearCheck();
        if(selected)
        {
            rbAll.setSelected(true);
            rbAll.setChecked(true);
        }
        else
        {
            rbPark.setSelected(false);
            rbPark.setChecked(false);
        }
        if(count == layerList.size())
        {
            rbAll.setSelected(true);
            rbAll.setChecked(true);
        }
        else
        {
            rbAll.setSelected(false);
            rbAll.setChecked(false);
        }

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        getMenuInflater().inflate(R.menu.menu_activity_layer, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        if(item.getItemId() == android.R.id.home)
        {
            finish();
        }
        else if(item.getItemId() == R.id.action_refresh)
        {
            loadLayers();
        }
        else if(item.getItemId() == R.id.action_done)
        {
            // getIntent() returns the same launching Intent both times, so the second setResult
            // carries both the mapsettings and layers extras.
            setResult(Activity.RESULT_OK, getIntent().putExtra("mapsettings", mapSettings));
            setResult(Activity.RESULT_OK, getIntent().putExtra("layers", layerList));
            finish();
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        //when press back button
        if(keyCode == KeyEvent.KEYCODE_BACK)
        {
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onBackPressed()
    {
        super.onBackPressed();
    }

}
