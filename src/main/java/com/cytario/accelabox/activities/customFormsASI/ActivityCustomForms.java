/*
 * Shows a record's custom forms as one CustomFormView per form meta entry, read-only until the
 * user picks edit, and sends edited values to the back end. The record arrives through
 * Common.passingRecord or the retained instance, as in the other record screens. If the form meta
 * has not been fetched yet, a progress card is shown and the record is asked to fetch it; the
 * answer comes back through the AppNotifications LiveData observer, which draws the forms and
 * locks them. Submit copies each form view's input into the record and sends the record's payload
 * through AccelaAPIs with this activity as the AccelaTask callback. onTaskCompleted posts the
 * response to the main thread, where status "200" or "206" sets RESULT_OK and locks the forms
 * again.
 */
package com.cytario.accelabox.activities.customFormsASI;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import androidx.appcompat.widget.AppCompatButton;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.Observer;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.cytario.accela.AccelaAPIs;
import com.cytario.accela.AccelaConstants;
import com.cytario.accela.AppNotifications;
import com.cytario.accela.activitiesinterfaces.AccelaTask;
import com.cytario.accela.datastructures.AccelaApiResponse;
import com.cytario.accela.datastructures.CustomForm;
import com.cytario.accela.datastructures.CustomMeta;
import com.cytario.accela.datastructures.Record;
import com.cytario.accelabox.AppConstants;
import com.cytario.accelabox.R;
import com.cytario.accelabox.activities.ActivityInterface;
import com.cytario.accelabox.activities.MyAppCompatActivity;
import com.cytario.accelabox.datastructures.CustomFormView;
import com.cytario.accelabox.utilities.Common;
import com.cytario.accelabox.utilities.UsefulMethods;
import com.google.android.material.snackbar.Snackbar;

import java.util.HashMap;

public class ActivityCustomForms extends MyAppCompatActivity implements ActivityInterface, AccelaTask {

    /**
     * Created on the main looper in onCreate; onTaskCompleted hands every API response to the main
     * thread through it.
     */
    Handler mainThreadHandler = null;
    private Record record;
    LinearLayout linearLayoutMain;
    ScrollView scrollView;

    AppCompatButton buttonSubmit;


    MenuItem menuItemEdit;
    MenuItem menuItemCancel;

    ProgressDialog progressDialog;

    CardView progressCardView;

    /**
     * Expects a serializable HashMap under "data" whose "message" is "success" when the meta is
     * ready; any other message text is shown to the user as is.
     */
    private BroadcastReceiver receiverCustomFormsMetaDataReceived = new BroadcastReceiver()
    {
        @Override
        public void onReceive (Context context, Intent intent)
        {
            HashMap hashMap =  (HashMap) intent.getSerializableExtra ("data");
            String message = (String) hashMap.get ("message");

            if (message.equals ("success"))
            {
                displayData ();
                disableEditing();

                progressCardView.setVisibility (View.GONE);
            }
            else
            {
                progressCardView.setVisibility (View.GONE);

                Snackbar.make (findViewById(android.R.id.content), message, Snackbar.LENGTH_LONG)
                        .setAction ("Action", null).show ();
            }
        }
    };

    @Override
    protected void onCreate (Bundle savedInstanceState)
    {
        super.onCreate (savedInstanceState);
        setContentView (R.layout.activity_customforms);

        setupActionBar ();
        applyFontOnCompleteView (R.id.mainView);

        // The observer is bound to this activity's lifecycle, so it delivers only while the
        // activity is started and is removed when it is destroyed. A "success" message draws and
        // locks the forms; anything else hides the progress card and shows the message in a
        // snackbar.
        AppNotifications.getInstance ().getCustomFormMetaDataLiveData ().observe (ActivityCustomForms.this, new Observer<HashMap<String, String>>()
        {
            @Override
            public void onChanged (HashMap<String, String> hashMap)
            {
                String message = hashMap.get ("message");

                if (message.equals ("success"))
                {
                    displayData ();
                    disableEditing();

                    progressCardView.setVisibility (View.GONE);
                }
                else
                {
                    progressCardView.setVisibility (View.GONE);

                    Snackbar.make (findViewById(android.R.id.content), message, Snackbar.LENGTH_LONG)
                            .setAction ("Action", null).show ();
                }
            }
        });
        mainThreadHandler = new Handler (getMainLooper ());

        // Views must be looked up before the branch below, which uses progressCardView,
        // displayData and disableEditing.
        initializeActivityReferences ();

        Record retained = (Record) getLastCustomNonConfigurationInstance ();
        this.record = retained != null ? retained : Common.passingRecord;
        Common.passingRecord = null;

        // Meta already on the record means the forms can be drawn at once; otherwise the fetch
        // runs with a null callback and its result arrives through the observer above.
        if (this.record.isCustomFormsMetaFetched ())
        {
            progressCardView.setVisibility (View.GONE);

            displayData ();
            disableEditing();
        }
        else
        {
            progressCardView.setVisibility (View.VISIBLE);
            this.record.fetchCustomFormsMetaDataFromBackEnd (null);
        }
    }

