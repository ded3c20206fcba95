/*
 * Runs the home screen: it searches for inspections, records or work-flow tasks through
 * AccelaAPIs, keeps the results in AppData's shared lists, shows them in one ListView through one
 * of three adapters, and draws scheduled-inspection markers on an ArcGIS MapView.
 * searchFromBackEnd turns AppData's search parameters into a request body with getPayLoadSearch
 * and sends it with the current OFFSET and LIMIT. Each response comes back into onTaskCompleted,
 * which appends parsed items, saves AppData and sends follow-up batch requests in chunks of 25
 * whose answers return to the same method. Views are updated through displayData and
 * displayGraphics on the UI thread. Child screens receive their data through Common's static
 * fields set just before startActivityForResult, and onActivityResult refreshes the list or
 * searches again when they return.
 */
package com.cytario.accelabox.activities;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.util.Log;
import android.view.GestureDetector;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.view.GestureDetectorCompat;
import androidx.lifecycle.Observer;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.cytario.accela.AccelaAPIs;
import com.cytario.accela.AccelaConstants;
import com.cytario.accela.AppNotifications;
import com.cytario.accela.activitiesinterfaces.AccelaTask;
import com.cytario.accela.activitiesinterfaces.AccelaTaskNew;
import com.cytario.accela.datastructures.AccelaApiResponse;
import com.cytario.accela.datastructures.Address;
import com.cytario.accela.datastructures.Inspection;
import com.cytario.accela.datastructures.Layer;
import com.cytario.accela.datastructures.Record;
import com.cytario.accela.datastructures.WorkFlowTask;
import com.cytario.accelabox.AppConstants;
import com.cytario.accelabox.AppData;
import com.cytario.accelabox.AppDateFormatMethods;
import com.cytario.accelabox.AppFilePaths;
import com.cytario.accelabox.AppSettings;
import com.cytario.accelabox.R;
import com.cytario.accelabox.activities.conditions.ActivityConditions;
import com.cytario.accelabox.activities.inspection.ActivityReOrderInspections;
import com.cytario.accelabox.activities.inspection.ActivityScheduledInspections;
import com.cytario.accelabox.activities.inspection.AdapterInspections;
import com.cytario.accelabox.activities.inspection.inspectionDetail.ActivityInspectionDetail;
import com.cytario.accelabox.activities.inspection.inspectionResult.ActivityResultInspection;
import com.cytario.accelabox.activities.inspection.inspectionScheduleReschedule.ActivityInspectionDates;
import com.cytario.accelabox.activities.inspection.inspectionScheduleReschedule.ActivityInspectionTypes;
import com.cytario.accelabox.activities.inspection.inspectionScheduleReschedule.ActivityRescheduleInspection;
import com.cytario.accelabox.activities.queue.ActivityQueue;
import com.cytario.accelabox.activities.recordDetail.ActivityRecordDetail;
import com.cytario.accelabox.adapters.AdapterRecords;
import com.cytario.accelabox.adapters.AdapterWorkFlowTasks;
import com.cytario.accelabox.datastructures.ConstantsWC;
import com.cytario.accelabox.datastructures.InspectionScheduleRescheduleDetail;
import com.cytario.accelabox.datastructures.MapSettings;
import com.cytario.accelabox.utilities.ApiController;
import com.cytario.accelabox.utilities.AppSecret;
import com.cytario.accelabox.utilities.AsyncTaskGetLatLngFromAddress;
import com.cytario.accelabox.utilities.Common;
import com.cytario.accelabox.utilities.CustomFonts;
import com.cytario.accelabox.utilities.DialogStringSelection;
import com.cytario.accelabox.utilities.Task;
import com.cytario.accelabox.utilities.UsefulMethods;
import com.esri.arcgisruntime.ArcGISRuntimeEnvironment;
import com.esri.arcgisruntime.concurrent.ListenableFuture;
import com.esri.arcgisruntime.geometry.Envelope;
import com.esri.arcgisruntime.geometry.Geometry;
import com.esri.arcgisruntime.geometry.GeometryEngine;
import com.esri.arcgisruntime.geometry.Point;
import com.esri.arcgisruntime.geometry.SpatialReference;
import com.esri.arcgisruntime.geometry.SpatialReferences;
import com.esri.arcgisruntime.layers.ArcGISMapImageLayer;
import com.esri.arcgisruntime.layers.ArcGISSublayer;
import com.esri.arcgisruntime.layers.SublayerList;
import com.esri.arcgisruntime.mapping.ArcGISMap;
import com.esri.arcgisruntime.mapping.Basemap;
import com.esri.arcgisruntime.mapping.Viewpoint;
import com.esri.arcgisruntime.mapping.view.Callout;
import com.esri.arcgisruntime.mapping.view.DefaultMapViewOnTouchListener;
import com.esri.arcgisruntime.mapping.view.Graphic;
import com.esri.arcgisruntime.mapping.view.GraphicsOverlay;
import com.esri.arcgisruntime.mapping.view.IdentifyGraphicsOverlayResult;
import com.esri.arcgisruntime.mapping.view.LocationDisplay;
import com.esri.arcgisruntime.mapping.view.MapView;
import com.esri.arcgisruntime.symbology.PictureMarkerSymbol;
import com.esri.arcgisruntime.util.ListenableList;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.tabs.TabLayout;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.concurrent.FutureTask;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutionException;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Home screen, it lists the searched inspections, records or work flow tasks and shows them on an ArcGIS map.
 */
public class ActivityHome extends MyAppCompatActivity implements AccelaTask, GestureDetector.OnGestureListener, ActivityInterface, InterfaceTask, Task {

    AppCompatImageButton appCompatImageButtonToggleView;
    ListView listView;
    TextView textViewTitle;
    Button buttonClickToSelectMultipleInspections, buttonSelectMultipleInspections, buttonSelectMultipleClose, buttonNewRecord;
    LinearLayout linearLayoutSelectMultipleInspections;
    /**
     * textViewMessage shows the empty-result or error text of the last search, and
     * textViewInspectionsOutbox shows the outbox count, rewritten in onActivityResult and after
     * saved data has loaded.
     */
    TextView textViewMessage, textViewInspectionsOutbox;
    AdapterRecords adapterRecords;
    MenuItem menuActions;
    RelativeLayout relativeLayoutListView, relativeLayoutMap, relativeLayoutTopBar;
    AdapterInspections adapterInspections;
    AdapterWorkFlowTasks adapterWorkFlowTasks;
    ProgressDialog progressDialog;
    Handler mainThreadHandler = null;
    /**
     * Set back to false in onActivityResult when the search or result screen returns.
     */
    boolean isSearchScreenOpen = false;
    PackageInfo info = null;
    private ToggleButton standardBtn, hybridBtn, satelliteBtn;
    TabLayout tabLayout;
    ImageButton imageButtonMapLayers, imageButtonLocate;
    /**
     * Rebuilt on every press of the multi-select action button from the inspections whose selected
     * flag is set, in the order of the shared search list.
     */
    ArrayList<Inspection> selectedInspectionList;
    /**
     * Flipped when the operation dialog is confirmed; while true, openDetail toggles a row's
     * selected flag instead of opening its detail screen.
     */
    boolean selectMultiple;
    /**
     * Holds the operation chosen in the dialog and decides which screen the action button opens;
     * refreshSelectState sets it back to null, after which the action button opens no screen.
     */
    MULTIPLE_SELECTION multipleSelection;
    AppCompatButton buttonLoadMore;
    /**
     * Page size sent as LIMIT; every reset point in this class sets it back to 25.
     */
    int searchLimit;
    /**
     * OFFSET of the next request: 0 for a fresh search and raised by searchLimit on each Load
     * more, so with a page size of 25 the third page starts at 50.
     */
    int searchOffset;
    /**
     * Filled by api.getSecrets in onCreate and read by onTaskComplete and shouldDisplayPopUp once
     * the TASK_APP_SECRETS request has completed.
     */
    AppSecret appSecret;
    ApiController api;
    /**
     * Logout confirmation: Yes sets performLogout before calling onBackPressed, so that call
     * reaches super.onBackPressed instead of showing this dialog again; any other button leaves
     * the screen as it is.
     */
    DialogInterface.OnClickListener dialogLogOutClickListener = (dialog, which) -> {
        Dialog d = (Dialog) dialog;
        switch (which) {
            case DialogInterface.BUTTON_POSITIVE:
                performLogout = true;
                onBackPressed();
                break;
            default:
                break;
        }
    };

    /**
     * Runs when the operation dialog closes. Only an OK press changes anything: it flips
     * selectMultiple and, when that turns it on, shows the action and close buttons, hides the
     * entry button and switches the inspections adapter into selection mode.
     */
    DialogInterface.OnDismissListener dialogDismissListener = new DialogInterface.OnDismissListener() {
        @Override
        public void onDismiss(DialogInterface dialog) {
            DialogStringSelection dialogStringSelection = (DialogStringSelection) dialog;
            // Cancel or back leaves the selection mode, the buttons and multipleSelection
            // untouched.
            if (!dialogStringSelection.isOKPressed()) {
                return;
            }
            selectMultiple = !selectMultiple;
            if (selectMultiple) {
                buttonSelectMultipleInspections.setVisibility(View.VISIBLE);
                buttonSelectMultipleClose.setVisibility(View.VISIBLE);
                buttonClickToSelectMultipleInspections.setVisibility(View.GONE);
                if (adapterInspections != null) {
                    adapterInspections.setSelectMultiple(true);
                    adapterInspections.notifyDataSetChanged();
                }
            }
            // The cases compare literal labels, so the three string resources offered in the
            // dialog must read exactly like these after trimming; any other text leaves
            // multipleSelection and the action button's label as they were.
            switch (dialogStringSelection.getStringSelectValues().trim()) {
                case "RESULT INSPECTION(S)":
                    multipleSelection = MULTIPLE_SELECTION.MULTIPLE_SELECTION_RESULT_INSPECTION;
                    buttonSelectMultipleInspections.setText("Result");
                    break;
                case "RESCHEDULE INSPECTION(S)":
                    multipleSelection = MULTIPLE_SELECTION.MULTIPLE_SELECTION_RESCHEDULE_INSPECTION;
                    buttonSelectMultipleInspections.setText("Reschedule");
                    break;
                case "REASSIGN INSPECTION(S)":
                    multipleSelection = MULTIPLE_SELECTION.MULTIPLE_SELECTION_REASSIGN_INSPECTION;
                    buttonSelectMultipleInspections.setText("Reassign");
                    break;
            }
        }
    };
    /**
     * Stays false until the logout dialog's Yes button; onBackPressed lets the system handle back
     * only once it is true.
     */
    boolean performLogout = false;
    /**
     * Raised once per fee request sent from the records branch of onTaskCompleted and lowered in
     * that request's onFinish, so it holds the number of fee calls not yet finished.
     */
    int counter = 0;
    /**
     * Row taps open the entry at that position of the current mode's list with
     * displayAllInspections false, so a tapped inspection opens its own detail rather than its
     * record's list of inspections.
     */
    AdapterView.OnItemClickListener itemClickListener = (a, v, position, id) -> openDetail(position, false);

    /**
     * Counts reloads of the map image layer after FAILED_TO_LOAD; it is only raised, so the limit
     * of four spans the whole life of this activity.
     */
    int retryCount = 0;

