/*
 * Runs the sign-in screen: it restores remembered login details, validates the fields and sends
 * them to AccelaAPIs.loginACA with this activity as the AccelaTask callback. Each response is
 * posted to mainThreadHandler. On a successful login the handler saves the remember-me choice,
 * seeds AppData with a Staff built from AccelaAPIs and starts ActivityHome for a result. A Play
 * in-app update check that runs at startup sets isUpdateAvailable, and while that flag is set the
 * login button shows the update prompt instead of logging in. Returning from ActivityHome
 * dismisses the progress dialog and reloads the stored details.
 */
package com.cytario.accelabox.activities;

import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;

import com.androidnetworking.AndroidNetworking;
import com.cytario.accela.AccelaAPIs;
import com.cytario.accela.AccelaConstants;
import com.cytario.accela.activitiesinterfaces.AccelaTask;
import com.cytario.accela.datastructures.AccelaApiResponse;
import com.cytario.accela.datastructures.Staff;
import com.cytario.accelabox.AppConstants;
import com.cytario.accelabox.AppData;
import com.cytario.accelabox.AppSettings;
import com.cytario.accelabox.R;
import com.cytario.accelabox.utilities.CustomFonts;
import com.cytario.accelabox.utilities.UsefulMethods;
import com.google.android.play.core.appupdate.AppUpdateInfo;
import com.google.android.play.core.appupdate.AppUpdateManagerFactory;
import com.google.android.play.core.install.model.AppUpdateType;
import com.google.android.play.core.install.model.UpdateAvailability;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class ActivityLogin extends MyAppCompatActivity implements AccelaTask
{
    // Regular Fields
    Handler mainThreadHandler = null;
    /**
     * Set only by the asynchronous update check and reset only when onCreate runs; while false,
     * the login button proceeds to validation.
     */
    private boolean isUpdateAvailable;

    // Required User Input
    EditText editTextUserName;
    EditText editTextPassword;

    // For Theme Customization
    TextView textViewTitleLogin, textViewVersion;
    CheckBox checkBoxRememberMe;
    AppCompatButton buttonLogin, buttonSignup;
    RelativeLayout relativeLayoutLoginPanel;
    CustomFonts customFontsObject;
    ProgressDialog progressDialog;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        isUpdateAvailable = false;
        // The networking library is initialized here, before any request can be sent from the
        // login button.
        AndroidNetworking.initialize(getApplicationContext());

        // Initialize activity reference
        initializeActivityReferences();
        displayVersion();
        UsefulMethods.setCapitalizeTextWatcher(editTextUserName);

        // Bound to the main looper so that onTaskCompleted can move UI work onto the main thread
        // whichever thread delivers the response.
        mainThreadHandler = new Handler(getMainLooper());
        setLoginDetails();
        // The listener runs asynchronously after the check succeeds; the prompt is shown and login
        // blocked only when an update is available and an immediate update is allowed.
        AppUpdateManagerFactory.create(this).getAppUpdateInfo().addOnSuccessListener((AppUpdateInfo appUpdateInfo) ->
        {
            if(appUpdateInfo.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE
                    && appUpdateInfo.isUpdateTypeAllowed(AppUpdateType.IMMEDIATE))
            {
                showVersionCheckDialog();
                isUpdateAvailable = true;
            }
        });

    }

    private void showVersionCheckDialog()
    {
        // The dialog button opens the store app for this package through a market URI and falls
        // back to the store's web page when no activity can handle that URI.
        UsefulMethods.displayAlertWithListeners("UPDATE AVAILABLE", "A newer version of \"Riverton ACA App\" is available. Please update to the latest version from play store.",
                "UPDATE", this, (dialog, which) ->
                {
                    final String appName = getPackageName();
                    try
                    {
                        startActivity(new Intent(Intent.ACTION_VIEW,
                                Uri.parse("market://details?id=" + appName)));
                    }
                    catch (ActivityNotFoundException anfe)
                    {
                        startActivity(new Intent(Intent.ACTION_VIEW,
                                Uri.parse("https://play.google.com/store/apps/details?id=" + appName)));
                    }
                });
    }

    public void initializeActivityReferences()
    {
        customFontsObject = CustomFonts.getCustomFonts(getApplicationContext());

        textViewTitleLogin = findViewById(R.id.textViewTitleLogin);
        editTextUserName = findViewById(R.id.editTextUserName);
        editTextPassword = findViewById(R.id.editTextPassword);

        textViewVersion = findViewById(R.id.textViewVersion);

        checkBoxRememberMe = findViewById(R.id.checkBoxRememberMe);
        checkBoxRememberMe.setOnClickListener(clickListener);
        buttonLogin = findViewById(R.id.buttonLogin);
        buttonLogin.setOnClickListener(clickListener);
        buttonSignup = findViewById(R.id.buttonSignup);
        buttonSignup.setOnClickListener(clickListener);

        ArrayAdapter<String> dataAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, AccelaConstants.getAccelaLoginEnvironments());
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        relativeLayoutLoginPanel = findViewById(R.id.relativeLayoutLoginPanel);
        customFontsObject.applyFontsOnCompleteView(relativeLayoutLoginPanel, customFontsObject.avenirBook);
        textViewTitleLogin.setTypeface(customFontsObject.avenirBook);
    }

    /**
     * Clears the password and fills the user name from AppData if present.
     * loadPreSavedLoginDetails then overwrites both fields and the checkbox from
     * SharedPreferences, so stored preferences win, and with nothing stored both fields end empty.
     */
    public void setLoginDetails()
    {
        editTextPassword.setText("");
        if(AppData.getData().loginDetailsHashMap.containsKey(AppConstants.KEY_LOGINDETAILS_USERNAME))
        {
            editTextUserName.setText((String) AppData.getData().loginDetailsHashMap.get(AppConstants.KEY_LOGINDETAILS_USERNAME));
        }
        else
        {
            editTextUserName.setText("");
        }

        loadPreSavedLoginDetails();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the home request dismisses the dialog, but every result, whatever its request code,
        // reloads the login details.
        if (requestCode == AppConstants.REQUESTCODE_HOME)
        {
            if (progressDialog != null)
            {
                progressDialog.dismiss();
            }
        }
        setLoginDetails();
    }

    private final View.OnClickListener clickListener = (View v) ->
    {
        if(v.getId() == R.id.buttonLogin)
        {
            if(isUpdateAvailable)
            {
                showVersionCheckDialog();
            }
            else
            {
                if (!areFieldsValid())
                {
                    return;
                }
                performLogin();
            }
        }
        else if(v.getId() == R.id.buttonSignup)
        {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://aca-portal.example/Default.aspx")));
        }
    };

    /*
     * Validates text fields
     * @return	Boolean		true, if both the fields are valid
     */
    private boolean areFieldsValid()
    {
        // The trimmed text is written back into the fields so that the payload uses trimmed
        // values; a whitespace-only entry counts as empty.
        editTextUserName.setText(editTextUserName.getText().toString().trim());
        editTextPassword.setText(editTextPassword.getText().toString().trim());
        if(editTextUserName.getText().toString().isEmpty())
        {
            editTextUserName.requestFocus();
            UsefulMethods.displayAlert("", getResources().getString(R.string.messageEnterUserName), getString(R.string.title_buttonOK),this);
            return false;
        }
        if(editTextPassword.getText().toString().isEmpty())
        {
            editTextPassword.requestFocus();
            UsefulMethods.displayAlert("", getResources().getString(R.string.messageEnterPassword), getString(R.string.title_buttonOK),this);
            return false;
        }

        return true;
    }

    /*
     * Shows a progress dialog and sends the login request
     */
    private void performLogin()
    {
        // Indeterminate and not cancelable; it stays open until an error, a null apiResponse or
        // the return from ActivityHome dismisses it.
        progressDialog = ProgressDialog.show(this, getResources().getString(R.string.messageLoggingIn), getResources().getString(R.string.messagePleaseWait), true, false);
        // The result comes back through onTaskCompleted on this activity.
        AccelaAPIs.loginACA(getPayloadLogin(), this);
    }

    private Map<String, String> getPayloadLogin()
    {
        Map<String, String> payload = new HashMap<>();
        payload.put("username", editTextUserName.getText().toString());
        payload.put("password", editTextPassword.getText().toString());
        // The environment is fixed to PROD, whatever environments AccelaConstants lists.
        payload.put("environment", "PROD");
        return payload;
    }

    /**
     * Called only after a successful login, so failed attempts never change the stored details.
     * Unchecking the box blanks the user name and password and clears the flag, but leaves any
     * stored environment key in place.
     */
    private void saveLoginDetails()
    {
        SharedPreferences sharedpreferences = getSharedPreferences(AppSettings.getAppSettings().getAppName(), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedpreferences.edit();
        if(checkBoxRememberMe.isChecked())
        {
            // saving the user login details
            editor.putString("username", editTextUserName.getText().toString());
            editor.putString("password", editTextPassword.getText().toString());
            editor.putBoolean("isChecked", true);
            editor.putString("environment", "PROD");
        }
        else
        {
            // clearing the user login details if stored in preference file
            editor.putString("username", "");
            editor.putString("password", "");
            editor.putBoolean("isChecked", false);
        }
        editor.apply();
    }

    private void loadPreSavedLoginDetails()
    {
        // Uses the same preference file, named after the app name from AppSettings, that
        // saveLoginDetails writes. Missing keys give empty fields and an unchecked box.
        SharedPreferences sharedPreferences = getSharedPreferences(AppSettings.getAppSettings().getAppName(), Context.MODE_PRIVATE);
        editTextUserName.setText(sharedPreferences.getString("username", ""));
        editTextPassword.setText(sharedPreferences.getString("password", ""));
        checkBoxRememberMe.setChecked(sharedPreferences.getBoolean("isChecked", false));
    }

    private void displayVersion()
    {
        textViewVersion.setText(String.format("Ver:%s", "1.3"));
    }

    @Override
    public void onTaskCompleted(AccelaApiResponse response)
    {
        // Posted to the main thread because the handler shows dialogs and starts activities.
        Runnable runnable = () -> handleAccelaResponseOnMainThread(response);
        mainThreadHandler.post(runnable);
    }

    private void handleAccelaResponseOnMainThread(AccelaApiResponse response)
    {
        if (response.accelaTaskID == AccelaConstants.TASK_ID_LOGIN)
        {
            // An empty errorMessage means success; any non-empty message is shown and ends the
            // attempt.
            if (!response.errorMessage.equals(""))
            {
                progressDialog.dismiss();
                UsefulMethods.displayAlert("", response.errorMessage, "OK",this);
            }
            else
            {
                if (response.apiResponse != null)
                {
                    saveLoginDetails();
                    // AppData is initialized with the user ID and environment before the default
                    // search parameters are set. Those parameters get a Staff built from an empty
                    // JSONObject and filled in from the AccelaAPIs getters.
                    AppData.getAppDataMethods().initializeDataAfterLogin(AccelaAPIs.getUserID(), AccelaAPIs.environment);
                    JSONObject jsonObject = new JSONObject();
                    Staff staff = new Staff(jsonObject);
                    staff.setId(AccelaAPIs.getUserID());
                    staff.setFirstName(AccelaAPIs.getFirstName());
                    staff.setMiddleName(AccelaAPIs.getMiddleName());
                    staff.setLastName(AccelaAPIs.getLastName());
                    staff.setFullName(AccelaAPIs.getFullName());
                    AppData.getAppDataMethods().defaultSearchParametersInitialize(staff, true, AccelaConstants.getAllRecordTypesString(), AccelaConstants.getAllRecordTypes());
                    // The progress dialog is left open here and is dismissed in onActivityResult
                    // when ActivityHome returns.
                    startActivityForResult(new Intent(ActivityLogin.this, ActivityHome.class), AppConstants.REQUESTCODE_HOME);
                }
                else
                {
                    // A success with no apiResponse only closes the dialog and shows no message.
                    progressDialog.dismiss();
                }
            }
        }

        // For a departments response, the defaults are set only when no search parameters exist
        // yet. Any exception is printed, and ActivityHome is started either way.
        if (response.accelaTaskID == AccelaConstants.TASK_ID_GET_DEPARTMENTS)
        {
            try
            {
                if(AppData.getData().searchParametersHashMap == null || AppData.getData().searchParametersHashMap.size() == 0)
                {
                    //initialize appData
                    JSONObject jsonObject = new JSONObject();
                    Staff staff = new Staff(jsonObject);
                    staff.setId(AccelaAPIs.getUserID());
                    staff.setFirstName(AccelaAPIs.getFirstName());
                    staff.setMiddleName(AccelaAPIs.getMiddleName());
                    staff.setLastName(AccelaAPIs.getLastName());
                    staff.setFullName(AccelaAPIs.getFullName());
                    AppData.getAppDataMethods().defaultSearchParametersInitialize(staff, true, AccelaConstants.getAllRecordTypesString(), AccelaConstants.getAllRecordTypes());
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
            startActivityForResult(new Intent(ActivityLogin.this, ActivityHome.class), AppConstants.REQUESTCODE_HOME);
        }
    }
}