    @Override
    public Object onRetainCustomNonConfigurationInstance ()
    {
        return record;
    }


    @Override
    public boolean onCreateOptionsMenu (Menu menu)
    {
        super.onCreateOptionsMenu (menu);
        getMenuInflater ().inflate (R.menu.menu_edit_with_cancel, menu);

        this.menuItemEdit = menu.findItem (R.id.menuItemEdit);
        this.menuItemCancel = menu.findItem (R.id.menuItemCancel);
        // The menu items are first set here, so disableEditing is called again to show edit and
        // hide cancel.
        disableEditing();
        return true;
    }

    @Override
    public boolean onOptionsItemSelected (MenuItem item)
    {
        int id = item.getItemId ();

        switch (id)
        {
            case android.R.id.home:
                onBackPressed ();
                break;
            case R.id.menuItemCancel:
                disableEditing();
                break;
            case R.id.menuItemEdit:
                enableEditing();
                break;
        }

        return true;
    }

    @Override
    public void initializeActivityReferences ()
    {
        this.progressCardView = findViewById (R.id.progressCardView);
        linearLayoutMain= findViewById(R.id.mainView);
        scrollView = findViewById(R.id.scrollView);

        this.buttonSubmit = findViewById (R.id.buttonSubmit);
        this.buttonSubmit.setOnClickListener (this.clickListener);
    }

    @Override
    public void displayData ()
    {
        try
        {
            // Clearing first keeps repeated calls, for example after a second "success" message,
            // from stacking duplicate form views.
            linearLayoutMain.removeAllViews();

            if (record.getArrayCustomFormsMeta().size() > 0)
            {

                for (int i = 0; i < record.getArrayCustomFormsMeta().size(); i++) {

                    CustomMeta customForm = record.getArrayCustomFormsMeta().get(i);
                    CustomForm customFormFilled = record.getCustomFormByID(customForm.getId());

                    // A meta entry with no filled form on the record is skipped: meta with id X
                    // but no form X produces no view.
                    if (customFormFilled == null) {

                        continue;
                    }

                    CustomFormView customFormView = new CustomFormView(this, customForm, customFormFilled);

                    // The form id is the tag that resetCustomForms and submit later use with
                    // findViewWithTag to find this view.
                    customFormView.setTag(record.getArrayCustomFormsMeta().get(i).getId());

                    linearLayoutMain.addView(customFormView);
                }

            }
        }
        catch (Exception e) {

        }
    }

    private void setNotificationListeners ()
    {
        LocalBroadcastManager.getInstance (this).registerReceiver (this.receiverCustomFormsMetaDataReceived, new IntentFilter (AppConstants.NotificationCustomFormMetaDataReceived));
    }

    private void removeNotificationListeners ()
    {
        LocalBroadcastManager.getInstance (this).unregisterReceiver (this.receiverCustomFormsMetaDataReceived);
    }

    @Override
    public void onBackPressed ()
    {
        super.onBackPressed ();
        System.gc ();
    }

    @Override
    public boolean onKeyDown (int keyCode, KeyEvent event)
    {
        if (keyCode == KeyEvent.KEYCODE_BACK)
        {
            onBackPressed ();
            return true;
        }
        return super.onKeyDown (keyCode, event);
    }

    /**
     * Drops unsaved edits by calling reset on each form view found by its id tag; a null meta list
     * returns at once, and a failure on one form does not stop the others.
     */
    public void resetCustomForms(){

        if(record.getArrayCustomFormsMeta()==null)
            return;
        for(int i= 0; i<record.getArrayCustomFormsMeta().size(); i++)
        {
            try {

                CustomMeta customForm = record.getArrayCustomFormsMeta().get(i);
                CustomFormView customFormView = linearLayoutMain.findViewWithTag(customForm.getId());
                if (customFormView != null) {

                    customFormView.reset();
                }
            }
            catch (Exception e){

            }
        }
    }

    View.OnClickListener clickListener = new View.OnClickListener ()
    {
        @Override
        public void onClick (View v)
        {
            switch (v.getId ())
            {
                case R.id.buttonSubmit:

                    submit();

                    break;
            }
        }
    };

    public void jumpScrollViewToTop() {

        // post runs the scroll on a later turn of the UI thread, after the views added or
        // re-enabled in the current one.
        scrollView.post(new Runnable() {
            @Override
            public void run() {

                scrollView.scrollTo(0, linearLayoutMain.getTop());
            }
        });
    }