    /**
     * Listener for the buttons inside inspection rows. Each button carries its Record in the view
     * tag, and the record is put in Common.passingRecord just before startActivityForResult, the
     * hand-off this class uses for its child screens.
     */
    private View.OnClickListener clickListenerAdapterInspection = new View.OnClickListener() {
        @Override
        public void onClick(final View view) {
            if (view.getId() == R.id.buttonRecordCondition) {
                Common.passingRecord = (Record) view.getTag();
                startActivityForResult(new Intent(getApplicationContext(), ActivityConditions.class), AppConstants.REQUESTCODE_CONDITIONS);
            } else if (view.getId() == R.id.imageViewScheduleInspection) {
                Record record = (Record) view.getTag();
                // A schedule icon whose tag holds no record does nothing.
                if (record != null) {
                    Common.passingRecord = record;
                    startActivityForResult(new Intent(ActivityHome.this, ActivityInspectionTypes.class), AppConstants.REQUESTCODE_INSPECTION_TYPES);
                }
            }
        }
    };
    /**
     * The operational map image layer; its sublayers feed layerList once it has loaded and take
     * their visibility from the layer screen's result in onActivityResult.
     */
    ArcGISMapImageLayer imageLayer;
    public MapView mMapView;
    ArcGISMap map;
    /**
     * Holds every marker drawn by displayGraphics; it is created in onCreate before setupArcGISMap
     * attaches it to mMapView.
     */
    private GraphicsOverlay graphicsOverlay;
    /**
     * The z-index of each marker displayGraphics added, used by removeAllGraphics to find those
     * markers again; null until the first draw.
     */
    private ArrayList<Integer> graphicIds;
    /**
     * Map location of the last single tap, set before the identify call so displayPopup can place
     * the callout there.
     */
    Point selectedPoint;
    MapSettings mapSettings;
    /**
     * Mirrors the image layer's sublayers as Layer objects, passed to the layer screen as an extra
     * and read back from its result.
     */
    ArrayList<Layer> layerList;
    SupportMapFragment mapFragment;
    /**
     * Static handle to the most recently created home screen, set in onCreate.
     */
    public static Activity activityReference;
    /**
     * Receives touches from onTouchEvent and reports them to this class's gesture callbacks.
     */
    GestureDetectorCompat mDetector;
    /**
     * Row-button listener for the records list: only the conditions button reacts, handing its
     * tagged Record to the conditions screen.
     */
    private View.OnClickListener clickListenerAdapterRecord = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (view.getId() == R.id.buttonRecordCondition) {
                Common.passingRecord = (Record) view.getTag();
                startActivityForResult(new Intent(getApplicationContext(), ActivityConditions.class), AppConstants.REQUESTCODE_CONDITIONS);
            }
        }
    };
    /**
     * One listener serves every button on the screen; each block checks the view id, and only the
     * refresh block returns early.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Switches between list and map. invalidateOptionsMenu makes onCreateOptionsMenu run
            // again, which shows the actions item only while the list is visible.
            if (view.getId() == R.id.buttonToggleView) {
                if (relativeLayoutListView.getVisibility() == View.VISIBLE) {
                    appCompatImageButtonToggleView.setImageResource(R.mipmap.iconlist);
                    relativeLayoutListView.setVisibility(View.GONE);
                    relativeLayoutMap.setVisibility(View.VISIBLE);
                    linearLayoutSelectMultipleInspections.setVisibility(View.GONE);
                    invalidateOptionsMenu();
                } else {
                    appCompatImageButtonToggleView.setImageResource(R.mipmap.iconmap);
                    relativeLayoutListView.setVisibility(View.VISIBLE);
                    relativeLayoutMap.setVisibility(View.INVISIBLE);
                    invalidateOptionsMenu();
                    // Back on the list, the multi-select bar shows only for an inspections search
                    // with the multiple-result setting on.
                    if (AppData.getAppDataMethods().getCurrentSearchMode().equals("inspections") && AppSettings.getAppSettings().isMultipleResultInspectionModeEnable())
                        linearLayoutSelectMultipleInspections.setVisibility(View.VISIBLE);
                    else
                        linearLayoutSelectMultipleInspections.setVisibility(View.GONE);
                }
            }

            // Refresh starts over from the first page of 25: markers and cached search data are
            // cleared, the now empty list is shown, Load more is hidden until a response reports
            // more pages, and a new search runs with AppData's saved parameters.
            if (view.getId() == R.id.buttonRefresh) {
                searchOffset = 0;
                searchLimit = 25;
                removeAllGraphics();
                AppData.getAppDataMethods().resetSearchStaticVariables();
                displayData();
                buttonLoadMore.setVisibility(View.GONE);
                searchFromBackEnd(AppData.getData().searchParametersHashMap);
                return;
            }
            if (view.getId() == R.id.buttonLoadMore) {
                // Load more moves the window by one page without clearing the lists, so the
                // response handlers append the next page behind the rows already shown; with a
                // limit of 25 the offsets run 0, 25, 50.
                searchOffset += searchLimit;
                searchFromBackEnd(AppData.getData().searchParametersHashMap);
            }
            if (view.getId() == R.id.buttonClickToSelectMultipleInspections) {
                // Offers the three operations in a single-choice dialog without the all/none
                // switch; the choice is applied by dialogDismissListener, attached right after
                // show within the same click, before the user can close the dialog.
                ArrayList<String> selectionValuesAll = new ArrayList<>();
                selectionValuesAll.add(ActivityHome.this.getString(R.string.title_result_inspections));
                selectionValuesAll.add(ActivityHome.this.getString(R.string.title_reschedule_inspections));
                selectionValuesAll.add(ActivityHome.this.getString(R.string.title_reassign_inspections));
                DialogStringSelection dialogStringSelection = new DialogStringSelection(ActivityHome.this, DialogStringSelection.NONE);
                dialogStringSelection.setArrayValuesAll(selectionValuesAll);
                dialogStringSelection.setArraySelectedValues(new ArrayList<>());
                dialogStringSelection.setSingleSelection(true);
                dialogStringSelection.setShowAllNoneSwitch(false);
                dialogStringSelection.setTitleDialog(getResources().getString(R.string.title_select_operation));
                dialogStringSelection.show();
                dialogStringSelection.setOnDismissListener(dialogDismissListener);
            }
            if (view.getId() == R.id.buttonSelectMultipleSelect) {
                // Collects the flagged inspections from the shared search list; with no results or
                // nothing flagged the press does nothing and the selection mode stays on.
                selectedInspectionList = new ArrayList<>();
                if (AppData.getData().arrayListSearchedInspections != null && AppData.getData().arrayListSearchedInspections.size() > 0) {
                    for (Inspection inspection : AppData.getData().arrayListSearchedInspections) {
                        if (inspection.isSelected()) {
                            selectedInspectionList.add(inspection);
                        }
                    }
                    if (selectedInspectionList.size() > 0) {
                        // Resulting hands every flagged inspection to the result screen through
                        // Common.passingArrayInspections, with its submit button enabled.
                        if (multipleSelection == MULTIPLE_SELECTION.MULTIPLE_SELECTION_RESULT_INSPECTION) {
                            Inspection firstInspection = selectedInspectionList.get(0);
                            for (Inspection inspection : selectedInspectionList) {
                                firstInspection.getInspectionType().getId().equals(inspection.getInspectionType().getId());
                            }
                            Common.passingArrayInspections = new ArrayList<>();
                            Common.passingArrayInspections.addAll(selectedInspectionList);
                            Intent intent = new Intent(ActivityHome.this, ActivityResultInspection.class);
                            intent.putExtra("ShowSubmitButton", true);
                            startActivityForResult(intent, AppConstants.REQUESTCODE_RESULT_INSPECTION);
                        } else if (multipleSelection == MULTIPLE_SELECTION.MULTIPLE_SELECTION_RESCHEDULE_INSPECTION) {
                            // Rescheduling builds one detail object per flagged inspection from
                            // its record id, inspection id and inspection type id, then opens the
                            // date screen.
                            Common.passingScheduleInspectionDetailArray = new ArrayList<>();
                            for (Inspection inspection : selectedInspectionList) {
                                String recordID = inspection.getRecord().getId();
                                String inspectionId = inspection.getId();
                                String inspectionTypeKey = inspection.getInspectionType().getId();
                                InspectionScheduleRescheduleDetail scheduleInspectionDetail = new InspectionScheduleRescheduleDetail(recordID, inspectionId, inspectionTypeKey);
                                Common.passingScheduleInspectionDetailArray.add(scheduleInspectionDetail);
                            }
                            Intent intent = new Intent(ActivityHome.this, ActivityInspectionDates.class);
                            startActivityForResult(intent, AppConstants.REQUESTCODE_INSPECTION_DATES);
                        } else if (multipleSelection == MULTIPLE_SELECTION.MULTIPLE_SELECTION_REASSIGN_INSPECTION) {
                            // Reassigning builds the same list of details but clears
                            // Common.passingDateReschedule first and opens the reschedule screen
                            // directly.
                            Common.passingScheduleInspectionDetailArray = new ArrayList<>();
                            for (Inspection inspection : selectedInspectionList) {
                                String recordID = inspection.getRecord().getId();
                                String inspectionId = inspection.getId();
                                String inspectionTypeKey = inspection.getInspectionType().getId();
                                InspectionScheduleRescheduleDetail scheduleInspectionDetail = new InspectionScheduleRescheduleDetail(recordID, inspectionId, inspectionTypeKey);
                                Common.passingScheduleInspectionDetailArray.add(scheduleInspectionDetail);
                            }

                            Common.passingDateReschedule = null;
                            Intent intent = new Intent(ActivityHome.this, ActivityRescheduleInspection.class);
                            startActivityForResult(intent, AppConstants.REQUESTCODE_RESCHEDULE_OR_REASSIGN_INSPECTION);
                        }
                        // One second after the child screen is started, selection mode is turned
                        // off and every flag cleared; the Common lists built above are not
                        // rebuilt, though the Inspection objects they hold lose their selected
                        // flag too.
                        Runnable runnable = new Runnable() {
                            @Override
                            public void run() {
                                refreshSelectState();
                            }
                        };
                        // The Handler made here binds to the looper of the thread running this
                        // click handler, the main thread, so refreshSelectState runs where views
                        // may be touched.
                        new Handler().postDelayed(runnable, 1000);
                    }
                }
            }
            // Close leaves selection mode without running any operation.
            if (view.getId() == R.id.buttonSelectMultipleClose) {
                refreshSelectState();
            }
            // The layer screen's answer is handled in onActivityResult under
            // ConstantsWC.ACTIVITY_LAYERS.
            if (view.getId() == R.id.imageButtonMapLayers) {
                openMapLayers();
            }
            if (view.getId() == R.id.imageButtonLocate) {
                moveToCurrentLocation();
            }
            // Each basemap toggle swaps the map's basemap; afterwards the pressed button is green
            // with white text and the other two are white with black text.
            if (view.getId() == R.id.toggleButtonStandard) {
                standardBtn.setBackgroundColor(getResources().getColor(R.color.colorGreen));
                standardBtn.setTextColor(Color.WHITE);
                map.setBasemap(Basemap.createStreetsVector());
                hybridBtn.setBackgroundColor(getResources().getColor(R.color.colorGreen));
                hybridBtn.setTextColor(Color.WHITE);
                satelliteBtn.setBackgroundColor(getResources().getColor(R.color.color_white));
                satelliteBtn.setTextColor(Color.BLACK);
                hybridBtn.setBackgroundColor(getResources().getColor(R.color.color_white));
                hybridBtn.setTextColor(Color.BLACK);

            } else if (view.getId() == R.id.toggleButtonHybrid) {
                // Hybrid uses the basemap built by Basemap.createNationalGeographic.
                hybridBtn.setBackgroundColor(getResources().getColor(R.color.colorGreen));
                hybridBtn.setTextColor(Color.WHITE);
                map.setBasemap(Basemap.createNationalGeographic());
                satelliteBtn.setBackgroundColor(getResources().getColor(R.color.color_white));
                satelliteBtn.setTextColor(Color.BLACK);
                standardBtn.setBackgroundColor(getResources().getColor(R.color.color_white));
                standardBtn.setTextColor(Color.BLACK);

            } else if (view.getId() == R.id.toggleButtonSatellite) {
                // Satellite uses the imagery basemap, the same one setupArcGISMap starts with.
                satelliteBtn.setBackgroundColor(getResources().getColor(R.color.colorGreen));
                satelliteBtn.setTextColor(Color.WHITE);
                map.setBasemap(Basemap.createImagery());
                hybridBtn.setBackgroundColor(getResources().getColor(R.color.color_white));
                hybridBtn.setTextColor(Color.BLACK);
                standardBtn.setBackgroundColor(getResources().getColor(R.color.color_white));
                standardBtn.setTextColor(Color.BLACK);
            }
        }
    };
    /**
     * Local broadcast receivers registered by setNotificationListeners; a thrown exception is only
     * printed so the broadcast does not fail.
     */
    private BroadcastReceiver receiverInspectionCancelled = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                if (AppData.getAppDataMethods().getCurrentSearchMode().equals("inspections")) {
                    displayData();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };
    /**
     * A reschedule notice redraws the list only while the screen shows inspections.
     */
    private BroadcastReceiver receiverInspectionRescheduled = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                if (AppData.getAppDataMethods().getCurrentSearchMode().equals("inspections")) {
                    displayData();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Address and result notices redraw the list in any search mode.
     */
    private BroadcastReceiver receiverAddressUpdated = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            displayData();
        }
    };
    private BroadcastReceiver receiverInspectionResulted = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            displayData();
        }
    };

    /**
     * Used by the blocking app-secret alert: its button closes the dialog and finishes the home
     * screen.
     */
    DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();
            finish();
        }
    };

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        // The layout, action bar and fonts are set before any view is looked up.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        setupActionBar();
        applyFontOnCompleteView(R.id.mainView);
        // The overlay must exist before initializeActivityReferences, because setupArcGISMap adds
        // it to the map view.
        graphicsOverlay = new GraphicsOverlay();
        activityReference = this;

        // The LiveData observers use this activity as lifecycle owner, so they receive updates
        // only while it is at least started and are removed when it is destroyed; each one redraws
        // the list like the matching broadcast receiver.
        AppNotifications.getInstance().getCancelInspectionLiveData().observe(this, new Observer<HashMap<String, String>>() {
            @Override
            public void onChanged(HashMap<String, String> map) {
                try {
                    if (AppData.getAppDataMethods().getCurrentSearchMode().equals("inspections")) {
                        displayData();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });


        AppNotifications.getInstance().getRescheduleInspectionLiveData().observe(this, new Observer<HashMap<String, String>>() {
            @Override
            public void onChanged(HashMap<String, String> map) {
                try {
                    if (AppData.getAppDataMethods().getCurrentSearchMode().equals("inspections")) {
                        displayData();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });


        // Address updates redraw in any mode, unlike the cancel and reschedule observers above.
        AppNotifications.getInstance().getAddressUpdateLiveData().observe(this, new Observer<HashMap<String, String>>() {
            @Override
            public void onChanged(HashMap<String, String> map) {
                displayData();
            }
        });


        AppNotifications.getInstance().getResultInspectionLiveData().observe(this, new Observer<String>() {
            @Override
            public void onChanged(String inspectionId) {
                displayData();

            }
        });
        // This activity is its own gesture listener, so the detector calls the onDown to onFling
        // methods below.
        mDetector = new GestureDetectorCompat(this, this);
        mainThreadHandler = new Handler(this.getMainLooper());
        api = new ApiController(this);
        appSecret = new AppSecret();
        // The secrets answer arrives in onTaskComplete under TASK_APP_SECRETS, which decides
        // whether appSecret's message is shown.
        api.getSecrets(appSecret, ConstantsWC.TASK_APP_SECRETS, this);
        // Staff of AccelaConstants.DEPARTMENT_ID are requested with this activity as the
        // AccelaTask callback.
        AccelaAPIs.getDepartmentStaff(AccelaConstants.DEPARTMENT_ID, this);
        // View references, listeners and the map must exist before initializeData, which writes to
        // several of these views.
        initializeActivityReferences();
        // Paging is set before initializeData, which can start the first search right away.
        searchOffset = 0;
        searchLimit = 25;
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        initializeData();
    }


    /**
     * Storage denial only shows a toast; when a request is cancelled the grant arrays are empty
     * and count as denied.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case AppConstants.MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE: {
                // If request is cancelled, the result arrays are empty.
                if (!(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                    Toast.makeText(this, "Need permission to download and store record documents", Toast.LENGTH_SHORT).show();
                }
                return;
            }
            // A granted location permission retries moveToCurrentLocation, which asked for it; a
            // denial only shows a toast.
            case AppConstants.MY_PERMISSIONS_REQUEST_LOCATION: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    moveToCurrentLocation();
                } else {
                    Toast.makeText(this, "Need permission to show current location on map", Toast.LENGTH_SHORT).show();
                }
                break;
            }
        }
    }

    /**
     * Runs for every child screen; the outbox count is refreshed first, whatever the request code.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        textViewInspectionsOutbox.setText(String.format("Outbox(%1$s)", AppData.getData().outboxResultedInspections.size()));
        if (AppData.getAppDataMethods().getCurrentSearchMode().equalsIgnoreCase("inspections")) {
            // After reordering only the list is redrawn; the return skips the result and search
            // handling below.
            if (requestCode == AppConstants.REQUESTCODE_REORDER_INSPECTIONS) {
                displayData();
                return;
            }
            // The loop runs backwards so removing an item does not move an index still to be
            // visited, and inspections with no inspector id are kept. For example, after a search
            // for inspector A, an inspection now assigned to B is dropped from the list.
            if ((requestCode == AppConstants.REQUESTCODE_INSPECTION_DETAIL || requestCode == AppConstants.REQUESTCODE_INSPECTION_DATES || requestCode == AppConstants.REQUESTCODE_RESCHEDULE_OR_REASSIGN_INSPECTION)
                    && AppData.getData().searchParametersHashMap.containsKey("inspectorID") && !AppData.getData().searchParametersHashMap.get("inspectorID").equals("")) {
                //If search was based on inspector; filter out inspections based on shown inspector id
                for (int a = AppData.getData().arrayListSearchedInspections.size() - 1; a >= 0; a--) {
                    Inspection inspection = AppData.getData().arrayListSearchedInspections.get(a);
                    if (inspection.getInspectorId() != null && !inspection.getInspectorId().equals(AppData.getData().searchParametersHashMap.get("inspectorID"))) {
                        AppData.getData().arrayListSearchedInspections.remove(inspection);
                    }
                }
            }

            // An emptied list hides the button that starts multi-select.
            if (AppData.getData().arrayListSearchedInspections == null || AppData.getData().arrayListSearchedInspections.size() == 0) {
                buttonClickToSelectMultipleInspections.setVisibility(View.GONE);
            }
        }
        // A submitted result reloads the first page from scratch, clearing markers and cached
        // results before searching again.
        if (requestCode == AppConstants.REQUESTCODE_RESULT_INSPECTION && resultCode == RESULT_OK) {
            isSearchScreenOpen = false;
            if (resultCode == RESULT_OK) {
                searchOffset = 0;
                searchLimit = 25;
                removeAllGraphics();
                AppData.getAppDataMethods().resetSearchStaticVariables();
                // The list view is detached from its adapter until the new results build a fresh
                // one.
                listView.setAdapter(null);
                searchFromBackEnd(AppData.getData().searchParametersHashMap);
            }
        } else if (requestCode == AppConstants.REQUESTCODE_SEARCH) {
            invalidateOptionsMenu();
            isSearchScreenOpen = false;
            if (resultCode == RESULT_OK) {
                searchOffset = 0;
                searchLimit = 25;
                removeAllGraphics();
                AppData.getAppDataMethods().resetSearchStaticVariables();
                buttonClickToSelectMultipleInspections.setVisibility(View.VISIBLE);
                searchFromBackEnd(AppData.getData().searchParametersHashMap);
            }
        } else if (requestCode == ConstantsWC.ACTIVITY_LAYERS && resultCode == RESULT_OK) {
            try {
                layerList = (ArrayList<Layer>) intent.getExtras().getSerializable("layers");
                mapSettings = (MapSettings) intent.getExtras().getSerializable("mapsettings");
                if (imageLayer != null) {
                    SublayerList sublayerList = imageLayer.getSublayers();
                    for (ArcGISSublayer sublayer : sublayerList) {
                        for (Layer layer : layerList) {
                            if (layer.getId() == sublayer.getId()) {
                                sublayer.setVisible(layer.isDefaultVisibility());
                                break;
                            }
                        }
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    @Override
    public void onBackPressed() {
        if (performLogout) {
            super.onBackPressed();
        } else {
            UsefulMethods.displayAlertWithListeners(getString(R.string.title_LogOut), getString(R.string.questionLogout), getString(R.string.title_buttonYES), getString(R.string.title_buttonNO), "", this, dialogLogOutClickListener);
        }
    }

    /**
     * menuActions is the menu's first item. In a records or tasks search the method returns before
     * touching it, so it keeps its visibility from the menu resource; for an inspections search,
     * or with no saved parameters, it shows only while the list is visible.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_activity_home, menu);
        menuActions = menu.getItem(0);

        if (AppData.getData().searchParametersHashMap != null && !AppData.getData().searchParametersHashMap.get("searchtype").equals("inspections")) {
            return true;
        }

        if (relativeLayoutListView != null && relativeLayoutListView.getVisibility() == View.VISIBLE) {
            menuActions.setVisible(true);
        } else {
            menuActions.setVisible(false);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            // Logout from the menu shows the same confirmation as the back button.
            case R.id.menu_logout:
                try {
                    // Code for LogOut
                    UsefulMethods.displayAlertWithListeners(getString(R.string.title_LogOut), getString(R.string.questionLogout), getString(R.string.title_buttonYES), getString(R.string.title_buttonNO), "", this, dialogLogOutClickListener);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            // The queue screen is started without a request code, so its return does not reach
            // onActivityResult.
            case R.id.submit_queue:
                startActivity(new Intent(ActivityHome.this, ActivityQueue.class));

                break;
            // Search and reorder answers are handled in onActivityResult under their request
            // codes.
            case R.id.menu_search:
                startActivityForResult(new Intent(ActivityHome.this, ActivitySearch.class), AppConstants.REQUESTCODE_SEARCH);
                break;
            case R.id.menu_reorder:
                startActivityForResult(new Intent(ActivityHome.this, ActivityReOrderInspections.class), AppConstants.REQUESTCODE_REORDER_INSPECTIONS);

                break;
            // The sort cases reorder the shared records list in place and refresh its adapter; in
            // another mode adapterRecords can be null, and the catch then only prints the
            // exception.
            case R.id.asc_record_id:
                // Code for Asc Record ID Sort
                try {
                    sortRecordsById("asc");
                    adapterRecords.notifyDataSetChanged();
                    invalidateOptionsMenu();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;

            case R.id.desc_record_id:
                // Code for Desc Record ID Sort
                try {
                    sortRecordsById("desc");
                    adapterRecords.notifyDataSetChanged();
                    invalidateOptionsMenu();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;

            case R.id.asc_record_name:
                // Code for Asc Record Name Sort
                try {
                    sortRecordsByName("asc");
                    adapterRecords.notifyDataSetChanged();
                    invalidateOptionsMenu();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;

            case R.id.desc_record_name:
                // Code for Desc Record Name Sort
                try {
                    sortRecordsByName("desc");
                    adapterRecords.notifyDataSetChanged();
                    invalidateOptionsMenu();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;


            // Up navigation is disabled in onCreate, so home has nothing to do.
            case android.R.id.home:

                break;
        }
        return true;
    }

    /**
     * Binds every view and listener in one pass and builds the map last; the satellite toggle
     * starts highlighted because setupArcGISMap begins with the imagery basemap.
     */
    @Override
    public void initializeActivityReferences() {
        tabLayout = findViewById(R.id.tabLayout);
        standardBtn = findViewById(R.id.toggleButtonStandard);
        standardBtn.setOnClickListener(clickListener);
        hybridBtn = findViewById(R.id.toggleButtonHybrid);
        hybridBtn.setOnClickListener(clickListener);
        satelliteBtn = findViewById(R.id.toggleButtonSatellite);
        satelliteBtn.setOnClickListener(clickListener);
        relativeLayoutTopBar = findViewById(R.id.relativeLayoutTopBar);
        findViewById(R.id.buttonRefresh).setOnClickListener(clickListener);
        findViewById(R.id.buttonToggleView).setOnClickListener(clickListener);
        textViewInspectionsOutbox = findViewById(R.id.textViewInspectionsOutbox);
        textViewMessage = findViewById(R.id.textViewMessage);
        // The message and title views get their custom typefaces once here.
        textViewMessage.setTypeface(CustomFonts.getCustomFonts(getApplicationContext()).avenirLight);
        relativeLayoutMap = findViewById(R.id.relativeLayoutMap);
        relativeLayoutListView = findViewById(R.id.relativeLayoutListView);
        listView = findViewById(R.id.listView);
        listView.setOnItemClickListener(itemClickListener);
        buttonLoadMore = findViewById(R.id.buttonLoadMore);
        buttonLoadMore.setOnClickListener(clickListener);
        textViewTitle = findViewById(R.id.textViewTitle);
        textViewTitle.setTypeface(CustomFonts.getCustomFonts(getApplicationContext()).avenirBook);
        appCompatImageButtonToggleView = findViewById(R.id.buttonToggleView);
        appCompatImageButtonToggleView.setOnClickListener(clickListener);
        buttonClickToSelectMultipleInspections = findViewById(R.id.buttonClickToSelectMultipleInspections);
        buttonClickToSelectMultipleInspections.setOnClickListener(clickListener);
        buttonSelectMultipleInspections = findViewById(R.id.buttonSelectMultipleSelect);
        buttonSelectMultipleInspections.setOnClickListener(clickListener);
        buttonSelectMultipleClose = findViewById(R.id.buttonSelectMultipleClose);
        buttonSelectMultipleClose.setOnClickListener(clickListener);
        linearLayoutSelectMultipleInspections = findViewById(R.id.linearLayoutSelectMultipleInspections);
        imageButtonMapLayers = findViewById(R.id.imageButtonMapLayers);
        imageButtonMapLayers.setOnClickListener(clickListener);
        imageButtonLocate = findViewById(R.id.imageButtonLocate);
        imageButtonLocate.setOnClickListener(clickListener);
        textViewInspectionsOutbox.setOnClickListener(clickListener);
        satelliteBtn.setBackgroundColor(getResources().getColor(R.color.colorGreen));
        satelliteBtn.setTextColor(Color.WHITE);
        setupArcGISMap();
    }

    /**
     * Callback from AsyncTaskGetLatLngFromAddress for one geocoded address. The id is a record id
     * in records mode but an inspection id in inspections mode, matching what
     * geoCodeFromGoogleMaps passed. The counter drops first, and the map spinner hides when it
     * reaches zero; for three addresses it goes 3, 2, 1, 0.
     */
    @Override
    public void OnLatLngFound(LatLng latLng, String recordID) {
        revereseGeoCodeCounter--;
        String longitude = String.valueOf(latLng.longitude);
        String latitude = String.valueOf(latLng.latitude);
        if (AppData.getAppDataMethods().getCurrentSearchMode().equals("records") && AppData.getData().arrayListSearchedRecords != null) {
            for (Record record : AppData.getData().arrayListSearchedRecords) {
                if (recordID.equals(record.getId())) {
                    if (record.getPrimaryAddress() != null) {
                        // x receives the longitude and y the latitude, both as strings.
                        record.getPrimaryAddress().setxCoordinate(longitude);
                        record.getPrimaryAddress().setyCoordinate(latitude);
                    }
                    break;
                }
            }
        } else if (AppData.getAppDataMethods().getCurrentSearchMode().equals("inspections") && AppData.getData().arrayListSearchedInspections != null) {
            for (Inspection inspection : AppData.getData().arrayListSearchedInspections) {
                if (recordID.equals(inspection.getId())) {
                    // An item without an address keeps no coordinates, and the search stops at the
                    // first matching id.
                    if (inspection.getAddress() != null) {
                        inspection.getAddress().setxCoordinate(longitude);
                        inspection.getAddress().setyCoordinate(latitude);
                    }
                    break;
                }
            }
        }
        if (revereseGeoCodeCounter == 0) {
            findViewById(R.id.progressBarMap).setVisibility(View.GONE);
        }
    }

    /**
     * Touches that reach the activity go to mDetector first and then to the default handling.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        this.mDetector.onTouchEvent(event);
        return super.onTouchEvent(event);
    }

    /**
     * Number of geocode lookups started by geoCodeFromGoogleMaps and not yet answered in
     * OnLatLngFound.
     */
    int revereseGeoCodeCounter;

    /**
     * This is a callback method, called when any web requests we make to the backend, receive results
     *
     * @param accelaApiResponse a wrapper for the JSONObject or JSONArray
     */
    @Override
    public void onTaskCompleted(AccelaApiResponse accelaApiResponse) {
        // Each block handles one task id. Most share a pattern: a null apiResponse is a failure
        // that shows errorMessage; Load more is hidden and shown again only when page.hasmore is
        // true; a status of 200 with a result list is parsed, appended to AppData, saved, and used
        // to request missing details in chunks of 25.
        if (accelaApiResponse.accelaTaskID == AccelaConstants.TASK_ID_GET_WORK_FLOW_TASKS) {
            if (accelaApiResponse.apiResponse == null) {
                runOnUiThread(() -> {
                    Snackbar.make(findViewById(android.R.id.content), accelaApiResponse.errorMessage, Snackbar.LENGTH_LONG)
                            .setAction("Action", null).show();
                    if (Common.IS_DEBUGMODE_ON) {
                        Log.d("GetWFTasks", accelaApiResponse.errorMessage);
                    }
                    textViewMessage.setText(accelaApiResponse.errorMessage);
                    progressDialog.dismiss();
                });
            } else {
                // worker turns true once a follow-up request is sent; the progress dialog is then
                // left open at the end of this block for the later answers.
                boolean worker = false;
                try {
                    // Load more is hidden first and shown again below only if the page object
                    // reports more results.
                    runOnUiThread(() -> {
                        buttonLoadMore.setVisibility(View.GONE);
                    });

                    if (accelaApiResponse.apiResponse.has("page")) {
                        if (accelaApiResponse.apiResponse.getJSONObject("page").has("hasmore")) {
                            if (accelaApiResponse.apiResponse.getJSONObject("page").getBoolean("hasmore")) {
                                runOnUiThread(() -> {
                                    buttonLoadMore.setVisibility(View.VISIBLE);
                                });
                            }
                        }
                    }


                    if (accelaApiResponse.apiResponse.getInt("status") == 200) {
                        if (accelaApiResponse.apiResponse.has("result") == false) {
                            runOnUiThread(() -> {
                                Snackbar.make(findViewById(android.R.id.content), getString(R.string.messageNoWorkFlowTasks), Snackbar.LENGTH_LONG)
                                        .setAction("Action", null).show();
                                textViewMessage.setText(getString(R.string.messageNoWorkFlowTasks));
                                progressDialog.dismiss();
                            });
                            return;
                        } else {
                            // Parsed tasks are appended, so pages fetched with Load more build up
                            // in the same list.
                            if (AppData.getData().arrayListSearchedWorkFlowTasks == null) {
                                AppData.getData().arrayListSearchedWorkFlowTasks = new ArrayList<>();
                            }
                            ArrayList<String> recordIdsMissingInUiList = new ArrayList<>();
                            JSONArray jsonArrayResult = accelaApiResponse.apiResponse.getJSONArray("result");
                            for (int position = 0; position < jsonArrayResult.length(); position++) {
                                JSONObject jsonObject = jsonArrayResult.getJSONObject(position);
                                WorkFlowTask workFlowTask = new WorkFlowTask(jsonObject);
                                AppData.getData().arrayListSearchedWorkFlowTasks.add(workFlowTask);
                                // A task whose record is not yet known to AppData queues that
                                // record id once; contains skips duplicates.
                                if (AppData.getAppDataMethods().getRecordByID(workFlowTask.getRecordId().getId()) == null) {
                                    if (!recordIdsMissingInUiList.contains(workFlowTask.getRecordId().getId())) {
                                        recordIdsMissingInUiList.add(workFlowTask.getRecordId().getId());
                                    }
                                }
                            }

                            // AppData is saved before the follow-up requests go out.
                            AppData.getAppDataMethods().saveAppData();

                            //Get Records details in batches of 25
                            int importantInspectorProcessCount = 25;
                            // Chunking example: 60 missing ids give chunks of 25, 25 and 10,
                            // because the count shrinks only when fewer ids remain. The subList
                            // view is read into the JSON batch before the same number of ids is
                            // removed from the front.
                            while (recordIdsMissingInUiList.size() > 0) {
                                worker = true;
                                if (recordIdsMissingInUiList.size() < importantInspectorProcessCount) {
                                    importantInspectorProcessCount = recordIdsMissingInUiList.size();
                                }
                                List<String> inspectionIdsProcess = recordIdsMissingInUiList.subList(0, importantInspectorProcessCount);
                                JSONArray batch = new JSONArray();
                                for (int i = 0; i < inspectionIdsProcess.size(); i++) {
                                    // Each chunk goes out as one batch of GET record-detail calls,
                                    // with RECORDID in the URL template replaced by each id.
                                    String recordUrl = AccelaConstants.URL_RECORD_DETAIL.replace("RECORDID", inspectionIdsProcess.get(i));
                                    JSONObject reqObj = new JSONObject();
                                    reqObj.put("method", "GET");
                                    reqObj.put("relativeUrl", recordUrl);
                                    batch.put(reqObj);
                                }
                                AccelaAPIs.getRecordsByRecordIDs(batch, this);
                                for (int a = 0; a < importantInspectorProcessCount; a++) {
                                    recordIdsMissingInUiList.remove(0);
                                }
                            }
                        }
                    } else {
                        runOnUiThread(() -> {
                            textViewMessage.setText(getString(R.string.messageNoWorkFlowTasks));
                            progressDialog.dismiss();
                        });
                        return;
                    }

                } catch (Exception e) {
                    runOnUiThread(() -> {
                        Snackbar.make(findViewById(android.R.id.content), e.toString(), Snackbar.LENGTH_LONG)
                                .setAction("Action", null).show();
                        textViewMessage.setText(getString(R.string.messageNoWorkFlowTasks));
                        e.printStackTrace();
                    });
                }
                // The list is redrawn even after an exception, showing whatever was appended
                // before it.
                displayData();
                if (!worker) {
                    runOnUiThread(() -> {
                        progressDialog.dismiss();
                    });
                }
            }
        }

        if (accelaApiResponse.accelaTaskID == AccelaConstants.TASK_ID_SEARCHINSPECTIONS) {
            if (accelaApiResponse.apiResponse == null) {
                runOnUiThread(() -> {
                    Snackbar.make(findViewById(android.R.id.content), accelaApiResponse.errorMessage, Snackbar.LENGTH_LONG)
                            .setAction("Action", null).show();
                    textViewMessage.setVisibility(View.VISIBLE);
                    textViewMessage.setText(accelaApiResponse.errorMessage);
                    // AppData is saved even when the search failed.
                    AppData.getAppDataMethods().saveAppData();
                    progressDialog.dismiss();
                    if (Common.IS_DEBUGMODE_ON) {
                        Log.d("SearchInspections", accelaApiResponse.errorMessage);
                    }
                });
            } else {
                boolean worker = false;
                try {
                    runOnUiThread(() -> {
                        buttonLoadMore.setVisibility(View.GONE);
                    });
                    if (accelaApiResponse.apiResponse.has("page")) {
                        if (accelaApiResponse.apiResponse.getJSONObject("page").has("hasmore")) {
                            if (accelaApiResponse.apiResponse.getJSONObject("page").getBoolean("hasmore")) {
                                runOnUiThread(() -> {
                                    buttonLoadMore.setVisibility(View.VISIBLE);
                                });
                            }
                        }
                    }
                    if (accelaApiResponse.apiResponse.getInt("status") == 200) {
                        // An empty result also hides the multi-select entry button, as there is
                        // nothing to select.
                        if (accelaApiResponse.apiResponse.has("result") == false) {
                            runOnUiThread(() -> {
                                textViewMessage.setVisibility(View.VISIBLE);
                                textViewMessage.setText(getString(R.string.messageChangeInspectionSearch));
                                Snackbar.make(findViewById(android.R.id.content), getString(R.string.messageChangeInspectionSearch), Snackbar.LENGTH_LONG)
                                        .setAction("Action", null).show();
                                buttonClickToSelectMultipleInspections.setVisibility(View.GONE);
                                progressDialog.dismiss();
                                AppData.getAppDataMethods().saveAppData();
                            });
                            return;
                        } else {
                            // Inspections are appended across pages; this block never clears the
                            // list.
                            if (AppData.getData().arrayListSearchedInspections == null) {
                                AppData.getData().arrayListSearchedInspections = new ArrayList<>();
                            }
                            ArrayList<String> recordIdsMissingInUiList = new ArrayList<>();
                            JSONArray jsonArrayResult = accelaApiResponse.apiResponse.getJSONArray("result");
                            for (int position = 0; position < jsonArrayResult.length(); position++) {
                                JSONObject jsonObject = jsonArrayResult.getJSONObject(position);
                                Inspection inspection = new Inspection(jsonObject);
                                // Each inspection gets its own external documents directory, named
                                // from its id.
                                inspection.setDocumentsDirectory(AppFilePaths.getAppFilePath().getExternalAppDirectoryForDocumentsOfRecord(inspection.getId()));

                                // An inspection already waiting in the outbox is not added to the
                                // search list, though its record may still be fetched below.
                                if (AppData.getAppDataMethods().getInspectionByIDFromOutBox(inspection.getId()) == null) {
                                    AppData.getData().arrayListSearchedInspections.add(inspection);
                                }
                                // A record not yet known to AppData is queued once for a detail
                                // fetch.
                                if (AppData.getAppDataMethods().getRecordByID(inspection.getRecordId().getId()) == null) {
                                    if (!recordIdsMissingInUiList.contains(inspection.getRecordId().getId())) {
                                        recordIdsMissingInUiList.add(inspection.getRecordId().getId());
                                    }
                                }

                            }


                            AppData.getAppDataMethods().saveAppData();

                            //Get Records details in batches of 25
                            int importantInspectorProcessCount = 25;
                            // Same chunking of missing record ids into batches of at most 25 as in
                            // the tasks block.
                            while (recordIdsMissingInUiList.size() > 0) {
                                worker = true;
                                if (recordIdsMissingInUiList.size() < importantInspectorProcessCount) {
                                    importantInspectorProcessCount = recordIdsMissingInUiList.size();
                                }
                                List<String> inspectionIdsProcess = recordIdsMissingInUiList.subList(0, importantInspectorProcessCount);
                                JSONArray batch = new JSONArray();
                                for (int i = 0; i < inspectionIdsProcess.size(); i++) {
                                    String recordUrl = AccelaConstants.URL_RECORD_DETAIL.replace("RECORDID", inspectionIdsProcess.get(i));
                                    JSONObject reqObj = new JSONObject();
                                    reqObj.put("method", "GET");
                                    reqObj.put("relativeUrl", recordUrl);
                                    batch.put(reqObj);
                                }
                                AccelaAPIs.getRecordsByRecordIDs(batch, this);
                                for (int a = 0; a < importantInspectorProcessCount; a++) {
                                    recordIdsMissingInUiList.remove(0);
                                }
                            }
                        }
                    } else {
                        runOnUiThread(() -> {
                            textViewMessage.setText(getString(R.string.messageChangeInspectionSearch));
                            buttonClickToSelectMultipleInspections.setVisibility(View.GONE);
                            progressDialog.dismiss();
                        });
                        return;
                    }
                } catch (Exception e) {
                    // The snackbar and message run on the UI thread; the stack trace prints from
                    // the calling thread.
                    runOnUiThread(() -> {
                        Snackbar.make(findViewById(android.R.id.content), e.toString(), Snackbar.LENGTH_LONG)
                                .setAction("Action", null).show();
                        textViewMessage.setText(getString(R.string.messageChangeInspectionSearch));
                        buttonClickToSelectMultipleInspections.setVisibility(View.GONE);
                    });
                    e.printStackTrace();
                }
                // The list is redrawn even after an exception; the dialog is dismissed here only
                // when no follow-up request was sent.
                displayData();
                if (!worker) {
                    runOnUiThread(() -> {
                        progressDialog.dismiss();
                    });
                }
            }
        } else if (accelaApiResponse.accelaTaskID == AccelaConstants.TASK_ID_SEARCHRECORDS) {
            // Records search: errors are reported like the other searches, without saving AppData.
            if (accelaApiResponse.apiResponse == null) {
                runOnUiThread(() -> {
                    Snackbar.make(findViewById(android.R.id.content), accelaApiResponse.errorMessage, Snackbar.LENGTH_LONG)
                            .setAction("Action", null).show();
                    if (Common.IS_DEBUGMODE_ON) {
                        Log.d("SearchRecords", accelaApiResponse.errorMessage);
                    }
                    textViewMessage.setText(accelaApiResponse.errorMessage);
                    progressDialog.dismiss();
                });
            } else {
                boolean worker = false;

                try {

                    runOnUiThread(() -> {
                        buttonLoadMore.setVisibility(View.GONE);
                    });
                    if (accelaApiResponse.apiResponse.has("page")) {
                        if (accelaApiResponse.apiResponse.getJSONObject("page").has("hasmore")) {
                            if (accelaApiResponse.apiResponse.getJSONObject("page").getBoolean("hasmore")) {
                                runOnUiThread(() -> {
                                    buttonLoadMore.setVisibility(View.VISIBLE);
                                });
                            }
                        }
                    }
                    if (accelaApiResponse.apiResponse.getInt("status") == 200) {
                        if (accelaApiResponse.apiResponse.has("result") == false) {
                            runOnUiThread(() -> {
                                AppData.getAppDataMethods().saveAppData();
                                Snackbar.make(findViewById(android.R.id.content), getString(R.string.messageChangeRecordsSearch), Snackbar.LENGTH_LONG)
                                        .setAction("Action", null).show();
                                textViewMessage.setVisibility(View.VISIBLE);
                                textViewMessage.setText(getString(R.string.messageChangeRecordsSearch));
                                progressDialog.dismiss();
                            });
                            return;
                        } else {
                            if (AppData.getData().arrayListSearchedRecords == null) {
                                AppData.getData().arrayListSearchedRecords = new ArrayList<>();
                            }

                            // The page check runs again here, this time also hiding Load more when
                            // hasmore is false.
                            if (accelaApiResponse.apiResponse.has("page")) {
                                if (accelaApiResponse.apiResponse.getJSONObject("page").has("hasmore")) {
                                    if (accelaApiResponse.apiResponse.getJSONObject("page").getBoolean("hasmore")) {
                                        runOnUiThread(() -> {
                                            buttonLoadMore.setVisibility(View.VISIBLE);
                                        });
                                    } else {
                                        runOnUiThread(() -> {
                                            buttonLoadMore.setVisibility(View.GONE);
                                        });
                                    }
                                }
                            }

                            // recordCustomIdsList drives the chunked follow-up requests, and
                            // recordIdsList, filled in the same order, supplies the ids for the
                            // fee calls, read by the chunk's loop index i.
                            ArrayList<String> recordIdsList = new ArrayList<>();
                            ArrayList<String> recordCustomIdsList = new ArrayList<>();
                            JSONArray jsonArrayResult = accelaApiResponse.apiResponse.getJSONArray("result");
                            for (int position = 0; position < jsonArrayResult.length(); position++) {
                                JSONObject jsonObject = jsonArrayResult.getJSONObject(position);
                                // Each entry of the outer result wraps its own result array; only
                                // its first object is read as the record. A record that does not
                                // meet the search criteria comes back with none.
                                if (jsonObject.getJSONArray("result").length() == 0) continue;
                                jsonObject = jsonObject.getJSONArray("result").getJSONObject(0);
                                // A record already known by this custom id is only logged; a new
                                // Record is built from the JSON either way.
                                String customId = jsonObject.getString("customId");
                                Record record = AppData.getAppDataMethods().getRecordByID(customId);
                                if (record != null) {
                                    Log.d("exists", "already exists");
                                }
                                record = new Record(jsonObject);
                                record.setDocumentsDirectory(AppFilePaths.getAppFilePath().getExternalAppDirectoryForDocumentsOfRecord(record.getId()));
                                // The list is the shown adapter's, so it grows on the UI thread.
                                Record shown = record;
                                FutureTask<Void> adding = new FutureTask<>(() -> {
                                    AppData.getData().arrayListSearchedRecords.add(shown);
                                    if (adapterRecords != null) adapterRecords.notifyDataSetChanged();
                                }, null);
                                runOnUiThread(adding);
                                // get blocks this thread until the UI thread has run the add, so
                                // records enter the list in response order; an exception thrown by
                                // the add returns as ExecutionException and ends in the outer
                                // catch.
                                adding.get();

                                // A record that arrived without scheduled inspections fetches
                                // them, and the callback redraws every marker.
                                if (record.getScheduledInspections() != null && record.getScheduledInspections().size() > 0) {

                                } else {
                                    record.fetchScheduledInspectionsFromBackEnd(response -> displayGraphics());
                                }
                                recordCustomIdsList.add(record.getCustomId());
                                recordIdsList.add(record.getId());
                            }
                            // The descending comparator returns 0 for pairs it cannot convert;
                            // Collections.sort is stable, so such pairs keep their relative order.
                            sortRecordsByOpendate("desc");
                            AppData.getAppDataMethods().saveAppData();
                            int importantInspectorProcessCount = 25;
                            // Records are processed 25 at a time in the order left by
                            // sortRecordsByOpendate. For each record an inspection search, a
                            // conditions request and a trust-accounts request are built and a fee
                            // request is sent. The batch is read through the subList view before
                            // that many ids are removed from the front.
                            while (recordCustomIdsList.size() > 0) {
                                worker = true;
                                if (recordCustomIdsList.size() < importantInspectorProcessCount) {
                                    importantInspectorProcessCount = recordCustomIdsList.size();
                                }
                                List<String> inspectionIdsProcess = recordCustomIdsList.subList(0, importantInspectorProcessCount);
                                ArrayList<String> recordIdsProcess = new ArrayList<>();
                                JSONArray batch = new JSONArray();
                                JSONArray recordFeesRequests = new JSONArray();
                                JSONArray recordConditionRequests = new JSONArray();
                                JSONArray recordTrustAccountRequests = new JSONArray();
                                for (int i = 0; i < inspectionIdsProcess.size(); i++) {
                                    JSONObject reqObj = new JSONObject();
                                    JSONObject recordPayload = new JSONObject();
                                    recordPayload.put("id", inspectionIdsProcess.get(i));
                                    JSONObject wrap = new JSONObject();
                                    JSONObject filter = new JSONObject();
                                    // The inspection filter is keyed by the record's custom id
                                    // taken from the chunk.
                                    filter.put("recordId", inspectionIdsProcess.get(i));
                                    recordIdsProcess.add(inspectionIdsProcess.get(i));

                                    // inspections from six months back up to tomorrow
                                    Calendar cal = Calendar.getInstance();
                                    cal.add(Calendar.MONTH, -6);
                                    Calendar calEnd = Calendar.getInstance();
                                    calEnd.add(Calendar.DATE, 1);
                                    filter.put("startDate", AppDateFormatMethods.getDisplayDateyyyyMMdd(cal.getTime()));
                                    filter.put("endDate", AppDateFormatMethods.getDisplayDateyyyyMMdd(calEnd.getTime()));
                                    filter.put("status", " ");
                                    wrap.put("filter", filter);

                                    reqObj.put("body", wrap);
                                    reqObj.put("method", "POST");
                                    // Each record's inspection search asks for offset 0 and at
                                    // most 100 inspections.
                                    reqObj.put("relativeUrl", AccelaConstants.URL_SEARCH_INSPECTIONS.replace("OFFSET", "0").replace("LIMIT", "100"));
                                    batch.put(reqObj);

                                    //conditions
                                    JSONObject conditionObj = new JSONObject();
                                    String recordUrl = AccelaConstants.URL_RECORD_CONDITIONS.replace("RECORDID", inspectionIdsProcess.get(i));
                                    conditionObj.put("method", "GET");
                                    conditionObj.put("relativeUrl", recordUrl);
                                    recordConditionRequests.put(conditionObj);
                                    // Trust accounts use the same RECORDID substitution as the
                                    // conditions URL, one GET per record.
                                    recordTrustAccountRequests.put(new JSONObject().put("method", "GET").put("relativeUrl", AccelaConstants.URL_TRUST_ACCOUNTS.replace("RECORDID", inspectionIdsProcess.get(i))));

                                    // counter is raised before the fee call and lowered in
                                    // onFinish; the success and failure handlers do nothing here.
                                    counter++;
                                    int finalI = i;
                                    AccelaAPIs.getRecordFees(recordIdsList.get(finalI), new AccelaTaskNew() {
                                        @Override
                                        public void onFailure(String m, int code) {
                                        }

                                        @Override
                                        public void onFinish() {
                                            counter--;
                                        }

                                        @Override
                                        public void onSuccess(JSONObject res) {

                                        }
                                    });

                                }


                                // The three batches of the chunk are sent together, and their
                                // answers come back through onTaskCompleted under their own task
                                // ids.
                                AccelaAPIs.getInspectionsOfRecordsByRecordsIDs(recordIdsProcess, batch, this);
                                AccelaAPIs.getRecordConditionsByRecordIds(recordConditionRequests, this);
                                AccelaAPIs.getTrustAccountsByRecordIds(recordTrustAccountRequests, this);
                                for (int a = 0; a < importantInspectorProcessCount; a++) {
                                    recordCustomIdsList.remove(0);
                                }
                            }
                        }
                    } else {
                        runOnUiThread(() -> {
                            textViewMessage.setText(getString(R.string.messageChangeRecordsSearch));
                            progressDialog.dismiss();
                        });
                        return;
                    }


                } catch (Exception e) {
                    runOnUiThread(() -> {
                        Snackbar.make(findViewById(android.R.id.content), e.toString(), Snackbar.LENGTH_LONG)
                                .setAction("Action", null).show();
                        textViewMessage.setText(getString(R.string.messageChangeRecordsSearch));
                    });
                    e.printStackTrace();
                }
                displayData();
                if (!worker) {
                    runOnUiThread(() -> {
                        progressDialog.dismiss();
                    });
                }
            }

        } else if (accelaApiResponse.accelaTaskID == AccelaConstants.TASK_ID_GET_RECORDS) {
            // Details of records referenced by searched inspections or tasks are stored in
            // hashTableRecords, keyed by record id, not in the records search list.
            boolean worker = false;
            if (accelaApiResponse.apiResponse == null) {
                runOnUiThread(() -> {
                    Snackbar.make(findViewById(android.R.id.content), accelaApiResponse.errorMessage, Snackbar.LENGTH_LONG)
                            .setAction("Action", null).show();
                    if (Common.IS_DEBUGMODE_ON) {
                        Log.d("Get records", accelaApiResponse.errorMessage);
                    }
                    textViewMessage.setText(accelaApiResponse.errorMessage);
                    progressDialog.dismiss();
                });

            } else {
                try {
                    if (accelaApiResponse.apiResponse.getInt("status") == 200) {
                        if (accelaApiResponse.apiResponse.has("result") == false) {
                            runOnUiThread(() -> {
                                textViewMessage.setText(getString(R.string.messageNoRecordsForInspectionFound));
                                Snackbar.make(findViewById(android.R.id.content), getString(R.string.messageNoRecordsForInspectionFound), Snackbar.LENGTH_LONG)
                                        .setAction("Action", null).show();
                                progressDialog.dismiss();
                            });
                            return;

                        } else {
                            // The map is created on first use and keeps records across pages.
                            if (AppData.getData().hashTableRecords == null) {
                                AppData.getData().hashTableRecords = new HashMap<>();
                            }
                            JSONArray jsonArrayResult = accelaApiResponse.apiResponse.getJSONArray("result");
                            ArrayList<String> recordIdsProcess = new ArrayList<>();

                            for (int position = 0; position < jsonArrayResult.length(); position++) {
                                JSONObject jsonObject = jsonArrayResult.getJSONObject(position);
                                if (jsonObject.getJSONArray("result").length() == 0) continue;
                                jsonObject = jsonObject.getJSONArray("result").getJSONObject(0);
                                String customId = jsonObject.getString("customId");
                                // A record already known by custom id is replaced under its id by
                                // the freshly parsed one; only new records are queued below for an
                                // inspection search.
                                Record record = AppData.getAppDataMethods().getRecordByID(customId);
                                if (record == null) {
                                    Record recordDetail = new Record(jsonObject);
                                    recordDetail.setDocumentsDirectory(AppFilePaths.getAppFilePath().getExternalAppDirectoryForDocumentsOfRecord(recordDetail.getId()));
                                    AppData.getData().hashTableRecords.put(recordDetail.getId(), recordDetail);
                                    // The record is read back from the map after put, so the
                                    // object handled below is the one stored.
                                    recordDetail = AppData.getData().hashTableRecords.get(recordDetail.getId());
                                    if (recordDetail.getScheduledInspections() != null && recordDetail.getScheduledInspections().size() > 0) {

                                    } else {
                                        recordDetail.fetchScheduledInspectionsFromBackEnd(response -> displayGraphics());
                                    }
                                    recordIdsProcess.add(recordDetail.getId());
                                } else {
                                    AppData.getData().hashTableRecords.remove(record.getId());
                                    Record recordDetail = new Record(jsonObject);
                                    recordDetail.setDocumentsDirectory(AppFilePaths.getAppFilePath().getExternalAppDirectoryForDocumentsOfRecord(recordDetail.getId()));
                                    AppData.getData().hashTableRecords.put(recordDetail.getId(), recordDetail);
                                    recordDetail = AppData.getData().hashTableRecords.get(recordDetail.getId());
                                    if (recordDetail.getScheduledInspections() != null && recordDetail.getScheduledInspections().size() > 0) {

                                    } else {
                                        recordDetail.fetchScheduledInspectionsFromBackEnd(response -> displayGraphics());
                                    }
                                }
                            }
                            // Priorities are set before sorting, because sortInspectionsByDate
                            // orders each record's inspections by priority. Tasks mode has no
                            // inspection list.
                            if (AppData.getData().arrayListSearchedInspections != null) {
                                AppData.getAppDataMethods().setPriorities();
                                sortInspectionsByDate();
                            }
                            AppData.getAppDataMethods().saveAppData();
                            int importantInspectorProcessCount = 25;
                            // Chunks of 25 as in the other blocks; each request filters
                            // inspections by a recordId object holding the record id and a
                            // completion date up to tomorrow.
                            while (recordIdsProcess.size() > 0) {
                                worker = true;
                                if (recordIdsProcess.size() < importantInspectorProcessCount) {
                                    importantInspectorProcessCount = recordIdsProcess.size();
                                }
                                List<String> inspectionIdsProcess = recordIdsProcess.subList(0, importantInspectorProcessCount);
                                JSONArray batch = new JSONArray();
                                JSONArray recordFeesRequests = new JSONArray();
                                JSONArray recordConditionRequests = new JSONArray();
                                for (int i = 0; i < inspectionIdsProcess.size(); i++) {
                                    JSONObject reqObj = new JSONObject();

                                    JSONObject recordPayload = new JSONObject();
                                    recordPayload.put("id", inspectionIdsProcess.get(i));

                                    JSONObject filter = new JSONObject();
                                    filter.put("recordId", recordPayload);
                                    Calendar calEnd = Calendar.getInstance();
                                    calEnd.add(Calendar.DATE, 1);
                                    filter.put("completedDateTo", AppDateFormatMethods.getDisplayDateyyyyMMdd(calEnd.getTime()));

                                    reqObj.put("body", filter);
                                    reqObj.put("method", "POST");
                                    reqObj.put("relativeUrl", AccelaConstants.URL_SEARCH_INSPECTIONS.replace("OFFSET", "0").replace("LIMIT", "100"));
                                    batch.put(reqObj);

                                    //conditions
                                    JSONObject conditionObj = new JSONObject();
                                    String recordUrl = AccelaConstants.URL_RECORD_CONDITIONS.replace("RECORDID", inspectionIdsProcess.get(i));
                                    conditionObj.put("method", "GET");
                                    conditionObj.put("relativeUrl", recordUrl);
                                    recordConditionRequests.put(conditionObj);
                                }
                                // A copy of the subList is passed because the same ids are removed
                                // from recordIdsProcess right after; the copy stays intact for the
                                // callee.
                                AccelaAPIs.getInspectionsOfRecordsByRecordsIDs(new ArrayList<>(inspectionIdsProcess), batch, this);

                                for (int a = 0; a < importantInspectorProcessCount; a++) {
                                    recordIdsProcess.remove(0);
                                }
                            }
                        }
                    } else {
                        runOnUiThread(() -> {
                            textViewMessage.setText(getString(R.string.messageNoRecordsForInspectionFound));
                            progressDialog.dismiss();
                        });
                        return;

                    }
                } catch (Exception e) {
                    // This recovery runs on the UI thread because searchFromBackEnd shows a
                    // ProgressDialog and writes to views.
                    runOnUiThread(() -> {
                        Snackbar.make(findViewById(android.R.id.content), e.toString(), Snackbar.LENGTH_LONG)
                                .setAction("Action", null).show();
                        textViewMessage.setText(getString(R.string.messageNoRecordsForInspectionFound));
                        textViewMessage.setText(accelaApiResponse.apiResponse.toString());
                        progressDialog.dismiss();
                        // reset and search again
                        textViewMessage.setText("");
                        searchOffset = 0;
                        searchLimit = 25;
                        AppData.getAppDataMethods().resetSearchStaticVariables();
                        displayData();
                        buttonLoadMore.setVisibility(View.GONE);
                        searchFromBackEnd(AppData.getData().searchParametersHashMap);
                    });
                }
                displayData();
                if (!worker) {
                    runOnUiThread(() -> {
                        progressDialog.dismiss();
                    });
                }
            }
        } else if (accelaApiResponse.accelaTaskID == AccelaConstants.TASK_ID_GET_INSPECTIONS_OF_RECORDS) {
            // Inspections of records: a failure shows the error and returns without saving.
            if (accelaApiResponse.apiResponse == null) {
                runOnUiThread(() -> {
                    Snackbar.make(findViewById(android.R.id.content), accelaApiResponse.errorMessage, Snackbar.LENGTH_LONG)
                            .setAction("Action", null).show();
                    if (Common.IS_DEBUGMODE_ON) {
                        Log.d("InspectionofRecords", accelaApiResponse.errorMessage);
                    }
                    textViewMessage.setText(accelaApiResponse.errorMessage);
                    progressDialog.dismiss();
                });
                return;
            } else {
                try {
                    // Only the status and the presence of result are checked here; on success the
                    // data is saved, the list redrawn and the progress dialog dismissed, which the
                    // search blocks with worker set leave open.
                    if (accelaApiResponse.apiResponse.getInt("status") == 200) {
                        if (accelaApiResponse.apiResponse.has("result") == false) {
                            runOnUiThread(() -> {
                                Snackbar.make(findViewById(android.R.id.content), getString(R.string.messageNoRecordsForInspectionFound), Snackbar.LENGTH_LONG)
                                        .setAction("Action", null).show();
                                textViewMessage.setText(getString(R.string.messageNoRecordsForInspectionFound));
                                progressDialog.dismiss();
                            });
                            return;

                        } else {

                        }
                    } else {
                        runOnUiThread(() -> {
                            textViewMessage.setText(getString(R.string.messageNoRecordsForInspectionFound));
                            progressDialog.dismiss();
                        });
                        return;

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            AppData.getAppDataMethods().saveAppData();
            displayData();
            runOnUiThread(() -> {
                progressDialog.dismiss();
            });
        } else if (accelaApiResponse.accelaTaskID == AccelaConstants.TASK_ID_GET_TRUST_ACCOUNTS) {
            // Trust accounts: failures only show a snackbar, a non-200 status returns quietly, and
            // a parse exception is ignored so the block still saves and redraws.
            if (accelaApiResponse.apiResponse == null) {
                runOnUiThread(() -> {
                    Snackbar.make(findViewById(android.R.id.content), accelaApiResponse.errorMessage, Snackbar.LENGTH_LONG)
                            .setAction("Action", null).show();
                });
                return;
            } else {
                try {
                    if (accelaApiResponse.apiResponse.getInt("status") == 200) {
                        if (accelaApiResponse.apiResponse.has("result") == false) {
                            runOnUiThread(() -> {
                                Snackbar.make(findViewById(android.R.id.content), getString(R.string.messageNoTrustAccountsFound), Snackbar.LENGTH_LONG)
                                        .setAction("Action", null).show();
                            });
                            return;
                        } else {

                        }
                    } else {
                        runOnUiThread(() -> {
                        });
                        return;
                    }
                } catch (Exception e) {
                }
            }
            AppData.getAppDataMethods().saveAppData();
            displayData();
        } else if (accelaApiResponse.accelaTaskID == AccelaConstants.TASK_ID_GET_RECORD_CONDITIONS) {
            // Record conditions: a failure shows the error, dismisses the dialog and saves; a 200
            // without result only dismisses the dialog, while a result saves and redraws without
            // dismissing it.
            if (accelaApiResponse.apiResponse == null) {
                runOnUiThread(() -> {
                    Snackbar.make(findViewById(android.R.id.content), accelaApiResponse.errorMessage, Snackbar.LENGTH_LONG)
                            .setAction("Action", null).show();
                    if (Common.IS_DEBUGMODE_ON) {
                        Log.d("Get record conditions", accelaApiResponse.errorMessage);
                    }
                    textViewMessage.setText(accelaApiResponse.errorMessage);
                    progressDialog.dismiss();
                });
                AppData.getAppDataMethods().saveAppData();

            } else {
                try {
                    if (accelaApiResponse.apiResponse.getInt("status") == 200) {
                        if (accelaApiResponse.apiResponse.has("result") == false) {
                            runOnUiThread(() -> {
                                progressDialog.dismiss();
                            });
                        } else {
                            AppData.getAppDataMethods().saveAppData();
                            displayData();
                        }
                    } else {
                        runOnUiThread(() -> {
                            progressDialog.dismiss();
                        });

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * The gesture callbacks receive what onTouchEvent feeds to mDetector; none of them changes the
     * screen, and only onFling reports its gesture as handled.
     */
    @Override
    public boolean onDown(MotionEvent motionEvent) {
        return false;
    }

    @Override
    public void onShowPress(MotionEvent motionEvent) {

    }

    @Override
    public boolean onSingleTapUp(MotionEvent motionEvent) {
        return false;
    }

    @Override
    public boolean onScroll(MotionEvent motionEvent, MotionEvent motionEvent1, float v, float v1) {
        return false;
    }

    @Override
    public void onLongPress(MotionEvent motionEvent) {

    }

    @Override
    public boolean onFling(MotionEvent motionEvent, MotionEvent motionEvent1, float v, float v1) {
        try {
            float diffY = motionEvent.getX() - motionEvent1.getX();
            float diffX = motionEvent1.getX() - motionEvent.getX();
        } catch (Exception e) {
            Log.d("MotionError", e.toString());
        }
        return true;
    }

    /**
     * Loads arc gis layers
     */
    private void setupArcGISMap() {

        // Retrieve the map view from XML layout
        mMapView = findViewById(R.id.map);

        // Create a map with the imagery basemap
        map = new ArcGISMap(Basemap.createImagery());
        // The runtime license is set before the map view receives the map.
        ArcGISRuntimeEnvironment.setLicense("YOUR_ARCGIS_RUNTIME_LICENSE_KEY");

        // The initial view is the envelope given by AccelaConstants' x and y bounds in the spatial
        // reference with id spatialRef.
        Envelope envelope = new Envelope(AccelaConstants.xMin, AccelaConstants.yMin, AccelaConstants.xMax, AccelaConstants.yMax, SpatialReference.create(AccelaConstants.spatialRef));
        Viewpoint viewpoint = new Viewpoint(envelope);
        map.setInitialViewpoint(viewpoint);

        // Map image layer loaded from the network
        String url = AccelaConstants.URL_LAYERS;
        // The image layer loads from AccelaConstants.URL_LAYERS once the map view has the map.
        imageLayer = new ArcGISMapImageLayer(url);
        //add a listener to see when the layer is loaded
        imageLayer.addLoadStatusChangedListener(loadStatusChangedEvent -> {
            // The status is compared by its string name. On LOADED, layerList is rebuilt with each
            // sublayer's id, name and current visibility, which openMapLayers later hands to the
            // layer screen.
            String loadStatus = loadStatusChangedEvent.getNewLoadStatus().toString();
            Log.d("loadStatus", loadStatus);
            if (loadStatus.equals("LOADED")) {
                SublayerList subLayerList = imageLayer.getSublayers();
                layerList = new ArrayList<>();
                for (ArcGISSublayer sb : subLayerList) {
                    Layer layer = new Layer();
                    layer.setId(sb.getId());
                    layer.setName(sb.getName());
                    layer.setDefaultVisibility(sb.isVisible());
                    layerList.add(layer);
                }

                Log.d("subLayerList", subLayerList.toString());

            } else if (loadStatus.equals("FAILED_TO_LOAD")) {
                //try load again
                if (retryCount < 4) {
                    // Retries happen while retryCount is below 4, so at most four retries follow
                    // the first attempt; the next failure only shows a toast.
                    retryCount++;
                    imageLayer.retryLoadAsync();
                } else {
                    Toast.makeText(this, "Failed to load layers", Toast.LENGTH_LONG).show();
                }
            }
        });
        // The layer joins the operational layers before setMap, and the overlay is attached so
        // markers drawn later appear above it.
        boolean as = map.getOperationalLayers().add(imageLayer);
        Log.d("isAdded", Boolean.toString(as));
        mMapView.setMap(map);
        mMapView.getGraphicsOverlays().add(graphicsOverlay);

        // Single taps go to MyOnSingleTapListener, which identifies markers and opens their
        // callout.
        mMapView.setOnTouchListener(new MyOnSingleTapListener(this, mMapView));


    }

    /**
     * Starts the location display with compass auto-pan. The status listener returns when the
     * display started or reports no error; otherwise it asks for both location permissions if
     * either is missing, whose grant calls this method again through onRequestPermissionsResult,
     * or shows the data source's error.
     */
    private void moveToCurrentLocation() {
        // set us to the map's location display
        final LocationDisplay mLocationDisplay = mMapView.getLocationDisplay();

        // listen to changes in the status of the location data source.
        mLocationDisplay.addDataSourceStatusChangedListener(dataSourceStatusChangedEvent -> {

            // If LocationDisplay started OK, then continue.
            if (dataSourceStatusChangedEvent.isStarted())
                return;

            // No error is reported, then continue.
            if (dataSourceStatusChangedEvent.getError() == null)
                return;

            // If an error is found, handle the failure to start.
            // Check permissions to see if failure may be due to lack of permissions.
            boolean permissionCheck1 = ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
            boolean permissionCheck2 = ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;

            if (!(permissionCheck1 && permissionCheck2)) {
                // If permissions are not already granted, request permission from the user.
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}, AppConstants.MY_PERMISSIONS_REQUEST_LOCATION);
            } else {
                // Report other unknown failure types to the user - for example, location services may not be enabled on the device.
                Toast.makeText(this,
                        String.format("Error in DataSourceStatusChangedListener: %s",
                                dataSourceStatusChangedEvent.getSource().getLocationDataSource().getError().getMessage()), Toast.LENGTH_LONG).show();
            }
        });

        mLocationDisplay.setAutoPanMode(LocationDisplay.AutoPanMode.COMPASS_NAVIGATION);
        mLocationDisplay.startAsync();
    }

    /**
     * Reads whether the GPS and network providers are enabled, treating an exception as disabled.
     * If either is off it offers to open the system location settings, and it returns the network
     * provider's state only.
     */
    private boolean checkLocation() {
        LocationManager lm = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        boolean gps_enabled = false;
        boolean network_enabled = false;
        try {
            gps_enabled = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        try {
            network_enabled = lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        if (!network_enabled || !gps_enabled) {
            AlertDialog.Builder dialog = new AlertDialog.Builder(ActivityHome.this);
            dialog.setMessage("Location services are off. Please enable location services.");
            dialog.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Intent myIntent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                    startActivityForResult(myIntent, AppConstants.REQUESTCODE_OPEN_LOCATION);
                }
            });
            dialog.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface paramDialogInterface, int paramInt) {
                }
            });
            dialog.show();
        }
        return network_enabled;
    }

    /**
     * Leaves selection mode: clears the chosen operation and every inspection's selected flag,
     * restores the entry button and the action label, and redraws the inspections list.
     */
    private void refreshSelectState() {
        multipleSelection = null;
        selectMultiple = false;
        buttonSelectMultipleInspections.setVisibility(View.GONE);
        buttonSelectMultipleClose.setVisibility(View.GONE);
        buttonClickToSelectMultipleInspections.setVisibility(View.VISIBLE);
        buttonSelectMultipleInspections.setText("Select");
        if (AppData.getData().arrayListSearchedInspections != null && AppData.getData().arrayListSearchedInspections.size() > 0) {
            for (Inspection inspection : AppData.getData().arrayListSearchedInspections) {
                inspection.setSelected(false);
            }
        }
        if (adapterInspections != null) {
            adapterInspections.notifyDataSetChanged();
        }
    }

    /**
     * The three bulk operations offered by the operation dialog, each mapped to its own child
     * screen.
     */
    public enum MULTIPLE_SELECTION {
        MULTIPLE_SELECTION_RESULT_INSPECTION,
        MULTIPLE_SELECTION_RESCHEDULE_INSPECTION,
        MULTIPLE_SELECTION_REASSIGN_INSPECTION,
    }

    /**
     * Based on user's click, record view gets opened
     *
     * @param position index which was clicked
     */
    private void openDetail(int position, boolean displayAllInspections) {
        // position indexes the current mode's list, the same list the shown adapter draws. In
        // selection mode a tap only toggles that inspection's flag; with displayAllInspections
        // true and more than one scheduled inspection on the record, the record's inspection list
        // opens instead of one detail.
        if (AppData.getAppDataMethods().getCurrentSearchMode().equals("inspections")) {
            if (selectMultiple) {
                AppData.getData().arrayListSearchedInspections.get(position).setSelected(!AppData.getData().arrayListSearchedInspections.get(position).isSelected());
                if (adapterInspections != null) {
                    adapterInspections.notifyDataSetChanged();
                }
            } else {
                Inspection inspection = AppData.getData().arrayListSearchedInspections.get(position);
                if (displayAllInspections && inspection.getRecord().getScheduledInspections() != null && inspection.getRecord().getScheduledInspections().size() > 1) {
                    Common.passingRecord = inspection.getRecord();
                    startActivityForResult(new Intent(ActivityHome.this, ActivityScheduledInspections.class), AppConstants.REQUESTCODE_SCHEDULED_INSPECTIONS);
                } else {
                    Common.passingInspection = inspection;
                    startActivityForResult(new Intent(ActivityHome.this, ActivityInspectionDetail.class), AppConstants.REQUESTCODE_INSPECTION_DETAIL);
                }
            }
        } else if (AppData.getAppDataMethods().getCurrentSearchMode().equals("records")) {
            // Records and tasks open their detail screens through Common.passingRecord and
            // Common.passingWorkFlowTask.
            Common.passingRecord = AppData.getData().arrayListSearchedRecords.get(position);
            startActivityForResult(new Intent(ActivityHome.this, ActivityRecordDetail.class), AppConstants.REQUESTCODE_RECORD_DETAIL);
        } else if (AppData.getAppDataMethods().getCurrentSearchMode().equals("tasks")) {
            Common.passingWorkFlowTask = AppData.getData().arrayListSearchedWorkFlowTasks.get(position);
            startActivityForResult(new Intent(ActivityHome.this, ActivityWorkFlowDetail.class), AppConstants.REQUESTCODE_WORKFLOWTASK);
        }
    }

    /**
     * layerList is created empty if the layer has not loaded; the extras are attached only when it
     * has entries, so the layer screen gets none until the image layer has loaded.
     */
    private void openMapLayers() {

        if (layerList == null) {
            layerList = new ArrayList<>();
        }
        Intent intent = new Intent(ActivityHome.this, ActivityLayer.class);
        if (layerList.size() > 0) {
            intent.putExtra("layers", layerList);
            intent.putExtra("mapsettings", mapSettings);
        }
        startActivityForResult(intent, ConstantsWC.ACTIVITY_LAYERS);
    }

    /**
     * Searches the backend for records/inspections/tasks
     *
     * @param searchParametersHashMap
     */
    private void searchFromBackEnd(HashMap<String, Object> searchParametersHashMap) {
        // Adapters are dropped so the display methods build new ones once results arrive.
        adapterRecords = null;
        adapterInspections = null;
        adapterWorkFlowTasks = null;
        textViewMessage.setText("");
        // The dialog is indeterminate and cannot be cancelled by the user; the response handlers
        // in onTaskCompleted dismiss it.
        progressDialog = ProgressDialog.show(ActivityHome.this, getResources().getString(R.string.messageSearchingInspections), getResources().getString(R.string.messageLoadingRecords), true, false);
        // Building the payload also sets the screen title for the search type.
        final JSONObject payLoadSearchObj = getPayLoadSearch(searchParametersHashMap);
        Map<String, Object> params = new HashMap<>();
        params.put("OFFSET", "" + searchOffset);
        params.put("LIMIT", "" + searchLimit);
        params.put("payLoad", payLoadSearchObj);

        // A null search map, or one without searchtype, counts as an inspection search. OFFSET and
        // LIMIT are passed as strings, for example "25" and "25" for the second page.
        if (searchParametersHashMap == null || searchParametersHashMap.get("searchtype") == null || searchParametersHashMap.get("searchtype").equals("inspections")) {
            linearLayoutSelectMultipleInspections.setVisibility(View.VISIBLE);
            AccelaAPIs.searchInspections(params, this);
        } else if (searchParametersHashMap.get("searchtype").equals("tasks")) {
            linearLayoutSelectMultipleInspections.setVisibility(View.GONE);
            AccelaAPIs.getWorkFlowTasks(params, this);
        } else {
            linearLayoutSelectMultipleInspections.setVisibility(View.GONE);
            AccelaAPIs.searchRecords(params, this);
        }
    }

    /**
     * Creates payload for the request used for searching records/inspections/tasks
     *
     * @param map
     * @return
     */
    private JSONObject getPayLoadSearch(HashMap<String, Object> map) {
        // Builds the search body from string parameters; a tasks search returns an empty object.
        // Each read expects a String present in the map: a missing key throws, the catch prints
        // it, and whatever was built so far is returned. A null map also ends there, at the first
        // map.get, giving an empty body.
        JSONObject jsonObject = new JSONObject();
        JSONObject valueName = new JSONObject();
        try {
            if (map != null)
                Log.d("==101", "Type:" + map.get("searchtype").toString());
            if (map != null && map.get("searchtype").equals("tasks")) {
                textViewTitle.setText(getString(R.string.title_homeScreenTasks));
                return jsonObject;
            }
            if (map.get("searchtype").equals("inspections")) {
                textViewTitle.setText(getString(R.string.title_homeScreenInspections));
                // Inspection searches are limited to the status value Scheduled.
                JSONObject status = new JSONObject();
                status.put("value", "Scheduled");
                jsonObject.put("status", status);

                String searchParamInspectorID = (String) map.get("inspectorID");
                // An empty inspector id leaves that filter out.
                if (!searchParamInspectorID.equals(""))
                    jsonObject.put("inspectorId", searchParamInspectorID);
                //If search by "RecordID"
                try {
                    JSONObject recordId = new JSONObject();
                    String searchParamRecordID = (String) map.get("recordID");
                    if (!searchParamRecordID.equals("")) {
                        // The % signs make this a partial match: "12" becomes "%12%".
                        recordId.put("customId", "%" + searchParamRecordID + "%");
                        jsonObject.put("recordId", recordId);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                //For multiple record-types filtering
                JSONArray arrayRecordTypes = new JSONArray();
                // With no record types chosen, all known record types are sent; the list is added
                // only when it holds at least one id.
                ArrayList arrayRecordTypesSelected = (ArrayList) map.get("recordTypesArray");
                if (arrayRecordTypesSelected == null) {
                    arrayRecordTypesSelected = AccelaConstants.getAllRecordTypes();
                }

                ArrayList<String> arrayRecordTypesID = Common.getRecordTypeIDsOfRecordTypes(arrayRecordTypesSelected);
                for (int a = 0; a < arrayRecordTypesID.size(); a++) {
                    JSONObject obj = new JSONObject();
                    obj.put("id", arrayRecordTypesID.get(a));
                    arrayRecordTypes.put(obj);
                }
                if (arrayRecordTypes.length() > 0) {
                    // Inspection searches send the type ids as recordTypes, record searches below
                    // send them as types.
                    jsonObject.put("recordTypes", arrayRecordTypes);
                }
            } else if (map.get("searchtype").equals("records")) {
                textViewTitle.setText(getString(R.string.title_homeScreenRecords));
                String searchParamName = (String) map.get("name");
                // The name filter is a partial match, wrapped in % like the record id.
                if (!searchParamName.equals("")) {
                    jsonObject.put("name", "%" + searchParamName + "%");
                }

                String searchParamInspectorID = (String) map.get("inspectorID");

                String searchParamRecordID = (String) map.get("recordID");
                // Record searches put the custom id pattern at top level, not inside a recordId
                // object.
                if (!searchParamRecordID.equals("")) {
                    jsonObject.put("customId", "%" + searchParamRecordID + "%");
                }

                //For multiple record-types filtering

                JSONArray arrayRecordTypes = new JSONArray();

                ArrayList arrayRecordTypesSelected = (ArrayList) map.get("recordTypesArray");
                if (arrayRecordTypesSelected == null) {
                    arrayRecordTypesSelected = AccelaConstants.getAllRecordTypes();
                }
                ArrayList<String> arrayRecordTypesID = Common.getRecordTypeIDsOfRecordTypes(arrayRecordTypesSelected);
                for (int a = 0; a < arrayRecordTypesID.size(); a++) {
                    JSONObject obj = new JSONObject();
                    obj.put("id", arrayRecordTypesID.get(a));
                    arrayRecordTypes.put(obj);
                }
                if (arrayRecordTypes.length() > 0) {
                    jsonObject.put("types", arrayRecordTypes);
                }
            }

            // The remaining filters apply to inspection and record searches alike; an empty string
            // leaves a field out.
            String startDate = (String) map.get("startdate");
            if (!startDate.equals("")) {
                jsonObject.put("scheduleDateFrom", startDate);
            }

            String endDate = (String) map.get("enddate");
            if (!endDate.equals("")) {
                jsonObject.put("scheduleDateTo", endDate);
            }

            JSONObject address = new JSONObject();
            String searchParamCity = (String) map.get("city");
            if (!searchParamCity.equals("")) {
                address.put("city", searchParamCity);
            }

            String searchParamZipCode = (String) map.get("zipcode");
            if (!searchParamZipCode.equals("")) {
                address.put("postalCode", searchParamZipCode);
            }

            String searchParamStreetName = (String) map.get("streetname");
            if (!searchParamStreetName.equals("")) {
                // The street name is wrapped in %, like the name and record id.
                address.put("streetName", "%" + searchParamStreetName + "%");
            }

            String searchParamStreetStart = (String) map.get("streetnumber");
            if (!searchParamStreetStart.equals("")) {
                address.put("streetStart", searchParamStreetStart);
            }


            String searchParamStreetSuffix = (String) map.get("streetsuffix");
            if (!searchParamStreetSuffix.equals("")) {
                address.put("streetSuffix", searchParamStreetSuffix);
            }

            // The address object is added only when at least one of its fields was set.
            if (address.length() != 0)
                jsonObject.put("address", address);

            //Get Parcel
            JSONObject parcel = new JSONObject();
            // The parcel number is sent as given, without % wrapping.
            String searchParamParcel = (String) map.get("parcel");
            if (!searchParamParcel.equals("")) {
                parcel.put("parcelNumber", searchParamParcel);
                jsonObject.put("parcel", parcel);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return jsonObject;
    }

    /**
     * Finds lat lng of the searched addresses to be displayed on the map
     */
    private void geoCodeFromGoogleMaps() {
        // The map spinner is shown on the UI thread when there is something to geocode. One lookup
        // starts per item with an address, and the counter is raised before each so OnLatLngFound
        // can tell when all have answered; records are keyed by record id and inspections by
        // inspection id.
        runOnUiThread(() -> {
            if (AppData.getAppDataMethods().getCurrentSearchMode().equals("records") && AppData.getData().arrayListSearchedRecords != null) {
                if (AppData.getData().arrayListSearchedRecords.size() > 0)
                    findViewById(R.id.progressBarMap).setVisibility(View.VISIBLE);
            } else if (AppData.getAppDataMethods().getCurrentSearchMode().equals("inspections") && AppData.getData().arrayListSearchedInspections != null) {
                if (AppData.getData().arrayListSearchedInspections.size() > 0)
                    findViewById(R.id.progressBarMap).setVisibility(View.VISIBLE);
            }
        });


        if (AppData.getAppDataMethods().getCurrentSearchMode().equals("records") && AppData.getData().arrayListSearchedRecords != null) {
            for (Record record : AppData.getData().arrayListSearchedRecords) {
                if (record.getPrimaryAddress() != null) {
                    revereseGeoCodeCounter++;

                    new AsyncTaskGetLatLngFromAddress(this).execute(record.getPrimaryAddress().getFormattedAddress(), record.getId());

                }
            }


        } else if (AppData.getAppDataMethods().getCurrentSearchMode().equals("inspections") && AppData.getData().arrayListSearchedInspections != null) {
            for (Inspection inspection : AppData.getData().arrayListSearchedInspections) {
                if (inspection.getAddress() != null) {
                    revereseGeoCodeCounter++;
                    new AsyncTaskGetLatLngFromAddress(this).execute(inspection.getAddress().getFormattedAddress(), inspection.getId());
                }
            }

        }

    }

    /**
     * Sets up the screen for the current search mode and loads either fresh search results or the saved data
     */
    private void initializeData() {
        // The title and multi-select bar follow the saved search type; with none saved the screen
        // starts in inspections mode.
        if (AppData.getData().searchParametersHashMap == null || AppData.getData().searchParametersHashMap.get("searchtype") == null || AppData.getData().searchParametersHashMap.get("searchtype").equals("inspections")) {
            textViewTitle.setText(getString(R.string.title_homeScreenInspections));
            if (AppSettings.getAppSettings().isMultipleResultInspectionModeEnable()) {
                linearLayoutSelectMultipleInspections.setVisibility(View.VISIBLE);
            } else {
                linearLayoutSelectMultipleInspections.setVisibility(View.GONE);
            }
        } else if (AppData.getData().searchParametersHashMap.get("searchtype").equals("records")) {
            textViewTitle.setText(getString(R.string.title_homeScreenRecords));
            linearLayoutSelectMultipleInspections.setVisibility(View.GONE);
        }
        // On first login the cached search state is reset and a fresh search runs; otherwise saved
        // data loads on a background thread and is shown when it finishes.
        if (AppData.getData().isLoginFirstTime) {
            AppData.getAppDataMethods().resetSearchStaticVariables();
            searchFromBackEnd(AppData.getData().searchParametersHashMap);
        } else {
            invalidateOptionsMenu();
            showProgressDialog("Initializing Data", "Please wait");
            // The handler is created on the main thread here, so handler.post from the worker
            // thread runs the runnable there, where views may be touched.
            final Handler handler = new Handler();
            final Runnable runnable = () -> {
                hideProgressDialog();
                displayData();
                textViewInspectionsOutbox.setText("Outbox(" + AppData.getData().outboxResultedInspections.size() + ")");
            };
            new Thread() {
                @Override
                public void run() {
                    super.run();
                    AppData.getAppDataMethods().initializeSavedData();
                    handler.post(runnable);
                }
            }.start();
        }
    }

    /**
     * Displays records in listview
     */
    private void displayRecords(int position) {
        textViewTitle.setText(getString(R.string.title_homeScreenRecords));
        linearLayoutSelectMultipleInspections.setVisibility(View.GONE);
        if (AppData.getData().arrayListSearchedRecords == null || AppData.getData().arrayListSearchedRecords.size() == 0) {
            textViewMessage.setVisibility(View.VISIBLE);
            textViewMessage.setText(getString(R.string.messageChangeRecordsSearch));
            buttonLoadMore.setVisibility(View.GONE);
        } else {
            textViewMessage.setVisibility(View.GONE);
            // The adapter is created once per search, since searchFromBackEnd nulls it, around the
            // shared records list; later calls only notify it, which picks up rows appended to
            // that list.
            if (adapterRecords == null) {
                adapterRecords = new AdapterRecords(this, R.layout.rowhomescreenrecord, AppData.getData().arrayListSearchedRecords, clickListenerAdapterRecord);
                listView.setAdapter(adapterRecords);
            }
            adapterRecords.notifyDataSetChanged();
        }
    }

    /**
     * Displays work work flow tasks
     *
     * @param position
     */
    private void displayWorkFlowTasks(int position) {
        textViewTitle.setText(getString(R.string.title_homeScreenTasks));
        if (AppData.getData().arrayListSearchedWorkFlowTasks == null || AppData.getData().arrayListSearchedWorkFlowTasks.size() == 0) {
            // With no tasks the message view is shown with whatever text it already holds.
            textViewMessage.setVisibility(View.VISIBLE);
        } else {
            textViewMessage.setVisibility(View.GONE);
            if (adapterWorkFlowTasks == null) {
                adapterWorkFlowTasks = new AdapterWorkFlowTasks(this, R.layout.rowhomescreenworkflowtask, AppData.getData().arrayListSearchedWorkFlowTasks);
                listView.setAdapter(adapterWorkFlowTasks);
            }
            adapterWorkFlowTasks.notifyDataSetChanged();
        }
    }

    /**
     * Displays inspections in listview
     */
    private void displayInspections(int position) {
        textViewTitle.setText(getString(R.string.title_homeScreenInspections));
        if (AppData.getData().arrayListSearchedInspections == null || AppData.getData().arrayListSearchedInspections.size() == 0) {
            textViewMessage.setVisibility(View.VISIBLE);
            textViewMessage.setText(getString(R.string.messageChangeInspectionSearch));
            buttonLoadMore.setVisibility(View.GONE);
            linearLayoutSelectMultipleInspections.setVisibility(View.GONE);
        } else {
            textViewMessage.setVisibility(View.GONE);
            // As with records, one adapter per search wraps the shared inspections list and is
            // only notified afterwards.
            if (adapterInspections == null) {
                adapterInspections = new AdapterInspections(this, AppData.getData().arrayListSearchedInspections, clickListenerAdapterInspection, false, true);
                listView.setAdapter(adapterInspections);
            }
            adapterInspections.notifyDataSetChanged();
        }
    }

    /**
     * Fills the callout view from the attributes displayGraphics set on the marker. Point markers
     * anchor the callout at their geometry; any other geometry falls back to the map location
     * under screen pixel (1, 1).
     */
    private void displayPopup(Graphic graphic) {
        Callout callout = mMapView.getCallout();
        Map<String, Object> attrs = graphic.getAttributes();
        String customId = (String) attrs.get("customid");
        String name = (String) attrs.get("name");
        String address = (String) attrs.get("address");
        View view = getLayoutInflater().inflate(R.layout.map_infowindow, null);
        TextView custom_id = view.findViewById(R.id.custom_id);
        TextView name_ = view.findViewById(R.id.name);
        TextView address_ = view.findViewById(R.id.address);

        custom_id.setText("");
        name_.setText("");
        address_.setText("");
        custom_id.setText("");
        custom_id.setText(customId);
        name_.setText(name);
        address_.setText(address);
        // The view's tag keeps the marker's record index j from displayGraphics.
        view.setTag(R.string.id_position, attrs.get("position"));

        callout.setLocation(selectedPoint);
        callout.setShowOptions(new Callout.ShowOptions(true, true, true));
        callout.setStyle(new Callout.Style(this, R.xml.mycalloutprefs));
        callout.setContent(view);
        Geometry geo = graphic.getGeometry();
        if (geo instanceof Point) {
            callout.show(view, (Point) geo);
        } else {
            callout.show(view, mMapView.screenToLocation(new android.graphics.Point(1, 1)));
        }
    }

    /**
     * Redraws all markers from scratch on the UI thread and records each graphic's z-index for
     * removeAllGraphics. In records mode it reads arrayListSearchedRecords, and otherwise the
     * records fetched for the shown inspections or tasks; while these are not loaded, as after a
     * refresh, it draws nothing. A scheduled inspection whose coordinates fail to parse loses only
     * its own marker.
     */
    public void displayGraphics() {
        runOnUiThread(() -> {
            // One marker symbol from the blue pin drawable is shared by every graphic of this
            // draw.
            BitmapDrawable d = (BitmapDrawable) getDrawable(R.mipmap.pin_blue);
            PictureMarkerSymbol pictureMarkerSymbol = new PictureMarkerSymbol(d);

            //removes all the graphic markers from the map before drawing new ones
            removeAllGraphics();

            if (graphicIds == null) {
                graphicIds = new ArrayList<>();
            }
            //display everything again
            ArrayList<Record> records = AppData.getAppDataMethods().getCurrentSearchMode().equals("records") ? AppData.getData().arrayListSearchedRecords : AppData.getData().hashTableRecords == null ? null : new ArrayList<>(AppData.getData().hashTableRecords.values());
            if (records == null) return;
            for (int j = 0; j < records.size(); j++) {
                Record record = records.get(j);
                // One marker is added per scheduled inspection with an address, so a record with
                // three such inspections gets three pins, all tagged with the record's index j.
                for (int b = 0; b < record.getScheduledInspections().size(); b++) {
                    try {
                        Address inspectionAddress = record.getScheduledInspections().get(b).getAddress();
                        if (inspectionAddress != null) {
                            double latitude = Double.parseDouble(inspectionAddress.getxCoordinate());
                            double longitude = Double.parseDouble(inspectionAddress.getyCoordinate());
                            Point wgs84Point = new Point(longitude, latitude);
                            Point wgs84ToWebMercatorPoint = (Point) GeometryEngine.project(wgs84Point, SpatialReferences.getWgs84());
                            Map<String, Object> attributes = new HashMap<>();

                            attributes.put("position", j);
                            try {
                                attributes.put("customid", record.getCustomId());
                                attributes.put("name", record.getName());
                                attributes.put("address", inspectionAddress.getFormattedAddress());
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            Graphic graphic = new Graphic(wgs84ToWebMercatorPoint, attributes, pictureMarkerSymbol);
                            graphicsOverlay.getGraphics().add(graphic);
                            // The z-index of the graphic just added is read back from the end of
                            // the overlay list and kept for removeAllGraphics.
                            graphicIds.add(graphicsOverlay.getGraphics().get(graphicsOverlay.getGraphics().size() - 1).getZIndex());
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });

    }

    /**
     * Based on search mode it displays view
     */
    @Override
    public void displayData() {
        // Posted to the UI thread because onTaskCompleted and other background callbacks call it;
        // an unknown mode leaves the list as it is.
        runOnUiThread(() -> {
            String modeOfSearch = AppData.getAppDataMethods().getCurrentSearchMode();
            switch (modeOfSearch) {
                case "records":
                    displayRecords(0);
                    break;
                case "tasks":
                    displayWorkFlowTasks(0);
                    break;
                case "inspections":
                    displayInspections(0);
                    break;
            }
        });
    }

    /**
     * Dismisses any open callout, then for each stored z-index removes the first graphic in the
     * overlay that has it. When markers share a z-index each entry still removes one of them, so
     * as many graphics are removed as were recorded, and graphicIds is then emptied.
     */
    public void removeAllGraphics() {
        if (mMapView.getCallout() != null) {
            mMapView.getCallout().dismiss();
        }
        if (graphicIds == null || graphicIds.size() <= 0) {

        } else {
            boolean anyRemoved = false;
            for (Integer graphicZIndex : graphicIds) {
                ListenableList<Graphic> graphicsListenableList = graphicsOverlay.getGraphics();
                for (int b = 0; b < graphicsListenableList.size(); b++) {
                    Graphic g = graphicsListenableList.get(b);
                    if (g.getZIndex() == graphicZIndex) {
                        graphicsListenableList.remove(b);
                        break;
                    }
                }
                anyRemoved = true;
            }
            if (anyRemoved) {
                graphicIds = new ArrayList<>();
            }
        }
    }

    /**
     * Registers the four local receivers; removeNotificationListeners unregisters the same four
     * instances.
     */
    private void setNotificationListeners() {
        LocalBroadcastManager.getInstance(this).registerReceiver(receiverInspectionCancelled, new IntentFilter(AppConstants.NotificationInspectionCancelled));
        LocalBroadcastManager.getInstance(this).registerReceiver(receiverInspectionRescheduled, new IntentFilter(AppConstants.NotificationInspectionRescheduled));
        LocalBroadcastManager.getInstance(this).registerReceiver(receiverAddressUpdated, new IntentFilter(AppConstants.NotificationAddressUpdated));
        LocalBroadcastManager.getInstance(this).registerReceiver(receiverInspectionResulted, new IntentFilter(AppConstants.NotificationInspectionResulted));
    }

    private void removeNotificationListeners() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(receiverInspectionCancelled);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(receiverInspectionRescheduled);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(receiverAddressUpdated);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(receiverInspectionResulted);
    }

    /**
     * Sorts inspections by date
     */
    private void sortInspectionsByDate() {
        // Example: A (day 1, record R2, priority 1), B (day 1, R1, priority 2) and C (day 1, R1,
        // priority 1) form one date group, sorted by custom id to B, C, A; R1's group sorted by
        // priority gives C, B, then R2 gives A.
        relativeLayoutTopBar.setVisibility(View.VISIBLE);
        Collections.sort(AppData.getData().arrayListSearchedInspections, new Comparator<Inspection>() {
            @Override
            public int compare(final Inspection object1, final Inspection object2) {
                return object1.getScheduleDate().compareTo(object2.getScheduleDate());
            }
        });

        LinkedHashMap<String, ArrayList<Inspection>> inspectionsMapSortedByDate = new LinkedHashMap<>();

        for (Inspection inspection : AppData.getData().arrayListSearchedInspections) {
            // The key is the formatted date string, so inspections on the same day at different
            // times share a group.
            if (inspectionsMapSortedByDate.get(inspection.getFormatedDate(inspection.getScheduleDate())) == null) {
                ArrayList<Inspection> array = new ArrayList<>();
                array.add(inspection);
                inspectionsMapSortedByDate.put(inspection.getFormatedDate(inspection.getScheduleDate()), array);
            } else {
                ArrayList<Inspection> array = inspectionsMapSortedByDate.get(inspection.getFormatedDate(inspection.getScheduleDate()));
                array.add(inspection);
                inspectionsMapSortedByDate.put(inspection.getFormatedDate(inspection.getScheduleDate()), array);
            }
        }

        ArrayList<Inspection> inspectionsSortedByDate = new ArrayList<>();

        for (ArrayList<Inspection> array : inspectionsMapSortedByDate.values()) {
            // Within a date, inspections are ordered by their record's custom id before being
            // grouped per record.
            Collections.sort(array, (object1, object2) -> object1.getRecord().getCustomId().compareTo(object2.getRecord().getCustomId()));

            LinkedHashMap<String, ArrayList<Inspection>> inspectionsMapSortedByPermit = new LinkedHashMap<>();

            for (Inspection inspection : array) {
                if (inspectionsMapSortedByPermit.get(inspection.getRecord().getCustomId()) == null) {
                    ArrayList<Inspection> arrayListHolder = new ArrayList<>();
                    arrayListHolder.add(inspection);
                    inspectionsMapSortedByPermit.put(inspection.getRecord().getCustomId(), arrayListHolder);
                } else {
                    ArrayList<Inspection> existing = inspectionsMapSortedByPermit.get(inspection.getRecord().getCustomId());
                    existing.add(inspection);
                    inspectionsMapSortedByPermit.put(inspection.getRecord().getCustomId(), existing);
                }
            }

            for (ArrayList<Inspection> arrayListEachPermit : inspectionsMapSortedByPermit.values()) {
                // Each record's inspections are ordered by ascending priority; equal priorities
                // keep their order because the sort is stable.
                Collections.sort(arrayListEachPermit,
                        (object1, object2) -> {
                            if (object1.getPriority() == object2.getPriority()) {
                                return 0;
                            } else if (object1.getPriority() > object2.getPriority()) {
                                return 1;
                            } else if (object1.getPriority() < object2.getPriority()) {
                                return -1;
                            }
                            return 0;
                        });
                inspectionsSortedByDate.addAll(arrayListEachPermit);
            }

            AppData.getData().arrayListSearchedInspections.clear();
            AppData.getData().arrayListSearchedInspections.addAll(inspectionsSortedByDate);
        }
    }

    /**
     * Record ids compare as strings, so "10" sorts before "9"; any type other than "asc" sorts
     * descending.
     */
    private void sortRecordsById(String type) {
        Collections.sort(AppData.getData().arrayListSearchedRecords, (record, t1) -> {
            if (type.equals("asc")) {
                return record.getId().compareTo(t1.getId());
            } else return t1.getId().compareTo(record.getId());
        });
    }

    /**
     * Only "asc" selects the ascending comparator; any other value sorts newest first.
     */
    private void sortRecordsByOpendate(String type) {
        if (type.equals("asc")) {
            Collections.sort(AppData.getData().arrayListSearchedRecords, new StringAscDateComparator());
        } else
            Collections.sort(AppData.getData().arrayListSearchedRecords, new StringDescDateComparator());
    }

    /**
     * Parses open dates as dd-MM-yyyy; a date that fails to parse shows a toast and makes the pair
     * compare as -1. Each sort creates its own comparator, so the formatter is not shared between
     * sorts.
     */
    class StringAscDateComparator implements Comparator<Record> {

        SimpleDateFormat format = new SimpleDateFormat("dd-MM-yyyy", Locale.US);

        @Override
        public int compare(final Record object1, final Record object2) {
            try {
                return format.parse(object1.getOpenedDate()).compareTo(format.parse(object2.getOpenedDate()));
            } catch (ParseException e) {
                e.printStackTrace();
                Toast.makeText(ActivityHome.this, "sort execption", Toast.LENGTH_SHORT).show();
                return -1;

            }
        }
    }

    /**
     * Converts both open dates with AppConstants.formatDateFromDateString from "EEE, dd MMM yyyy"
     * to "dd-MM-yyyy" and compares object2's value with object1's, putting larger values first;
     * any exception counts the pair as equal.
     */
    class StringDescDateComparator implements Comparator<Record> {

        SimpleDateFormat format = new SimpleDateFormat("dd-MM-yyyy", Locale.US);

        @Override
        public int compare(final Record object1, final Record object2) {
            try {
                return (AppConstants.formatDateFromDateString("EEE, dd MMM yyyy", "dd-MM-yyyy", object2.getOpenedDate())).compareTo(AppConstants.formatDateFromDateString("EEE, dd MMM yyyy", "dd-MM-yyyy", object1.getOpenedDate()));
            } catch (Exception e) {
                e.printStackTrace();
                return 0;
            }
        }
    }

    /**
     * Names compare with String.compareTo, which is case-sensitive, so "Zeta" comes before "alpha"
     * in ascending order; any type other than "asc" sorts descending.
     */
    private void sortRecordsByName(String type) {
        Collections.sort(AppData.getData().arrayListSearchedRecords, (record, t1) -> {
            if (type.equals("asc")) {
                return record.getName().compareTo(t1.getName());
            } else return t1.getName().compareTo(record.getName());
        });
    }


    /**
     * Sorts inspections by inspectors
     */
    private void sortInspectionsByInspector() {
        // Orders by inspector full name, groups in that order, sorts each group by schedule date
        // and rewrites the shared list; inspectors X with dates 3 and 1 and W with date 2 give W2,
        // X1, X3.
        relativeLayoutTopBar.setVisibility(View.VISIBLE);
        Collections.sort(AppData.getData().arrayListSearchedInspections, (object1, object2) -> object1.getInspectorFullName().compareTo(object2.getInspectorFullName()));
        LinkedHashMap<String, ArrayList<Inspection>> mapHolder = new LinkedHashMap<>();
        for (Inspection inspection : AppData.getData().arrayListSearchedInspections) {
            if (mapHolder.get(inspection.getInspectorFullName()) == null) {
                ArrayList<Inspection> arrayListHolder = new ArrayList<>();
                arrayListHolder.add(inspection);
                mapHolder.put(inspection.getInspectorFullName(), arrayListHolder);
            } else {
                ArrayList<Inspection> existing = mapHolder.get(inspection.getInspectorFullName());
                existing.add(inspection);
                mapHolder.put(inspection.getInspectorFullName(), existing);
            }
        }

        ArrayList<Inspection> arrayListHolder = new ArrayList<>();
        for (ArrayList<Inspection> arrayListEachInspector : mapHolder.values()) {
            Collections.sort(arrayListEachInspector, (object1, object2) -> object1.getScheduleDate().compareTo(object2.getScheduleDate()));
            arrayListHolder.addAll(arrayListEachInspector);
        }
        AppData.getData().arrayListSearchedInspections.clear();
        AppData.getData().arrayListSearchedInspections.addAll(arrayListHolder);
    }

    /**
     * Sorts inspections by permit
     */
    private void sortInspectionsByPermit() {
        // Same grouping as by inspector, keyed by the record's custom id, with each record's
        // inspections ordered by schedule date.
        relativeLayoutTopBar.setVisibility(View.VISIBLE);
        Collections.sort(AppData.getData().arrayListSearchedInspections, (object1, object2) -> object1.getRecord().getCustomId().compareTo(object2.getRecord().getCustomId()));
        LinkedHashMap<String, ArrayList<Inspection>> mapHolder = new LinkedHashMap<>();
        for (Inspection inspection : AppData.getData().arrayListSearchedInspections) {
            if (mapHolder.get(inspection.getRecord().getCustomId()) == null) {
                ArrayList<Inspection> arrayListHolder = new ArrayList<>();
                arrayListHolder.add(inspection);
                mapHolder.put(inspection.getRecord().getCustomId(), arrayListHolder);
            } else {
                ArrayList<Inspection> existing = mapHolder.get(inspection.getRecord().getCustomId());
                existing.add(inspection);
                mapHolder.put(inspection.getRecord().getCustomId(), existing);
            }
        }

        ArrayList<Inspection> arrayListHolder = new ArrayList<>();
        for (ArrayList<Inspection> arrayListEachInspector : mapHolder.values()) {
            Collections.sort(arrayListEachInspector, (object1, object2) -> object1.getScheduleDate().compareTo(object2.getScheduleDate()));
            arrayListHolder.addAll(arrayListEachInspector);
        }
        AppData.getData().arrayListSearchedInspections.clear();
        AppData.getData().arrayListSearchedInspections.addAll(arrayListHolder);
    }

    /**
     * Sorts inspections by priority
     */
    private void sortInspectionsByPriority() {
        // Priorities are sorted ascending and grouped under their string form as key; the
        // LinkedHashMap keeps the sorted group order, and each group is then ordered by schedule
        // date.
        relativeLayoutTopBar.setVisibility(View.VISIBLE);
        Collections.sort(AppData.getData().arrayListSearchedInspections, (object1, object2) -> {
            if (object1.getPriority() == object2.getPriority()) {
                return 0;
            } else if (object1.getPriority() > object2.getPriority()) {
                return 1;
            } else if (object1.getPriority() < object2.getPriority()) {
                return -1;
            }
            return 0;
        });
        LinkedHashMap<String, ArrayList<Inspection>> mapHolder = new LinkedHashMap<>();
        for (Inspection inspection : AppData.getData().arrayListSearchedInspections) {
            if (mapHolder.get("" + inspection.getPriority()) == null) {
                ArrayList<Inspection> arrayListHolder = new ArrayList<>();
                arrayListHolder.add(inspection);
                mapHolder.put("" + inspection.getPriority(), arrayListHolder);
            } else {
                ArrayList<Inspection> existing = mapHolder.get("" + inspection.getPriority());
                existing.add(inspection);
                mapHolder.put("" + inspection.getPriority(), existing);
            }
        }

        ArrayList<Inspection> arrayListHolder = new ArrayList<>();
        for (ArrayList<Inspection> arrayListEachInspector : mapHolder.values()) {
            Collections.sort(arrayListEachInspector, (object1, object2) -> object1.getScheduleDate().compareTo(object2.getScheduleDate()));
            arrayListHolder.addAll(arrayListEachInspector);
        }
        AppData.getData().arrayListSearchedInspections.clear();
        AppData.getData().arrayListSearchedInspections.addAll(arrayListHolder);
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onPause() {
        // The map view pauses before the activity's own pause and resumes after super.onResume.
        if (mMapView != null) {
            mMapView.pause();
        }
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mMapView != null) {
            mMapView.resume();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onTaskComplete(int requestCode) {
        // Once the secrets are loaded, an informational alert shows when shouldDisplayPopUp allows
        // it; otherwise a blocking secret shows an alert whose button finishes the screen.
        if (requestCode == ConstantsWC.TASK_APP_SECRETS) {
            if (shouldDisplayPopUp()) {
                UsefulMethods.alertDialog(this, appSecret.title, appSecret.getMessage());
            } else if (appSecret.isBlockingCall()) {
                UsefulMethods.alertDialog(this, appSecret.title, appSecret.getMessage(), getString(R.string.exit), dialogClickListener);
            }
        }
    }

    /**
     * Returns false when the title or message is empty. With only a start date the popup is hidden
     * while now is before it, with only an end date once now is past it, and with both outside the
     * range between them; parse failures are only printed.
     */
    private boolean shouldDisplayPopUp() {
        boolean show = true;
        try {
            info = getPackageManager().getPackageInfo(
                    getPackageName(), PackageManager.GET_ACTIVITIES);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd", Locale.US);
        Date startDate = null, endDate = null;
        try {
            if (appSecret.getStartDate() != null && !appSecret.getStartDate().isEmpty()) {
                startDate = sdf.parse(appSecret.getStartDate());
            }
            if (appSecret.getEndDate() != null && !appSecret.getEndDate().isEmpty()) {
                endDate = sdf.parse(appSecret.getEndDate());
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
        if (appSecret.getTitle().equals("") || appSecret.getMessage().equals(""))
            return false;
        else if (appSecret.getStartDate() != null && appSecret.getEndDate() == null) {
            if ((!(new Date()).equals(startDate)) && (!(new Date().after(startDate)))) {
                show = false;
            }
        } else if (appSecret.getEndDate() != null && appSecret.getStartDate() == null) {
            if ((!(new Date()).before(endDate)) && (!(new Date().equals(endDate)))) {
                show = false;
            }
        } else if (appSecret.getStartDate() != null && appSecret.getEndDate() != null) {
            if ((!(new Date()).equals(startDate)) && (!(new Date().equals(endDate)))) {


                if (!((new Date()).after(startDate) && (new Date().before(endDate)))) {
                    show = false;
                }
            }
        }

        // A non-zero versionCheck hides the popup unless the app's versionName, read as a number,
        // is below it: version 2.1 with versionCheck 3.0 keeps it shown, version 3.0 hides it.
        if (show && appSecret.getVersionCheck() != 0 && !(Double.parseDouble(info.versionName) < appSecret.getVersionCheck())) {
            show = false;
        }

        return show;
    }

    /**
     * Handles single taps on the map: it stores the tapped location, then asks the overlay for
     * graphics within 10 pixels of the tap.
     */
    private class MyOnSingleTapListener extends DefaultMapViewOnTouchListener {
        private static final long serialVersionUID = 1L;
        Context _ctx;

        public MyOnSingleTapListener(Context context, MapView mapView) {
            super(context, mapView);
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {

            int clickedX = (int) e.getX();
            int clickedY = (int) e.getY();
            Callout callout = mMapView.getCallout();

            selectedPoint = mMapView.screenToLocation(new android.graphics.Point(clickedX, clickedY));

            // The false flag asks for graphics, not popups; the answer arrives asynchronously in
            // the done listener.
            ListenableFuture<IdentifyGraphicsOverlayResult> results = mMapView.identifyGraphicsOverlayAsync(graphicsOverlay, new android.graphics.Point(clickedX, clickedY), 10, false);
            results.addDoneListener(() -> {
                try {
                    // The first graphic found opens its callout, and a tap on empty map closes any
                    // open one; the tap is reported as handled either way.
                    if (results.get().getGraphics().size() > 0) {
                        displayPopup(results.get().getGraphics().get(0));
                    } else {
                        callout.dismiss();
                    }
                } catch (InterruptedException e1) {
                    e1.printStackTrace();
                } catch (ExecutionException e1) {
                    e1.printStackTrace();
                }
            });
            return true;
        }
    }
}
