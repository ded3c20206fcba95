/*
 * Shows the custom forms of one checklist item and switches them between locked and editable. The
 * item comes from the static handoff `Common.passingCheckListItem`, which is cleared once read, or
 * from the instance retained across a configuration change. `displayData` builds one tagged
 * `CustomFormView` per form meta that has a matching form. `resetCustomForms`,
 * `isAllRequiredFieldsEntered` and `updateCustomFormObject` later find those views by tag. On
 * back, the form values are written into the item and it is flagged modified only if every form
 * passes required-field validation. Task results arrive on any thread and are posted to the
 * main-thread handler.
 */
package com.cytario.accelabox.activities.inspection.reviewChecklist;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;

import androidx.appcompat.widget.AppCompatButton;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.Observer;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.cytario.accela.AccelaConstants;
import com.cytario.accela.AppNotifications;
import com.cytario.accela.activitiesinterfaces.AccelaTask;
import com.cytario.accela.datastructures.AccelaApiResponse;
import com.cytario.accela.datastructures.ChecklistItem;
import com.cytario.accela.datastructures.CustomForm;
import com.cytario.accela.datastructures.CustomMeta;
import com.cytario.accelabox.AppConstants;
import com.cytario.accelabox.R;
import com.cytario.accelabox.activities.ActivityInterface;
import com.cytario.accelabox.activities.MyAppCompatActivity;
import com.cytario.accelabox.datastructures.CustomFormView;
import com.cytario.accelabox.utilities.Common;
import com.cytario.accelabox.utilities.CustomFonts;
import com.cytario.accelabox.utilities.UsefulMethods;
import com.google.android.material.snackbar.Snackbar;

import java.util.HashMap;

public class ActivityInspectionCheckListItemCustomForms extends MyAppCompatActivity implements ActivityInterface, AccelaTask {
    //widgets
    LinearLayout linearLayoutMain;
    /**
     * Progress overlay: `submit` makes it visible, and it is hidden again on a meta-data "success"
     * or when a task response is handled.
     */
    CardView progressCardView;
    ListView listView;
    AppCompatButton buttonSubmit;
    ScrollView scrollView;

    CustomFonts customFontsObject;
    /**
     * Built over the main looper in `onCreate`, so it must exist before `onTaskCompleted` posts to
     * it.
     */
    Handler mainThreadHandler = null;
    /**
     * Taken from the "ReadOnly" intent extra, default false, and decides whether the screen opens
     * locked or editable.
     */
    boolean readOnly;

    MenuItem menuItemEdit, menuItemCancel;

    /**
     * The item whose forms are shown; `onBackPressed` writes form values into it and sets its
     * modified flag.
     */
    private ChecklistItem checkListItem;