    /**
     * Undoes unsaved input first, then hides submit, swaps the menu items, greys out the views and
     * tints the dropdown icons grey. When called from onCreate before the menu items exist, the
     * call on menuItemCancel throws inside the try, so greying and scrolling wait for the call
     * from onCreateOptionsMenu.
     */
    public void disableEditing()
    {
        resetCustomForms();
        try {
            this.buttonSubmit.setVisibility(View.GONE);

            this.menuItemCancel.setVisible(false);
            this.menuItemEdit.setVisible(true);

            UsefulMethods.disableAllViewsInAViewWithGreyBackground(findViewById(R.id.mainView));
            UsefulMethods.setAllSpecificViewsBackGroundColorInAView(findViewById(R.id.mainView), R.id.imageViewForclearableEditTextWithDropDown, ContextCompat.getColor(getApplicationContext(), R.color.colorGrey));
            jumpScrollViewToTop();
        }
        catch (Exception ex)
        {

        }
    }

    /**
     * Reached only from the edit menu item, so the menu items are set by the time these calls run.
     */
    public void enableEditing()
    {
        this.buttonSubmit.setVisibility(View.VISIBLE);

        this.menuItemEdit.setVisible(false);
        this.menuItemCancel.setVisible(true);
        UsefulMethods.enableAllViewsInAViewWithWhiteBackground(findViewById(R.id.mainView));
        UsefulMethods.setAllSpecificViewsBackGroundColorInAView(findViewById(R.id.mainView), R.id.imageViewForclearableEditTextWithDropDown, ContextCompat.getColor(getApplicationContext(), R.color.colorPrimary));
        jumpScrollViewToTop();
    }

    private void submit(){

        try {

            // Copies what is on screen into the record first, so getPayloadForCustomForms below
            // includes the user's edits.
            for(int i= 0; i<record.getArrayCustomFormsMeta().size(); i++){

                CustomMeta customMeta= record.getArrayCustomFormsMeta().get(i);

                CustomFormView customFormView = linearLayoutMain.findViewWithTag(customMeta.getId());

                if(customFormView!=null)
                    customFormView.updateCustomFormFromUI();
            }
        }
        catch (Exception ex){

        }

        // Indeterminate and not cancelable, so the user cannot interact until the response handler
        // dismisses it.
        progressDialog = ProgressDialog.show (ActivityCustomForms.this, getResources ().getString (R.string.messageUpdatingCustomForms), getResources ().getString (R.string.messagePleaseWait), true, false);
        AccelaAPIs.updateRecordCustomForms(record.getId(), record.getPayloadForCustomForms(), ActivityCustomForms.this);
    }

    private void handleAccelaResponseOnMainThread (AccelaApiResponse accelaApiResponse)
    {
        // progressDialog is set only in submit, and the update call started there is the only task
        // this activity starts.
        progressDialog.dismiss();
        progressCardView.setVisibility (View.GONE);

        // Responses for other task ids only hide the progress indicators.
        if (accelaApiResponse.accelaTaskID == AccelaConstants.TASK_ID_UPDATE_RECORD_CUSTOMFORMS)
        {
            if (accelaApiResponse.apiResponse != null)
            {
                try
                {
                    // Status is compared as a string: "200" is a full update and "206" a partial
                    // one, and both set RESULT_OK and lock the forms. A missing status, any other
                    // value, a null response or a JSON error falls through to the snackbar with
                    // getResponseOrErrorMessage.
                    if (accelaApiResponse.apiResponse.has ("status"))
                    {
                        if (accelaApiResponse.apiResponse.getString ("status").equals ("200"))
                        {
                            // Lets the screen that started this one see RESULT_OK once this
                            // activity finishes.
                            setResult (RESULT_OK);
                            disableEditing();
                            UsefulMethods.displayAlert ("", getString (R.string.messageCustomFormUpdated), getString (R.string.title_buttonOK), ActivityCustomForms.this);
                            return;
                        }

                        if (accelaApiResponse.apiResponse.getString ("status").equals ("206"))
                        {
                            setResult (RESULT_OK);
                            disableEditing();
                            UsefulMethods.displayAlert ("", "Partial data updated.", getString (R.string.title_buttonOK), ActivityCustomForms.this);
                            return;
                        }
                    }
                }
                catch (Exception ex)
                {

                }
            }

            Snackbar.make (findViewById(android.R.id.content), accelaApiResponse.getResponseOrErrorMessage (), Snackbar.LENGTH_LONG).setAction ("Action", null).show ();
        }
    }

    @Override
    public void onTaskCompleted(AccelaApiResponse accelaApiResponse)
    {
        // The response handler updates views, so it is posted to the main-looper handler instead
        // of being run on the calling thread.
        Runnable task = new Runnable () {
            @Override
            public void run ()
            {
                handleAccelaResponseOnMainThread (accelaApiResponse);
            }
        };

        mainThreadHandler.post (task);
    }

}
