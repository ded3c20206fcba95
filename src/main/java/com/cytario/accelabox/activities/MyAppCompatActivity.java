/*
 * Base activity for the app's screens. On creation it hides the soft keyboard, records the
 * activity's simple class name on ManageAcitivityStack and sets up the action bar; on Back it
 * removes the last stack entry. When the stack is in popping mode, each returning result either
 * finishes this activity in turn or keeps the target's result code in stackPopResultCode. It also
 * offers one reusable progress dialog, toasts posted through runOnUiThread, and font helpers built
 * on CustomFonts.
 */
package com.cytario.accelabox.activities;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.cytario.accelabox.datastructures.OpenActivity;
import com.cytario.accelabox.utilities.CustomFonts;
import com.cytario.accelabox.utilities.ManageAcitivityStack;

public abstract class MyAppCompatActivity extends AppCompatActivity {
    public CustomFonts customFont;
    public int stackPopResultCode;
    private ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Any exception during this setup is swallowed, so a failure here does not stop the
        // subclass's onCreate.
        try {
            //Hide KeyBoard
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

            //Activity Stack
            OpenActivity openActivity = new OpenActivity();
            openActivity.setActivityName(this.getClass().getSimpleName());
            ManageAcitivityStack.getObject().addActivity(openActivity);


            //Setup ActionBar
            setupActionBar();
        } catch (Exception e) {

        }
    }

    /**
     * Needs showProgressDialog to have run first, because that is where progressDialog is created;
     * the change is posted to the UI thread.
     */
    protected void updateProgressDialogMessage(String message){

        this.runOnUiThread(() -> {
            progressDialog.setMessage(message);
        });
    }
    //Show Toast
    public void showToast(String message){
        this.runOnUiThread(() -> {
            Toast.makeText(MyAppCompatActivity.this,message,Toast.LENGTH_LONG).show();
        });
    }
    //Standard Action Bar for all activities
    public void setupActionBar() {
        // Runs from onCreate before any layout is set, and subclasses call it again after
        // setContentView, as ActivityWorkFlowDetail does; nothing changes without fonts or a
        // support action bar.
        customFont = CustomFonts.getCustomFonts(getApplicationContext());
        if (customFont != null) {
            if (getSupportActionBar() != null) {
                customFont.applyFontOnAppCompatActivitySupportActionBar(this, "" + getSupportActionBar().getTitle(), customFont.avenirBook);
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            }
        }
    }

    //For setting the fonts on the view for all the activities of the application
    public void applyFontOnCompleteView(int viewId) {
        // Failures while applying fonts, including a null CustomFonts, are logged and ignored.
        customFont = CustomFonts.getCustomFonts(getApplicationContext());
        try {
            customFont.applyFontsOnCompleteView(findViewById(viewId), customFont.avenirBook);//mainView or scrollView
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // While the stack is popping, each activity that shouldFinish accepts goes back in turn,
        // and the first one kept stores the result code of the target activity.
        if (ManageAcitivityStack.getObject().isPoppingMode()) {
            if (ManageAcitivityStack.getObject().shouldFinish(this.getClass().getSimpleName())) {
                onBackPressed();
            } else {
                stackPopResultCode = ManageAcitivityStack.getObject().getGoToOpenActivity().getActivityResultCode();
            }
        }
    }

    public void OnEditTextDonePressCloseKeyboardAndHideCursor(final EditText editText) {
        try {
            // Every editor action hides the cursor; the keyboard is hidden only for a real ENTER
            // key event, and returning false leaves the action to default handling.
            editText.setOnEditorActionListener((v, actionId, event) -> {
                //By default cursor is visible
                editText.setCursorVisible(false);

                if ((null != event) && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                    //Pressed key is ENTER
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(editText.getApplicationWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                }
                return false;
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onBackPressed() {
        // The stack entry is removed only after super.onBackPressed, and a failure there is
        // ignored.
        super.onBackPressed();
        try {
            ManageAcitivityStack.getObject().removeLastActivity();
        } catch (Exception e) {
        }
    }

    /**
     * One dialog is created lazily and then reused: later calls change its title and message and
     * show it again only if it is hidden.
     */
    public void showProgressDialog(String title, String message) {
        if(progressDialog == null){
            progressDialog  = ProgressDialog.show(this, title, message,true, false);
        }else {
            progressDialog.setTitle(title);
            progressDialog.setMessage(message);
            if (! progressDialog.isShowing()){
                progressDialog.show();
            }
        }
    }

    public void hideProgressDialog(){
        if (progressDialog != null){
            progressDialog.dismiss();
        }
    }
}