    // Override

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_customforms);
        setupActionBar();
        applyFontOnCompleteView(R.id.mainView);

        // Observer is bound to this activity's lifecycle and reads the "message" key of each map
        // it receives.
        AppNotifications.getInstance().getCustomFormMetaDataLiveData().observe(this, new Observer<HashMap<String, String>>() {
            @Override
            public void onChanged(HashMap<String, String> map) {

                String message = map.get("message");

                // On "success" the views are rebuilt from the item, reset and locked, and the
                // overlay is hidden; any other text is shown in a snackbar.
                if (message.equals("success")) {
                    displayData();
                    disableEditing();
                    progressCardView.setVisibility(View.GONE);
                } else {
                    Snackbar
                            .make(findViewById(android.R.id.content), message, Snackbar.LENGTH_LONG)
                            .setAction("Action", null)
                            .show();
                }
            }
        });

        readOnly = getIntent().getBooleanExtra("ReadOnly", false);

        mainThreadHandler = new Handler(getMainLooper());

        initializeActivityReferences();

        // After a rotation the static handoff is already null because it was cleared at first
        // creation, so the retained item is used instead.
        ChecklistItem retained = (ChecklistItem) getLastCustomNonConfigurationInstance();
        checkListItem = retained != null ? retained : Common.passingCheckListItem;
        // Cleared so the static field stops holding the item once this activity owns it.
        Common.passingCheckListItem = null;

        progressCardView.setVisibility(View.GONE);

        // Views must exist before `enableEditing` or `disableEditing`, because both walk the
        // children of mainView.
        displayData();

        if (readOnly) {
            disableEditing();
        } else {
            enableEditing();
        }
    }

    /**
     * Hands the item to the recreated activity, which reads it back in `onCreate`.
     */
    @Override
    public Object onRetainCustomNonConfigurationInstance() {
        return checkListItem;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;
            case R.id.menuItemCancel:
                disableEditing();
                break;
            case R.id.menuItemEdit:
                enableEditing();
                break;
            default:
                break;
        }

        // Reports every item as handled, including ids not matched above.
        return true;
    }

    public void initializeActivityReferences() {
        progressCardView = findViewById(R.id.progressCardView);
        linearLayoutMain = findViewById(R.id.mainView);
        scrollView = findViewById(R.id.scrollView);
        buttonSubmit = findViewById(R.id.buttonSubmit);
        buttonSubmit.setOnClickListener(clickListener);
        buttonSubmit.setVisibility(View.GONE);
    }

    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (view.getId() == R.id.buttonSubmit) {
                submit();
            }
        }
    };

    /**
     * Rebuilds the layout from scratch. Each view is tagged with its meta id so the other methods
     * can look it up. Example: metas A, B, C with forms only for A and C give two views tagged A
     * and C, and lookups for B return null and are skipped. Any exception, such as a null meta
     * list, leaves the layout as far as it got.
     */
    public void displayData() {
        try {
            linearLayoutMain.removeAllViews();
            if (checkListItem.getArrayCustomFormsMeta().size() > 0) {
                for (int i = 0; i < checkListItem.getArrayCustomFormsMeta().size(); i++) {
                    CustomMeta meta = checkListItem.getArrayCustomFormsMeta().get(i);
                    CustomForm customForm = checkListItem.getCustomFormByID(meta.getId());
                    if (customForm != null) {
                        CustomFormView customFormView = new CustomFormView(this, meta, customForm);
                        customFormView.setTag(checkListItem.getArrayCustomFormsMeta().get(i).getId());
                        linearLayoutMain.addView(customFormView);
                    }
                }
            }
        } catch (Exception e) {
        }
    }

    private void setNotificationListeners() {
        LocalBroadcastManager.getInstance(this).registerReceiver
                (receiverCustomFormsMetaDataReceived, new IntentFilter(AppConstants.NotificationCustomFormMetaDataReceived));
    }

    private void removeNotificationListeners() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver
                (receiverCustomFormsMetaDataReceived);
    }

    /**
     * Handles the same "message" map as the LiveData observer, read from the serializable "data"
     * extra.
     */
    private BroadcastReceiver receiverCustomFormsMetaDataReceived = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            HashMap<String, String> map = (HashMap<String, String>) intent.getSerializableExtra("data");
            String message = map.get("message");

            if (message.equals("success")) {
                displayData();
                disableEditing();
                progressCardView.setVisibility(View.GONE);
            } else {
                Snackbar
                        .make(findViewById(android.R.id.content), message, Snackbar.LENGTH_LONG)
                        .setAction("Action", null)
                        .show();
            }
        }
    };

    /**
     * The modified flag records the outcome: true after the UI values are copied in, false when
     * any form fails validation.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        if (isAllRequiredFieldsEntered()) {
            updateCustomFormObject();
            checkListItem.setModified(true);
        } else {
            checkListItem.setModified(false);

        }
        System.gc();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is routed to onBackPressed. Other keys reach the default handling.
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                onBackPressed();
                return true;
            default:
                break;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Restores every tagged view with `reset()`. Each view has its own try, so one failure does
     * not stop the rest.
     */
    public void resetCustomForms() {  //go through each view and logic for reset object
        if (checkListItem.getArrayCustomFormsMeta() == null) {
            return;
        }
        for (int i = 0; i < checkListItem.getArrayCustomFormsMeta().size(); i++) {
            try {
                CustomMeta c = checkListItem.getArrayCustomFormsMeta().get(i);
                CustomFormView customFormView = linearLayoutMain.findViewWithTag(c.getId());  // findViewWithTag must be setup when custom form view is built
                if (customFormView != null) {
                    customFormView.reset();
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * Posting defers the scroll until the queued layout pass, so `getTop` reflects the rebuilt
     * views.
     */
    public void jumpScrollViewToTop() {
        scrollView.post(new Runnable() {
            public void run() {
                scrollView.scrollTo(0, linearLayoutMain.getTop());
            }
        });
    }

    /**
     * Resets first, so unsaved edits are discarded before the views are greyed out. Everything
     * after the reset shares one try block, so a failure skips the remaining steps.
     */
    public void disableEditing() {
        resetCustomForms();
        try {
            UsefulMethods.disableAllViewsInAViewWithGreyBackground(findViewById(R.id.mainView));
            UsefulMethods.setAllSpecificViewsBackGroundColorInAView(findViewById(R.id.mainView),
                    R.id.imageViewForclearableEditTextWithDropDown, ContextCompat.getColor(getApplicationContext(), R.color.colorGrey));
            jumpScrollViewToTop();
            buttonSubmit.setVisibility(View.GONE);
            menuItemCancel.setVisible(false);
        } catch (Exception e) {
        }
    }
    /**
     * Whitens the views and gives the dropdown image views the primary colour, mirroring the grey
     * used when locked.
     */
    public void enableEditing() {
        UsefulMethods.enableAllViewsInAViewWithWhiteBackground(findViewById(R.id.mainView));
        UsefulMethods.setAllSpecificViewsBackGroundColorInAView(findViewById(R.id.mainView),
                R.id.imageViewForclearableEditTextWithDropDown, ContextCompat.getColor(getApplicationContext(), R.color.colorPrimary));
        jumpScrollViewToTop();
    }

    /**
     * Returns false at the first view that fails validation. Example: A passes and B fails gives
     * false without checking C. It returns true when all pass, when no views exist, or when an
     * exception occurs.
     */
    private boolean isAllRequiredFieldsEntered() {
        boolean allInputsEntered = false;
        try {
            for (int i = 0; i < checkListItem.getArrayCustomFormsMeta().size(); i++) {
                CustomMeta c = checkListItem.getArrayCustomFormsMeta().get(i);
                CustomFormView customFormView = linearLayoutMain.findViewWithTag(c.getId());
                if (customFormView != null) {
                    if (!customFormView.isAllRequiredFieldsValidate()) {
                        return allInputsEntered;
                    }
                }
            }
            allInputsEntered = true;
        } catch (Exception e) {
            allInputsEntered = true;
        }
        return allInputsEntered;
    }

    // Go through all UI and get data and place it in custom form api object
    private void updateCustomFormObject() {

        // An exception ends the loop; views already visited keep the values they wrote.
        try {
            for (int i = 0; i < checkListItem.getArrayCustomFormsMeta().size(); i++) {
                CustomMeta c = checkListItem.getArrayCustomFormsMeta().get(i);
                CustomFormView customFormView = linearLayoutMain.findViewWithTag(c.getId());
                if (customFormView != null) {
                    customFormView.updateCustomFormFromUI();
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Only shows the progress overlay.
     */
    private void submit() {
        progressCardView.setVisibility(View.VISIBLE);
    }

    /**
     * Reacts only to the update-custom-forms task. A "status" of "200" sets `RESULT_OK`. A null
     * response, a missing or other status, or a parse error falls through to a snackbar showing
     * the response text, which is "null" when there is none.
     */
    private void handleAccelaResponseOnMainThread(AccelaApiResponse accelaApiResponse) {
        progressCardView.setVisibility(View.GONE);
        if (accelaApiResponse.accelaTaskID == AccelaConstants.TASK_ID_UPDATE_RECORD_CUSTOMFORMS) {
            if (accelaApiResponse.apiResponse != null) {
                try {
                    if (accelaApiResponse.apiResponse.has("status")) {
                        if (accelaApiResponse.apiResponse.getString("status").equals("200")) {
                            setResult(RESULT_OK);
                            return;
                        }
                    }
                } catch (Exception e) {
                }
            }
            Snackbar
                    .make(findViewById(android.R.id.content), String.valueOf(accelaApiResponse.apiResponse), Snackbar.LENGTH_LONG)
                    .setAction("Action", null)
                    .show();
        }
    }

    /**
     * May be called off the main thread, so the response is handled through a post to
     * `mainThreadHandler`.
     */
    public void onTaskCompleted(final AccelaApiResponse accelaApiResponse) {
        Runnable r = new Runnable() {
            public void run() {
                handleAccelaResponseOnMainThread(accelaApiResponse);
            }
        };
        mainThreadHandler.post(r);
    }
}
