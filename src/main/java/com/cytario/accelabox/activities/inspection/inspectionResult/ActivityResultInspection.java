/*
 * Lets the user pick a result status, write a result comment and attach media or documents for one
 * or more inspections, then submits them to the Accela backend one at a time. The inspections
 * arrive through the static Common.passingArrayInspections; the first one becomes the edited
 * `inspection`, and on submit its status, comment and documents are copied to every inspection in
 * arrayListInspection. Submission is a chain: each inspection's local documents are uploaded one
 * by one, then its time accounting, then its result. Every API reply comes back through
 * onTaskCompleted, is posted to the main thread and is dispatched by task ID to start the next
 * step, with resultInspectionCounter marking the inspection being sent. Attachments come back
 * through onActivityResult by request code, using the newFileName, newFileExtension and
 * newFileType fields that were set just before the camera, gallery or recorder was launched.
 */
package com.cytario.accelabox.activities.inspection.inspectionResult;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.content.FileProvider;
import androidx.lifecycle.Observer;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.afollestad.materialdialogs.MaterialDialog;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.cytario.acaprovider.CustomProvider;
import com.cytario.accela.AccelaAPIs;
import com.cytario.accela.AccelaConstants;
import com.cytario.accela.AppNotifications;
import com.cytario.accela.activitiesinterfaces.AccelaTask;
import com.cytario.accela.datastructures.AccelaApiResponse;
import com.cytario.accela.datastructures.Document;
import com.cytario.accela.datastructures.Inspection;
import com.cytario.accela.datastructures.InspectionResultStatus;
import com.cytario.accelabox.AppConstants;
import com.cytario.accelabox.AppData;
import com.cytario.accelabox.AppDateFormatMethods;
import com.cytario.accelabox.AppFilePaths;
import com.cytario.accelabox.AppSettings;
import com.cytario.accelabox.R;
import com.cytario.accelabox.activities.ActivityAudioRecording;
import com.cytario.accelabox.activities.ActivityInterface;
import com.cytario.accelabox.activities.ActivitySelectStandardComment;
import com.cytario.accelabox.activities.ActivityTimeAccounting;
import com.cytario.accelabox.activities.MyAppCompatActivity;
import com.cytario.accelabox.activities.documents.ActivityDocumentView;
import com.cytario.accelabox.utilities.ClearableEditText;
import com.cytario.accelabox.utilities.Common;
import com.cytario.accelabox.utilities.DialogStringSelection;
import com.cytario.accelabox.utilities.RealPathUtil;
import com.cytario.accelabox.utilities.UsefulMethods;
import com.cytario.shared.videolib.ResampleTask;
import com.cytario.shared.videolib.Resolution;
import com.cytario.shared.videolib.VideoLibErrorReport;
import com.cytario.shared.videolib.VideoLibInterfaceTask;
import com.google.android.material.snackbar.Snackbar;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class ActivityResultInspection extends MyAppCompatActivity implements VideoLibInterfaceTask, ActivityInterface, AccelaTask {

    /**
     * Created in onCreate on the main looper before any API call is made; onTaskCompleted posts
     * every backend reply through it, so it must be set before the first request goes out.
     */
    Handler mainThreadHandler = null;
    // User Interface
    int resultInspectionCounter; // counts the number of inspections resulted in this activity
    /**
     * True only when exactly one inspection was passed in; onCreateOptionsMenu reads it to hide
     * the time accounting item when several inspections are resulted together.
     */
    boolean showTimeAccounting;

    AppCompatButton buttonSubmitInspection;
    EditText editTextComments;
    /**
     * Acts as a read-only picker display: its touch listener consumes every touch and opens the
     * status list instead of the keyboard.
     */
    ClearableEditText editTextResultStatus;
    TextView textViewAttachPhotosAndVidoes;
    LinearLayout linearlayoutDocuments;

    /**
     * Index into uploadingDocuments of the document whose upload request is in flight; it is reset
     * to 0 when an upload sequence starts and again after the last document succeeds.
     */
    int uploadingCounter = 0;
    /**
     * Non-null only while one inspection's local documents are being uploaded; it is filled by
     * getLocalDocuments and cleared when the last upload reply arrives.
     */
    ArrayList<Document> uploadingDocuments = null;

    /**
     * Every inspection being resulted together; it is returned from
     * onRetainCustomNonConfigurationInstance so a configuration change restores the same set.
     */
    private ArrayList<Inspection> arrayListInspection;
    /**
     * Points at the first passed inspection while the user edits; once submission starts,
     * submitInspection reassigns it to the inspection at resultInspectionCounter, so later edits
     * and callbacks work on that one.
     */
    private Inspection inspection;

    /**
     * Set by openCameraForVideo and read when the video capture returns, to notify the content
     * resolver and to find the recorded file for the thumbnail check.
     */
    private Uri uriNewMediaFile;

    /**
     * These three fields carry the planned name, extension and MIME type from the method that
     * launches a capture or picker to onActivityResult; a second launch before the first returns
     * overwrites them.
     */
    private String newFileName;
    private String newFileExtension;
    private String newFileType;
    String CONSTANT_CAMERA_PERMISSON_FOR_IMAGE = "image";
    String CONSTANT_CAMERA_PERMISSON_FOR_VIDEO = "video";
    /**
     * Records which capture to resume once the camera permission prompt is answered;
     * onRequestPermissionsResult reads it.
     */
    String cameraPermissonFor = CONSTANT_CAMERA_PERMISSON_FOR_IMAGE;
    /**
     * Shared dismiss handler for the status selection dialog: it ignores dismissals without OK,
     * and for the result status type it writes the single chosen value into the field and then
     * copies the matching status to every inspection.
     */
    DialogInterface.OnDismissListener dialogDismistListener = new DialogInterface.OnDismissListener() {
        @Override
        public void onDismiss(DialogInterface dialog) {
            DialogStringSelection dialogStringSelection = (DialogStringSelection) dialog;
            if (dialogStringSelection.isOKPressed() == false) return;

            if (dialogStringSelection.getDIALOGTYPE() == DialogStringSelection.DIALOG_TYPE_RESULT_STATUS) {
                // Single selection is set when the dialog is opened, so only index 0 is read.
                editTextResultStatus.setText(dialogStringSelection.getArraySelectedValues().get(0));
                // setAllInspectionStatuses looks the status up by the field's text, so the text
                // has to be set first.
                setAllInspectionStatuses();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout and view references must exist before the intent extras and inspection data
        // are applied below.
        setContentView(R.layout.activity_resultinspection);
        setupActionBar();

        applyFontOnCompleteView(R.id.mainView);

        mainThreadHandler = new Handler(getMainLooper());

        // Because the observer is bound to this activity's lifecycle, replies to the standard
        // comment fetch started in showStandardComments are delivered only while the screen is
        // active. A message other than "success" is shown in a snackbar and the picker stays
        // closed.
        AppNotifications.getInstance().getStandardCommentsLiveData().observe(this, new Observer<HashMap<String, String>>() {
            @Override
            public void onChanged(HashMap<String, String> notificationData) {
                hideProgressDialog();

                String message = notificationData.get("message");
                if (message.equals("success") == false) {
                    Snackbar.make(findViewById(android.R.id.content), message, Snackbar.LENGTH_LONG)
                            .setAction("Action", null).show();
                    return;
                }

                openSelectStandardCommentDialog();
            }
        });

        // for registering click listners
        initializeActivityReferences();

        // The extra defaults to false, so a caller that omits it gets the screen with the submit
        // button hidden.
        boolean showbuttonSubmitInspetion = getIntent().getBooleanExtra("ShowSubmitButton", false);
        if (showbuttonSubmitInspetion) {
            buttonSubmitInspection.setVisibility(View.VISIBLE);
        } else {
            buttonSubmitInspection.setVisibility(View.GONE);
        }

        // After a configuration change the retained list is put back into the shared static, so
        // the branch below restores it the same way as a fresh launch.
        if (getLastCustomNonConfigurationInstance() != null) {
            Common.passingArrayInspections = (ArrayList<Inspection>) getLastCustomNonConfigurationInstance();
        }
        // Callers must fill Common.passingArrayInspections with at least one inspection before
        // starting this activity, because the code after this block uses `inspection` without a
        // null check.
        if (Common.passingArrayInspections != null && Common.passingArrayInspections.size() > 0) {
            showTimeAccounting = true;
            // With several inspections the title and button show the count; for example 3
            // inspections give the button text "Result 3 Inspections", and time accounting is
            // turned off.
            if (Common.passingArrayInspections.size() > 1) {
                showTimeAccounting = false;
                buttonSubmitInspection.setText("Result " + Common.passingArrayInspections.size() + " Inspections");
                getSupportActionBar().setTitle("Result Inspection(s)");
            }
            // Only the first inspection is edited on screen; the others receive its status,
            // comment and documents through the setAllInspection methods.
            inspection = Common.passingArrayInspections.get(0);
            arrayListInspection = Common.passingArrayInspections;
            editTextComments.setText("");
            editTextResultStatus.setText("");
            linearlayoutDocuments.removeAllViews();
            // Clearing the static consumes the hand-off, so a later launch cannot pick up this set
            // by mistake.
            Common.passingArrayInspections = null;
        }

        // for updating data in interface.
        displayData();

        // fetches inspection result status via geveral info (optional. only if needed)
        if (inspection.getArrayInspectionResultStatuses() == null || inspection.getArrayInspectionResultStatuses().size() <= 0) {
            showProgressDialog(getResources().getString(R.string.messageFetchingInspectionStatuses), getResources().getString(R.string.messagePleaseWait));
            AccelaAPIs.getInspectionResultsGroups(inspection.getInspectionType().getId(), this);
        }
        // Load standard and recent comments arrays
        deserializeStandardAndRecentComments();
    }

    /**
     * Keeps the inspection set across rotation without going through the Common static.
     */
    @Override
    public Object onRetainCustomNonConfigurationInstance() {
        return arrayListInspection;
    }

    // -------------- Menu Code -------------- Start ----------
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        super.onCreateOptionsMenu(menu);
        getMenuInflater().inflate(R.menu.menu_activity_result_inspection, menu);
        // The time accounting item exists only for a single inspection.
        if (showTimeAccounting == false) {
            MenuItem item = menu.findItem(R.id.menuItemTimeAccounting);
            item.setVisible(false);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        switch (menuItem.getItemId()) {
            case R.id.menuItemTimeAccounting:
                // Time accounting can be opened only before the inspection is submitted;
                // afterwards the user just sees an alert.
                if (!inspection.isSubmitted()) {
                    openTimeAccounting();
                } else {
                    UsefulMethods.displayAlert("", "Inspection is Resulted", "OK", this);
                }
                break;
            case android.R.id.home:
                onBackPressed();
                break;
        }
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // A denied storage permission only shows a toast; a granted one does nothing more, so the
        // user repeats the action that asked for it.
        if (requestCode == AppConstants.MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE) {
            if (grantResults.length <= 0
                    || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                Toast.makeText(this, "Need permission to download and store record documents", Toast.LENGTH_SHORT).show();
            }
        } else if (requestCode == AppConstants.MY_PERMISSIONS_REQUEST_OPEN_CAMERA) {
            if (grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // Resumes the capture the user chose before the permission prompt appeared.
                if (cameraPermissonFor == CONSTANT_CAMERA_PERMISSON_FOR_IMAGE) {
                    openCameraForImage();
                } else {
                    openCameraForVideo();
                }
            } else {
                Toast.makeText(this, "Need permission to open camera", Toast.LENGTH_SHORT).show();
            }
        }
    }

    // initializes user interface references
    public void initializeActivityReferences() {

        // registering click listener with add image receord detail button
        findViewById(R.id.buttonAddMedia).setOnClickListener(clickListener);
        findViewById(R.id.buttonStandard).setOnClickListener(clickListener);
        findViewById(R.id.buttonFavourite).setOnClickListener(clickListener);
        findViewById(R.id.buttonRecent).setOnClickListener(clickListener);

        buttonSubmitInspection = findViewById(R.id.buttonSubmitInspection);
        buttonSubmitInspection.setOnClickListener(clickListener);

        linearlayoutDocuments = findViewById(R.id.linearlayoutDocuments);

        // editTextComments
        editTextComments = findViewById(R.id.editTextComments);
        // Each edit writes the text into `inspection` only; the other inspections get the comment
        // when setAllInspectionComments runs on submit or after a standard comment is picked.
        editTextComments.addTextChangedListener(new TextWatcher() {


            @Override
            public void afterTextChanged(Editable s) {

                inspection.setResultComment(s.toString());
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
            }

        });

        // editTextResultStatus
        editTextResultStatus = findViewById(R.id.editTextResultStatus);
        // Acts on finger up only. When statuses are cached it opens the picker; otherwise it
        // starts the same group-then-status fetch as onCreate.
        editTextResultStatus.setOnTouchListener((v, event) -> {
            if (event.getAction() == MotionEvent.ACTION_UP) {
                if (inspection.getArrayInspectionResultStatuses() != null && inspection.getArrayInspectionResultStatuses().size() > 0) {
                    openSelectInspectionResultStatusDialog();
                } else {
                    showProgressDialog(getResources().getString(R.string.messageFetchingInspectionStatuses), getResources().getString(R.string.messagePleaseWait));
                    AccelaAPIs.getInspectionResultsGroups(inspection.getInspectionType().getId(), this);
                }

            }
            // Returning true consumes the touch, so the field never takes text input or shows the
            // keyboard.
            return true;
        });
        // Focus is kept on the status field while cursor and clear icon stay hidden, so it looks
        // like a selection field.
        editTextResultStatus.requestFocus();
        editTextResultStatus.setCursorVisible(false);

        editTextResultStatus.setClearIconVisible(false);

        textViewAttachPhotosAndVidoes = findViewById(R.id.textViewAttachPhotosAndVidoes);
    }

    // used for updating interface using object data.
    public void displayData() {

        // for setting selected Status in status view
        if (inspection.getInspectionResultStatus() != null) {
            // The status is displayed by its result value, the same text the picker lists and
            // setAllInspectionStatuses looks up.
            editTextResultStatus.setText(inspection.getInspectionResultStatus().getResult().getValue());
        }

        // for setting data in result comment text view.
        if (inspection.getResultComment() != null) {
            editTextComments.setText(inspection.getResultComment());
        }

        // for setting the list of documents in interface
        // All list added or reloaded
        if (inspection.getArrayDocuments() != null && inspection.getArrayDocuments().size() > 0) {
            loadDocumentsInAView();
        }

        // Setting the text fires the TextWatcher, which writes the same text back into the
        // inspection.
        editTextComments.setText(inspection.getResultComment());
        // Once the edited inspection is submitted, the submit button is hidden for good.
        if (inspection.isSubmitted() == true) {
            buttonSubmitInspection.setVisibility(View.GONE);
        }
    }

    /**
     * Returns true only if every inspection is submitted; an empty list also gives true.
     */
    private boolean isInspectionsSubmitted() {
        for (Inspection inspection : arrayListInspection) {
            if (inspection.isSubmitted() == false) return false;
        }
        return true;
    }

    private void setAllInspectionStatuses() {
        // Maps the displayed text back to a status object through the first inspection's status
        // list, then assigns that same object to all inspections and persists the app data.
        InspectionResultStatus inspectionResultStatus = inspection.getInspectionResultStatusByText(editTextResultStatus.getText().toString());
        for (Inspection inspection : arrayListInspection) {
            inspection.setInspectionResultStatus(inspectionResultStatus);
        }
        AppData.getAppDataMethods().saveAppData();
    }

    private void setAllInspectionComments() {
        for (Inspection inspection : arrayListInspection) {
            // Every inspection gets the trimmed text of the field, not the untrimmed value the
            // TextWatcher stored.
            inspection.setResultComment(editTextComments.getText().toString().trim());
        }
        AppData.getAppDataMethods().saveAppData();
    }

    private void setAllInspectionDocuments() {
        // Copy the documents of the first/parent inspection to every inspection
        for (Inspection inspection : arrayListInspection) {
            // Each inspection, including the first, receives the value Common.clone returns for
            // the first inspection's document list, so all of them carry the same attachments when
            // submission starts.
            inspection.setArrayDocuments((ArrayList<Document>) Common.clone(this, this.inspection.getArrayDocuments()));
        }
        AppData.getAppDataMethods().saveAppData();
    }

    /**
     * Runs before submitInspection, so each inspection is already out of the normal app data and
     * in the outbox list if a later step of the chain fails.
     */
    private void moveInspectionsToOutBox() {
        for (Inspection inspection : arrayListInspection) {
            AppData.getAppDataMethods().removeInspection(inspection.getRecordId().getId(), inspection.getId());
            AppData.getData().outboxResultedInspections.add(inspection);
            inspection.setInspectionMovedToOutBox(true);
        }
    }

    // Listens broadcast gereated from activity and do required tasks
    private void setNotificationListeners() {

        // Registering resultInspectionStatuses notification listener
        LocalBroadcastManager.getInstance(this).registerReceiver(receiverInspectionResultStatuses,
                new IntentFilter(AppConstants.NotificationInspectionResultStatusesReceived));

        LocalBroadcastManager.getInstance(this).registerReceiver(receiverStandardComments,
                new IntentFilter(AppConstants.NotificationStandardCommentsReceived));
    }

    private void removeNotificationListeners() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(receiverInspectionResultStatuses);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(receiverStandardComments);
    }

    // Receives the notification that the inspection result statuses were fetched.
    private BroadcastReceiver receiverInspectionResultStatuses = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // for handling result status

            hideProgressDialog();

            HashMap<String, String> notificationData = (HashMap<String, String>) intent.getSerializableExtra("data");
            String message = notificationData.get("message");
            if (message.equals("success") == false) {
                Snackbar.make(findViewById(android.R.id.content), message, Snackbar.LENGTH_LONG)
                        .setAction("Action", null).show();
                return;
            }
            openSelectInspectionResultStatusDialog();
        }
    };

    /**
     * Works like the status receiver, but a "success" message opens the standard comment picker.
     */
    private BroadcastReceiver receiverStandardComments = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            hideProgressDialog();

            HashMap<String, String> notificationData = (HashMap<String, String>) intent.getSerializableExtra("data");
            String message = notificationData.get("message");
            if (message.equals("success") == false) {
                Snackbar.make(findViewById(android.R.id.content), message, Snackbar.LENGTH_LONG)
                        .setAction("Action", null).show();
                return;
            }

            openSelectStandardCommentDialog();
        }
    };

    // opens a dialog with the list of result statuses to be selected
    public void openSelectInspectionResultStatusDialog() {

        ArrayList<String> arraySelectedValue = new ArrayList<>();

        if (editTextResultStatus.getText().toString() != null && !editTextResultStatus.getText().toString().isEmpty()) {
            arraySelectedValue.add(editTextResultStatus.getText().toString());
        }

        DialogStringSelection dialogStringSelection = new DialogStringSelection(this, DialogStringSelection.DIALOG_TYPE_RESULT_STATUS);

        ArrayList<String> arrayValues = new ArrayList<>();
        for (int index = 0; index < inspection.getArrayInspectionResultStatuses().size(); index++) {
            arrayValues.add(inspection.getArrayInspectionResultStatuses().get(index).getResult().getValue());
        }
        dialogStringSelection.setArrayValuesAll(arrayValues);
        dialogStringSelection.setArraySelectedValues(arraySelectedValue);

        dialogStringSelection.setSingleSelection(true);
        dialogStringSelection.setShowAllNoneSwitch(false);
        dialogStringSelection.setTitleDialog(getString(R.string.title_ssdselectInspectionStatus));
        dialogStringSelection.show();
        // The listener can be attached after show because dismissal only happens later, after user
        // input.
        dialogStringSelection.setOnDismissListener(dialogDismistListener);
    }

    // opens an activity with the list of comments to be selected
    public void openSelectStandardCommentDialog() {

        // The picker activity reads the static ActivitySelectStandardComment.commentType, which
        // the click handler sets before showStandardComments calls this.
        Intent standardCommentIntent = new Intent(this, ActivitySelectStandardComment.class);
        startActivityForResult(standardCommentIntent, AppConstants.REQUESTCODE_STANDARD_COMMENTS);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Appends the chosen comment on a new line; for example "Leak" plus "Fixed" gives
        // "Leak\nFixed", while an empty field becomes just "Fixed". Each setText also updates the
        // inspection through the TextWatcher, and the result is then copied to all inspections.
        if (requestCode == AppConstants.REQUESTCODE_STANDARD_COMMENTS && resultCode == RESULT_OK) {
            String selectedComent = data.getStringExtra("comment");
            if (editTextComments.getText().toString().length() > 0) {
                editTextComments.setText(String.format("%s\n", editTextComments.getText().toString()));
            }
            editTextComments.setText(String.format("%s%s", editTextComments.getText().toString(), selectedComent));
            setAllInspectionComments();
        }

        // The camera has already written into the file that openCameraForImage created, and
        // newFileName was changed to that file's real name, so the document built from the same
        // directory and name refers to the captured photo.
        if (requestCode == AppConstants.REQUESTCODE_CAMERA_FOR_IMAGE && resultCode == RESULT_OK) {
            try {
                try {
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    options.inJustDecodeBounds = false;
                    options.inSampleSize = 8;

                    // create a document for the captured image and add it to the inspection
                    Document mDocument = new Document(new JSONObject(), inspection.getId(), inspection.getDocumentsDirectory());
                    mDocument.setDateUploaded(Calendar.getInstance().getTime());
                    mDocument.setFromBackend(false);
                    mDocument.setSubmitted(false);

                    mDocument.setExtension(newFileExtension);
                    mDocument.setFileName(newFileName + newFileExtension);
                    mDocument.setName(newFileName);
                    mDocument.setType(newFileType);
                    mDocument.setEntityType("Record");

                    // The photo is resampled on disk before the document is added and displayed.
                    UsefulMethods.resamplePhoto(mDocument.getFilePath());

                    inspection.addDocument(mDocument);

                    // for updating document lists in interface
                    displayData();
                } catch (Exception e) {
                    try {
                        Toast.makeText(this, e.getMessage(), Toast.LENGTH_SHORT).show();
                    } catch (Exception ee) {
                    }
                }
                // The outer catch takes any Throwable, including errors thrown while handling
                // large images, and reports its message in a toast.
                System.gc();
            } catch (Throwable t) {
                System.gc();
                Toast.makeText(getApplicationContext(), t.getMessage(), Toast.LENGTH_LONG).show();
            }
        } else if (requestCode == AppConstants.REQUESTCODE_DOCUMENT_IMPORT && resultCode != RESULT_CANCELED) {
            // create a document for the imported file and add it to the inspection
            if (data != null) {
                String documentPath = RealPathUtil.getRealPath(this, data.getData());
                if (documentPath != null) {
                    Document mDocument = new Document(new JSONObject(), inspection.getId(), inspection.getDocumentsDirectory());
                    File selectedDocument = new File(documentPath);

                    mDocument.setDateUploaded(Calendar.getInstance().getTime());
                    mDocument.setFromBackend(false);
                    mDocument.setSubmitted(false);

                    // The extension runs from the last dot of the path, for example
                    // "/sdcard/report.pdf" gives ".pdf", so the picked path has to contain a dot.
                    mDocument.setExtension(selectedDocument.getPath().substring(selectedDocument.getPath().lastIndexOf(".")));
                    mDocument.setFileName(selectedDocument.getName());
                    mDocument.setName(selectedDocument.getName());
                    mDocument.setFile(selectedDocument);
                    // The MIME type is derived from the extension, and loadDocumentsInAView and
                    // openDocument choose their icon and viewer from it.
                    mDocument.setType(MimeTypeMap.getSingleton()
                            .getMimeTypeFromExtension(ActivityDocumentView.fileExt(mDocument.getFilePath())));
                    mDocument.setEntityType("Record");

                    inspection.addDocument(mDocument);

                    // The picked file is copied into the inspection's documents directory under
                    // its own name, and any file already there with that name is deleted first.
                    String newDocPath = inspection.getDocumentsDirectory() + selectedDocument.getName();
                    File newDocFile = new File(newDocPath);
                    if (newDocFile.exists()) {
                        newDocFile.delete();
                    }
                    UsefulMethods.copyFile(documentPath, newDocPath);
                }
                Log.d("DocumentPath", (documentPath != null) ? documentPath : "Invalid path");

                // for updating document lists in interface
                displayData();
            }
        }

        // A thumbnail is used as a check that the recorded file is a readable video; the document
        // is created only when a bitmap comes back.
        if (requestCode == AppConstants.REQUESTCODE_CAMERA_FOR_VIDEO && resultCode == RESULT_OK) {
            try {
                getContentResolver().notifyChange(uriNewMediaFile, null);
                getContentResolver();
                Bitmap bitmap;
                try {
                    bitmap = ThumbnailUtils.createVideoThumbnail(UsefulMethods.getPathFromUri(getApplicationContext(), uriNewMediaFile),
                            MediaStore.Video.Thumbnails.FULL_SCREEN_KIND);
                    if (bitmap != null) {
                        // Video files captured from the camera get a new file name.
                        newFileName = generateFileName("Video");
                        newFileExtension = ".mp4";
                        newFileType = "video/mpeg";

                        Document mDocument = new Document(new JSONObject(), inspection.getId(), inspection.getDocumentsDirectory());

                        mDocument.setFromBackend(false);
                        mDocument.setSubmitted(false);

                        mDocument.setExtension(newFileExtension);
                        mDocument.setFileName(newFileName + newFileExtension);
                        mDocument.setName(newFileName);
                        mDocument.setType(newFileType);
                        mDocument.setEntityType("Record");
                        // The bitmap was needed only for the check, so it is freed right away.
                        bitmap.recycle();

                        inspection.addDocument(mDocument);

                        // Resampling shows a progress dialog, and the list is refreshed in
                        // onResampleComplete rather than here.
                        resampleVideos(mDocument);

                    }
                } catch (Exception e) {
                    Toast.makeText(this, e.getMessage(), Toast.LENGTH_SHORT).show();
                }
                System.gc();
            } catch (Exception e) {
                System.gc();
            } catch (Throwable t) {
                System.gc();
                Toast.makeText(getApplicationContext(), t.getMessage(), Toast.LENGTH_LONG).show();
            }

        } else if (requestCode == AppConstants.REQUESTCODE_RECORD_AUDIO && resultCode == RESULT_OK) {
            if (data != null) {
                newFileName = generateFileName("Audio");
                newFileExtension = ".mp3";
                newFileType = "audio/mp3";

                Document mDocument = new Document(new JSONObject(), inspection.getId(), inspection.getDocumentsDirectory());

                mDocument.setFromBackend(false);
                mDocument.setSubmitted(false);

                mDocument.setExtension(newFileExtension);
                mDocument.setFileName(newFileName + newFileExtension);
                mDocument.setName(newFileName);
                mDocument.setType(newFileType);
                mDocument.setEntityType("Record");

                inspection.addDocument(mDocument);

                displayData();

            }
        } else {
            // Gallery results are checked against each request code in turn; any exception in this
            // block is caught and ignored.
            try {
                if (requestCode == AppConstants.REQUESTCODE_GALLERY_IMAGE && data != null) {

                    Uri selectedImage = data.getData();

                    String selectedImagePath = UsefulMethods.getPathFromUri(getApplicationContext(), selectedImage);

                    BitmapFactory.Options options = new BitmapFactory.Options();
                    options.inJustDecodeBounds = false;
                    options.inSampleSize = 8;
                    // Decoding at inSampleSize 8 reads the picture at one eighth of its width and
                    // height, which is enough to confirm it is a decodable image; nothing is added
                    // otherwise.
                    Bitmap thumbBitmap = BitmapFactory.decodeFile(selectedImagePath, options);
                    if (thumbBitmap != null) {

                        // Images captured from the gallery are having file name so need to resave
                        // the file.
                        newFileName = generateFileName("Image");
                        newFileExtension = ".jpeg";
                        newFileType = "image/jpeg";

                        String newPath = inspection.getDocumentsDirectory() + newFileName + newFileExtension;
                        File pictureFile = new File(newPath);
                        if (pictureFile.exists()) {
                            pictureFile.delete();
                        }
                        UsefulMethods.copyFile(selectedImagePath, newPath);

                        // create a document for the selected image and add it to the inspection
                        Document mDocument = new Document(new JSONObject(), inspection.getId(), inspection.getDocumentsDirectory());

                        mDocument.setFromBackend(false);
                        mDocument.setSubmitted(false);

                        mDocument.setExtension(newFileExtension);
                        mDocument.setFileName(newFileName + newFileExtension);
                        mDocument.setName(newFileName);
                        mDocument.setType(newFileType);
                        mDocument.setEntityType("Record");

                        thumbBitmap.recycle();

                        UsefulMethods.resamplePhoto(mDocument.getFilePath());

                        inspection.addDocument(mDocument);

                        // for updating document lists in interface
                        displayData();
                    }
                }


                // A picked video is copied to VideoN.mp4 in the documents directory without a
                // decode check and is then resampled.
                if (requestCode == AppConstants.REQUESTCODE_GALLERY_VIDEO && data != null) {
                    Uri selectedVideo = data.getData();
                    String selectedVideoPath = UsefulMethods.getPathFromUri(getApplicationContext(), selectedVideo);
                    newFileName = generateFileName("Video");
                    newFileExtension = ".mp4";
                    newFileType = "video/mpeg";

                    String newPath = inspection.getDocumentsDirectory() + newFileName + newFileExtension;
                    File pictureFile = new File(newPath);
                    if (pictureFile.exists()) {
                        pictureFile.delete();
                    }
                    UsefulMethods.copyFile(selectedVideoPath, newPath);

                    Document mDocument = new Document(new JSONObject(), inspection.getId(), inspection.getDocumentsDirectory());

                    mDocument.setFromBackend(false);
                    mDocument.setSubmitted(false);

                    mDocument.setExtension(newFileExtension);
                    mDocument.setFileName(newFileName + newFileExtension);
                    mDocument.setName(newFileName);
                    mDocument.setType(newFileType);
                    mDocument.setEntityType("Record");

                    inspection.addDocument(mDocument);

                    resampleVideos(mDocument);

                }
                // A picked audio file is copied to AudioN.mp3 in the documents directory and is
                // labelled audio/mp3.
                if (requestCode == AppConstants.REQUESTCODE_GALLERY_AUDIO && data != null) {
                    Uri selectedAudio = data.getData();
                    String selectedAudioPath = UsefulMethods.getPathFromUri(getApplicationContext(), selectedAudio);
                    newFileName = generateFileName("Audio");
                    newFileExtension = ".mp3";
                    newFileType = "audio/mp3";

                    String newPath = inspection.getDocumentsDirectory() + newFileName + newFileExtension;
                    File pictureFile = new File(newPath);
                    if (pictureFile.exists()) {
                        pictureFile.delete();
                    }
                    UsefulMethods.copyFile(selectedAudioPath, newPath);

                    Document mDocument = new Document(new JSONObject(), inspection.getId(), inspection.getDocumentsDirectory());

                    mDocument.setFromBackend(false);
                    mDocument.setSubmitted(false);

                    mDocument.setExtension(newFileExtension);
                    mDocument.setFileName(newFileName + newFileExtension);
                    mDocument.setName(newFileName);
                    mDocument.setType(newFileType);
                    mDocument.setEntityType("Record");

                    inspection.addDocument(mDocument);

                    displayData();
                }
            } catch (Exception e) {
            }
        }

        // This runs for every request code and result, including cancellations, so app data is
        // saved and the attachment rows are rebuilt each time.
        AppData.getAppDataMethods().saveAppData();
        loadDocumentsInAView();
    }

    @Override
    public void onBackPressed() {
        // The outbox warning applies only in offline result mode.
        if (AppSettings.getAppSettings().isOfflineModeForResultInspectionEnable()) {
            // The warning appears while submission is unfinished; for example with 3 inspections
            // and 1 resulted, the counter is 1, not 3, so the user is told to submit from the
            // outbox and leaves on OK. After all succeed the counter equals the size and back
            // works at once.
            if (arrayListInspection.get(0).isInspectionMovedToOutBox()
                    && (resultInspectionCounter != arrayListInspection.size())
                    && buttonSubmitInspection.getVisibility() == View.VISIBLE) {
                AlertDialog alertDialog = new AlertDialog.Builder(this).create();
                alertDialog.setTitle("");
                alertDialog.setMessage("The inspections are in the outbox. Please submit it from there later.");
                alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "OK",
                        (dialog, which) -> {
                            super.onBackPressed();
                        });
                alertDialog.show();
            } else {
                super.onBackPressed();
            }
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Routes the hardware back key through onBackPressed so the outbox warning also applies to it.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key goes through onBackPressed; other keys go on to the superclass handler. (Dont remove this method)
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            ActivityResultInspection.this.onBackPressed();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Marks the result as OK for the calling screen before leaving; it is used by the success
     * dialog shown after the last inspection is resulted.
     */
    DialogInterface.OnClickListener dialogClickListenerResultInspection = (dialog, which) -> {
        setResult(RESULT_OK);
        this.onBackPressed();
    };
    // Click listener for all the objects in activity. Distinguish using the id parameter of the
    // view.
    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.buttonSubmitInspection) {
                if (isInspectionsSubmitted()) {
                    UsefulMethods.displayAlert("", "Inspection is Resulted", "OK", ActivityResultInspection.this);
                    return;
                }
                // Only the edited inspection is checked, since setAllInspectionStatuses gives
                // every inspection the same status object.
                if (inspection.getInspectionResultStatus() == null) {
                    UsefulMethods.displayAlert("Select inspection status", "Please select inspection status", "OK", ActivityResultInspection.this);
                    return;
                }
                setAllInspectionComments();
                setAllInspectionDocuments();
                moveInspectionsToOutBox();

                submitInspection();
            }
            if (v.getId() == R.id.buttonAddMedia) {
                // Storage permission is requested first and the tap ends there; the user taps
                // again after granting it.
                if (!UsefulMethods.isExternalStoragePermissionGranted(ActivityResultInspection.this)) {
                    UsefulMethods.requestExternalStoragePermissionGranted(ActivityResultInspection.this);
                    return;
                }
                if (inspection.isSubmitted()) {
                    UsefulMethods.displayAlert("", "Inspection is Resulted", "OK", ActivityResultInspection.this);
                    return;
                }
                // The menu labels double as switch keys below; "Import Document" is offered only
                // when the app setting allows document import.
                ArrayList<String> arrayList = new ArrayList<String>();
                arrayList.add("Capture Image");
                arrayList.add("Import Image");
                if (AppSettings.getAppSettings().isImportDocumentsEnable()) {
                    arrayList.add("Import Document");
                }
                new MaterialDialog.Builder(ActivityResultInspection.this)
                        .title("Please Select")
                        .items(arrayList)
                        .positiveText("Cancel")
                        .itemsCallback((dialog, itemView, which, text) -> {
                            // Dispatches on the tapped label text, so each case string must match
                            // a label added above exactly.
                            switch ("" + String.valueOf(text)) {
                                case "Import Image":
                                    openImageGallery();
                                    break;
                                case "Import Video":
                                    openVideoGallery();
                                    break;
                                case "Import Document":
                                    Common.openImportDocumentIntent(ActivityResultInspection.this);
                                    break;
                                case "Capture Image":
                                    openCameraForImage();
                                    break;
                                case "Capture Video":
                                    openCameraForVideo();
                                    break;
                                default:
                                    break;
                            }
                        }).show();
            } else if (v.getId() == R.id.buttonStandard) {
                if (inspection.isSubmitted()) {
                    UsefulMethods.displayAlert("", "Inspection is Resulted", "OK", ActivityResultInspection.this);
                    return;
                }
                // The static comment type is read both by showStandardComments and by the picker
                // activity, so it has to be set before the call.
                ActivitySelectStandardComment.commentType = ActivitySelectStandardComment.COMMENT.STANDARD;
                showStandardComments();
            } else if (v.getId() == R.id.buttonFavourite) {
                if (inspection.isSubmitted()) {
                    UsefulMethods.displayAlert("", "Inspection is Resulted", "OK", ActivityResultInspection.this);
                    return;
                }
                ActivitySelectStandardComment.commentType = ActivitySelectStandardComment.COMMENT.FAVORITE;
                showStandardComments();
            } else if (v.getId() == R.id.buttonRecent) {
                if (inspection.isSubmitted()) {
                    UsefulMethods.displayAlert("", "Inspection is Resulted", "OK", ActivityResultInspection.this);
                    return;
                }
                ActivitySelectStandardComment.commentType = ActivitySelectStandardComment.COMMENT.RECENT;
                showStandardComments();
            }
        }
    };

    // Opens the time accounting screen for the current inspection
    private void openTimeAccounting() {
        // Hands the inspection to the time accounting screen through the shared static.
        Common.passingInspection = inspection;
        Intent intent = new Intent(this, ActivityTimeAccounting.class);
        startActivityForResult(intent, AppConstants.REQUESTCODE_TIMEACCOUNTING);
    }
    // -------------- Inspection Result code START --------------

    // ArraDocument add and loading code START

    private String generateFileName(String initialString) {
        if (inspection != null) {
            if (inspection.getArrayDocuments() == null) {
                return initialString + 1;
            } else {
                return initialString + (inspection.getArrayDocuments().size() + 1);
            }
        }
        return initialString;
    }

    private void openAudioRecorder() {
        // The target path is fixed and any stale file there is deleted before the recorder
        // receives the path in the "audiopath" extra.
        newFileName = generateFileName("Audio");
        newFileExtension = ".mp3";
        newFileType = "audio/mp3";

        String newPath = inspection.getDocumentsDirectory() + newFileName + newFileExtension;
        File pictureFile = new File(newPath);
        if (pictureFile.exists()) {
            pictureFile.delete();
        }
        Intent intent = new Intent(this, ActivityAudioRecording.class);
        intent.putExtra("audiopath", newPath);
        startActivityForResult(intent, AppConstants.REQUESTCODE_RECORD_AUDIO);
    }

    private void openCameraForImage() {
        // The camera permission is checked before storage; each missing permission is requested
        // and the method returns, and the camera case is resumed from onRequestPermissionsResult.
        if (!UsefulMethods.isOpeningCameraAllowed(this)) {
            cameraPermissonFor = CONSTANT_CAMERA_PERMISSON_FOR_IMAGE;
            UsefulMethods.requestCameraPermissionGranted(this);
            return;
        }
        if (!UsefulMethods.isExternalStoragePermissionGranted(this)) {
            UsefulMethods.requestExternalStoragePermissionGranted(this);
            return;
        }
        newFileName = generateFileName("Image");
        newFileExtension = ".jpeg";
        newFileType = "image/jpeg";

        File photoFile = null;
        File storageDir = new File(inspection.getDocumentsDirectory());
        try {
            // createTempFile puts generated characters between the prefix and the suffix, so the
            // file name differs from newFileName; if creation fails, nothing is launched.
            photoFile = File.createTempFile(newFileName, newFileExtension, storageDir);
        } catch (IOException ex) {
            // Error occurred while creating the File
            ex.printStackTrace();
        }
        if (photoFile != null) {
            // For example a file named "Image3" followed by generated characters and ".jpeg" gives
            // a newFileName of "Image3" plus those characters, which is the name onActivityResult
            // uses to build the document.
            newFileName = photoFile.getName();
            newFileName = newFileName.split(".jpeg")[0];

            Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            // If no app can handle the capture intent, nothing is launched.
            if (takePictureIntent.resolveActivity(getPackageManager()) != null) {
                // The camera receives a FileProvider URI for the temp file under the content
                // provider authority and writes the photo straight into it.
                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(this,
                        getString(R.string.content_provider_authority), photoFile));
                startActivityForResult(takePictureIntent, AppConstants.REQUESTCODE_CAMERA_FOR_IMAGE);
            }
        }
    }

    private void openCameraForVideo() {
        // Uses the same permission order as image capture, but records that the video case should
        // be resumed.
        if (!UsefulMethods.isOpeningCameraAllowed(this)) {
            cameraPermissonFor = CONSTANT_CAMERA_PERMISSON_FOR_VIDEO;
            UsefulMethods.requestCameraPermissionGranted(this);
            return;
        }
        if (!UsefulMethods.isExternalStoragePermissionGranted(this)) {
            UsefulMethods.requestExternalStoragePermissionGranted(this);
            return;
        }
        Intent videoCaptureIntent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
        if (videoCaptureIntent.resolveActivity(getPackageManager()) != null) {
            Uri photoURI = null;
            try {
                newFileName = generateFileName("Video");
                newFileExtension = ".mp4";
                newFileType = "video/mpeg";

                // The output path is directory + VideoN.mp4; its custom provider URI is kept for
                // the result handler, and an existing file at that path is deleted before
                // recording.
                File pictureFile = new File(inspection.getDocumentsDirectory() + newFileName + newFileExtension);
                uriNewMediaFile = CustomProvider.getUriFromFile(pictureFile);

                if (pictureFile.exists()) {
                    pictureFile.delete();
                }

                // The camera receives this FileProvider URI built with the file provider authority
                // string; any exception in this block is swallowed.
                photoURI = FileProvider.getUriForFile(this,
                        getString(R.string.file_provider_authority), pictureFile);

            } catch (Exception ex) {
            }
            videoCaptureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
            startActivityForResult(videoCaptureIntent, AppConstants.REQUESTCODE_CAMERA_FOR_VIDEO);
        }
    }

    /*
    Get the audio file from File Manager
     */
    private void openAudioGallery() {
        // Opens the system picker over external audio media; the result comes back as
        // REQUESTCODE_GALLERY_AUDIO.
        Intent galleryIntent = new Intent(Intent.ACTION_PICK,
                MediaStore.Audio.Media.EXTERNAL_CONTENT_URI);

        startActivityForResult(galleryIntent, AppConstants.REQUESTCODE_GALLERY_AUDIO);
    }

    /*
    Get the video file from File Manager
     */
    private void openVideoGallery() {
        // Opens the system picker over external video media; the result comes back as
        // REQUESTCODE_GALLERY_VIDEO.
        Intent galleryIntent = new Intent(Intent.ACTION_PICK,
                MediaStore.Video.Media.EXTERNAL_CONTENT_URI);

        startActivityForResult(galleryIntent, AppConstants.REQUESTCODE_GALLERY_VIDEO);
    }

    private void openImageGallery()

    {
        // Opens the system picker over external images; the result comes back as
        // REQUESTCODE_GALLERY_IMAGE.
        Intent galleryIntent = new Intent(Intent.ACTION_PICK,
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI);

        startActivityForResult(galleryIntent, AppConstants.REQUESTCODE_GALLERY_IMAGE);
    }


    /**
     * Starts an asynchronous resample of the document's video; the progress dialog shown here is
     * hidden in onResampleComplete.
     */
    private void resampleVideos(Document document) {
        showProgressDialog("", "");

        File originalFile = new File(document.getFilePath());
        // The output path replaces ".mp4" with "test.mp4", for example ".../Video3.mp4" becomes
        // ".../Video3test.mp4"; the document still refers to the original path.
        File resampledFile = new File(document.getFilePath().replace(".mp4", "test.mp4"));

        // change parameters of Resolution
        Resolution resampledResolution = Resolution.RESOLUTION_1080P;
        int videoBitRate = 2097152;
        int frame_interval = 30;
        int desired_frame_rate = 1;
        // pass context, listener, resolution, bit rate, frame interval, desired frame rate;
        // the original file (input) and resampled file (output) are passed to execute.
        ResampleTask resample = new ResampleTask(this, this, resampledResolution, videoBitRate, frame_interval, desired_frame_rate);

        // Both URIs are parsed from plain file paths, so they carry no scheme.
        Uri outFile = Uri.parse(resampledFile.toString());
        Uri inFile = Uri.parse(originalFile.toString());
        resample.execute(inFile, outFile);


    }

    /**
     * Called by ResampleTask when it finishes; it hides the progress dialog and refreshes the view
     * whatever the report says.
     */
    @Override
    public void onResampleComplete(VideoLibErrorReport reason) {
        hideProgressDialog();
        displayData();
    }

    /**
     * Rebuilds one row per document of `inspection`, with an icon chosen by MIME type, and shows
     * the placeholder text only when there are none. Each row opens a View, Rename or Delete menu.
     */
    public void loadDocumentsInAView() {

        linearlayoutDocuments.removeAllViews();

        // for updating document lists in interface
        if (inspection.getArrayDocuments() != null && inspection.getArrayDocuments().size() != 0) {
            textViewAttachPhotosAndVidoes.setVisibility(View.GONE);
        } else {
            textViewAttachPhotosAndVidoes.setVisibility(View.VISIBLE);
            return;
        }

        LayoutInflater inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        for (int index = 0; index < inspection.getArrayDocuments().size(); index++) {
            // for creating interface
            View vi = inflater.inflate(R.layout.row_document_result_inspection, null);
            AppCompatImageView appCompatImageView = vi.findViewById(R.id.appCompactImageView);
            TextView textViewTitle = vi.findViewById(R.id.textViewTitle);

            Document mDocument = inspection.getArrayDocuments().get(index);
            textViewTitle.setText(mDocument.getName());
            // Each document needs a non-null type here, since the type is compared with equals.
            if (mDocument.getType().equals("application/pdf")) {
                appCompatImageView.setImageResource(R.drawable.icon_default_pdf);
            } else if (mDocument.getType().equals("image/x-png") || mDocument.getType().equals("image/jpeg")) {
                // Memory and disk caching are skipped so a file replaced or renamed at the same
                // path shows its current content.
                Glide.with(this).load(new File(mDocument.getFilePath())).apply(RequestOptions.skipMemoryCacheOf(true)).apply(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.NONE)).into(appCompatImageView);
            } else if (mDocument.getType().equals("video/mpeg") && mDocument.getFileName().contains("mp4")) {
                // The default image stays in place until Glide has loaded a frame from the video
                // file.
                appCompatImageView.setImageResource(R.mipmap.icondefaultimage);
                Glide.with(this).load(mDocument.getFilePath()).apply(RequestOptions.skipMemoryCacheOf(true)).apply(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.NONE)).into(appCompatImageView);
            } else if (mDocument.getType().equals("audio/mp3")) {
                appCompatImageView.setImageResource(R.mipmap.icondefaultaudio);
            } else if (mDocument.getType().equalsIgnoreCase("application/vnd.ms-excel") || mDocument.getType().equalsIgnoreCase("application/vnd.openxmlformats-officedocument.spreadsheetml.sheet")) {
                Glide.with(this).load(R.drawable.icon_default_xls).into(appCompatImageView);
            } else if (mDocument.getType().equalsIgnoreCase("application/msword") || mDocument.getType().equalsIgnoreCase("application/vnd.openxmlformats-officedocument.wordprocessingml.document")) {
                Glide.with(this).load(R.drawable.icon_default_doc).into(appCompatImageView);
            } else if (mDocument.getType().equalsIgnoreCase("application/vnd.ms-powerpoint") || mDocument.getType().equalsIgnoreCase("application/vnd.openxmlformats-officedocument.presentationml.presentation")) {
                Glide.with(this).load(R.drawable.icon_default_ppt).into(appCompatImageView);
            } else if (mDocument.getType().equalsIgnoreCase("text/plain")) {
                Glide.with(this).load(R.drawable.icon_default_txt).into(appCompatImageView);
            } else {
                appCompatImageView.setImageResource(R.mipmap.icondefaultunknown);
            }
            // for setting position and reference variable in current properties
            vi.setTag(index);
            vi.setOnClickListener(v -> {
                int pos = (int) v.getTag();

                new MaterialDialog.Builder(ActivityResultInspection.this)
                        .title("Please Select")
                        .items("View", "Rename", "Delete")
                        .positiveText("Cancel")
                        .itemsCallback((dialog, itemView, which, text) -> {
                            switch ("" + String.valueOf(text)) {
                                case "Rename":
                                    renameDocument(pos);
                                    break;
                                case "View":
                                    openDocument(pos);
                                    break;
                                case "Delete":
                                    // Removes the entry from the inspection's list and redraws,
                                    // which renumbers the row tags.
                                    inspection.getArrayDocuments().remove(pos);

                                    loadDocumentsInAView();
                                    break;
                            }
                        }).show();


            });

            linearlayoutDocuments.addView(vi);
        }
    }

    /**
     * The inspection and index go through Common statics; PDF, PNG and JPEG open in the in-app
     * viewer, while other types go to an external app through a FileProvider URI with read
     * permission granted.
     */
    private void openDocument(int pos) {
        Common.passingInspection = inspection;
        Common.passingIndex = pos;
        Document mDocument = inspection.getArrayDocuments().get(pos);
        if (mDocument.getType().equals("application/pdf") || mDocument.getType().equals("image/x-png") || mDocument.getType().equals("image/jpeg")) {
            startActivityForResult(new Intent(this, ActivityDocumentView.class), AppConstants.REQUESTCODE_DCUMENT_VIEW);
        } else {
            try {
                Intent intentOpenFile = new Intent(Intent.ACTION_VIEW);

                String mimetype = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ActivityDocumentView.fileExt(mDocument.getFilePath()));
                File selectedDocument = new File(mDocument.getFilePath());

                intentOpenFile.setDataAndType(FileProvider.getUriForFile(ActivityResultInspection.this,
                        getString(R.string.content_provider_authority),
                        selectedDocument), mimetype);
                intentOpenFile.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                startActivity(intentOpenFile);
            } catch (Exception e) {
                Log.d("DocumentException", e.toString());
            }
        }
    }


    /**
     * The dialog stays open while the entered name equals any existing document name, including
     * the document's own. Otherwise the name and file name change, for example "Image3" with
     * ".jpeg" renamed to "Front" gives "Front.jpeg", and the file on disk is renamed when it
     * exists.
     */
    private void renameDocument(int pos) {
        new MaterialDialog.Builder(this)
                .title("Rename File")
                .content(inspection.getArrayDocuments().get(pos).getName())
                .inputType(InputType.TYPE_CLASS_TEXT)
                // kept open so a duplicate name can be corrected
                .autoDismiss(false)
                .input(null, null, (dialog, input) -> {
                    String name = input.toString();
                    for (int index = 0; index < inspection.getArrayDocuments().size(); index++) {
                        if (inspection.getArrayDocuments().get(index).getName().equals(name)) {
                            return;
                        }
                    }
                    dialog.dismiss();
                    File oldFile = new File(inspection.getArrayDocuments().get(pos).getFilePath());
                    inspection.getArrayDocuments().get(pos).setName(name);

                    inspection.getArrayDocuments().get(pos).setFileName(name + inspection.getArrayDocuments().get(pos).getExtension());

                    File newFile = new File(inspection.getArrayDocuments().get(pos).getFilePath());
                    if (oldFile.exists()) {
                        oldFile.renameTo(newFile);
                    }
                    loadDocumentsInAView();
                }).show();
    }

    // ArraDocument add and loading code END

    // -------------- Inspection Result code END --------------


    // -------------- Standard Comment code START --------------
    public void deserializeStandardAndRecentComments() {
        // The file named standardComments fills the favourite list and recentComments fills the
        // recent list, both from the app's external directory; a missing or empty file gives an
        // empty list, so the favourite check later reports none.
        ArrayList<String> arrayStandardComments;
        ArrayList<String> arrayRecentComments;

        arrayStandardComments = (ArrayList<String>) UsefulMethods.deSerialize(AppFilePaths.getAppFilePath().getExternalDirectoryWithAppName() + "standardComments");
        if (arrayStandardComments != null && arrayStandardComments.size() > 0) {
            AccelaConstants.setArrayFavouriteComments(arrayStandardComments);
        } else {
            AccelaConstants.setArrayFavouriteComments(new ArrayList<>());
        }

        arrayRecentComments = (ArrayList<String>) UsefulMethods.deSerialize(AppFilePaths.getAppFilePath().getExternalDirectoryWithAppName() + "recentComments");
        if (arrayRecentComments != null && arrayRecentComments.size() > 0) {
            AccelaConstants.setArrayRecentComments(arrayRecentComments);
        } else {
            AccelaConstants.setArrayRecentComments(new ArrayList<>());
        }
    }

    public void showStandardComments() {

        // RECENT opens the picker at once, FAVORITE opens it only when favourites exist, and
        // STANDARD first fetches from the server.
        if (ActivitySelectStandardComment.commentType == ActivitySelectStandardComment.COMMENT.STANDARD) {
            // The reply reaches the standard comments observer, which opens the picker.
            showProgressDialog(getString(R.string.messagePleaseWait), getString(R.string.messagePleaseWait));
            AccelaAPIs.getStandardComments(AccelaConstants.STANDARD_COMMENT_GROUP, null);
        } else if (ActivitySelectStandardComment.commentType == ActivitySelectStandardComment.COMMENT.RECENT) {
            openSelectStandardCommentDialog();
        } else if (ActivitySelectStandardComment.commentType == ActivitySelectStandardComment.COMMENT.FAVORITE) {
            if (AccelaConstants.isFavouriteStandardCommentsAvailable() == true) {
                openSelectStandardCommentDialog();
            } else {
                UsefulMethods.displayAlert("", getResources().getString(R.string.youDoNotHaveAnyFavoriteComment), "ok", this);
            }
        }
    }

    // -------------- Standard Comment code END --------------

    private void submitInspection() {
        // Resumes the inspection at resultInspectionCounter at its first unfinished stage:
        // documents, then time accounting, then the result. For example, an inspection whose
        // documents are already marked submitted goes straight to time accounting.
        inspection = arrayListInspection.get(resultInspectionCounter);
        if (!inspection.isDocumentsSubmitted()) {
            performSubmitImages();
        } else if (!inspection.isTimeAccountingSubmitted()) {
            submitTimeAccounting();
        } else {
            performResultInspection();
        }
    }

    /* Images are submitted here first */
    private void performSubmitImages() {

        // Only documents not yet from the backend are uploaded, so a retry skips the ones already
        // sent.
        uploadingDocuments = getLocalDocuments(inspection);
        uploadingCounter = 0;

        if (uploadingDocuments.size() > 0) {
            showProgressDialog(getResources().getString(R.string.messageResultingInspection), getResources().getString(R.string.messagePleaseWait));
            // Only the first upload starts here; the handler starts each next one when the
            // previous reply succeeds.
            Document doc = uploadingDocuments.get(uploadingCounter);

            AccelaAPIs.uploadInspectionDocument(inspection.getId(), AccelaConstants.getCurrentDocumentGroup(),
                    AccelaConstants.getCurrentDocumentCategory(), doc.getFileName(), doc.getType(),
                    UsefulMethods.getByteFromFilePath(doc.getFilePath()), inspection.getId(), this);
        } else {
            // With no local documents the chain moves straight on to time accounting.
            uploadingDocuments = null;
            submitTimeAccounting();
        }
    }

    /* Time Accounting Are submited here after documents */
    private void submitTimeAccounting() {
        // Only the first time accounting entry is sent, wrapped in a one-element JSON array for
        // the inspection; with none, the chain goes straight to resulting.
        if (inspection.getArrayTimeAccountings() != null && inspection.getArrayTimeAccountings().size() > 0) {

            JSONObject timeAccountingObject = inspection.getArrayTimeAccountings().get(0).getPayLoad();
            showProgressDialog(getResources().getString(R.string.messageAddingTimeAccounting), getResources().getString(R.string.messagePleaseWait));

            JSONArray jsonArray = new JSONArray();
            jsonArray.put(timeAccountingObject);
            AccelaAPIs.addTimeAccounting(jsonArray, "/inspections/", inspection.getId(), this);
        } else {
            performResultInspection();
        }
    }

    // Last method called for resulting records.
    private void performResultInspection() {
        // Every date and time field is taken from the same Date, so the result, completion and
        // submit stamps all agree.
        showProgressDialog(getResources().getString(R.string.messageResultingInspection),
                getResources().getString(R.string.messagePleaseWait));

        Date date = new Date();
        String totalTime;
        if (inspection.getArrayTimeAccountings() != null && inspection.getArrayTimeAccountings().size() > 0) {
            // The total time is the first time accounting entry's duration in HH:mm, or empty when
            // there is none.
            totalTime = AppDateFormatMethods.getDisplayTimeHHmm(inspection.getArrayTimeAccountings().get(0).getDateDuration());
        } else {
            totalTime = "";
        }

        Common.getLoggedInUser();

        try {
            String thisId = inspection.getRecordId().getValue() + "-" + inspection.getId();

            JSONObject object = new JSONObject();
            object.put("isAutoAssign", "true");
            object.put("totalTime", totalTime);
            object.put("resultDate", AppDateFormatMethods.getDisplayDateyyyyMMddHHmmss(date));
            object.put("completedDate", AppDateFormatMethods.getDisplayDateyyyyMMdd(date));
            object.put("completedTime", AppDateFormatMethods.getDisplayTimehhmm(date));
            object.put("completedAMPM", AppDateFormatMethods.getDisplayAMPM(date));
            object.put("submitDate", AppDateFormatMethods.getDisplayDateyyyyMMdd(date));
            object.put("submitTime", AppDateFormatMethods.getDisplayTimehhmm(date));
            object.put("submitAMPM", AppDateFormatMethods.getDisplayAMPM(date));

            object.put("vehicleId", getString(R.string.vehicle_id));

            JSONObject jObjStatus = new JSONObject();
            // Text and value both carry the status's result value, the same string the picker
            // displays.
            jObjStatus.put("text", inspection.getInspectionResultStatus().getResult().getValue());
            jObjStatus.put("value", inspection.getInspectionResultStatus().getResult().getValue());
            object.put("status", jObjStatus);
            object.put("resultComment", inspection.getResultComment());

            JSONArray jsonArrayComments = new JSONArray();
            JSONObject jsonObjectComment = new JSONObject();
            // The comment is sent both as resultComment and as a single comment entry stamped with
            // the logged-in user's full name and the result time.
            jsonObjectComment.put("content", inspection.getResultComment());
            jsonObjectComment.put("fillDate", AppDateFormatMethods.getDisplayDateyyyyMMddHHmmss(date));
            jsonObjectComment.put("fillPeopleName", Common.getLoggedInUser().getFullName());
            jsonArrayComments.put(jsonObjectComment);

            object.put("comments", jsonArrayComments);
            JSONObject object2 = new JSONObject();
            object2.put("inspector", AccelaAPIs.getUserID());
            object.put("inspector", object2);

            AccelaAPIs.resultInspection(object, inspection.getId(), this);
        } catch (Exception e) {
            hideProgressDialog();
            UsefulMethods.displayAlert("Inspection not resulted.", getString(R.string.messageUnknownError), "OK", this);
            if (Common.IS_DEBUGMODE_ON)
                Log.d("", e.getMessage());
        }
    }

    /**
     * Returns the documents not marked as from the backend; a null or empty list gives an empty
     * result, never null.
     */
    private ArrayList<Document> getLocalDocuments(Inspection inspection) {
        ArrayList<Document> documents = new ArrayList<>();
        if (inspection.getArrayDocuments() != null && inspection.getArrayDocuments().size() > 0) {
            for (Document document : inspection.getArrayDocuments()) {
                if (!document.isFromBackend()) documents.add(document);
            }
        }
        return documents;
    }

    private void sendNotification(HashMap<String, String> notificationData, String notificationCode) {
        // Builds the notification intent and resets the result inspection live data
        Intent localIntent = new Intent(notificationCode);
        localIntent.putExtra("data", notificationData);
        AppNotifications.getInstance().setResultInspectionLiveData(null);
    }

    /**
     * Dispatches each reply by task ID, and every error branch stops the chain at its current
     * step. Success moves to the next step: upload, then time accounting, then result, then the
     * next inspection.
     */
    private void handleAccelaResponseOnMainThread(AccelaApiResponse accelaApiResponse) {
        if (accelaApiResponse.accelaTaskID == AccelaConstants.TASK_ID_RESULT_INSPECTION) {
            // On failure the counter is left as it is, so submitting again resumes with the same
            // inspection.
            if (accelaApiResponse.errorMessage.equals("") == false) {
                hideProgressDialog();
                UsefulMethods.displayAlert("Inspection not resulted.", accelaApiResponse.errorMessage, "OK", this);

                if (AppSettings.getAppSettings().isOfflineModeForResultInspectionEnable()) {
                    sendNotification(null, AppConstants.NotificationInspectionResulted);
                }
                return;
            }
            // The counter is raised before the check; for example with 2 inspections the first
            // success gives 1, so the second one is sent, and the second success gives 2, which
            // shows the success dialog.
            resultInspectionCounter++;
            inspection.setSubmitted(true);

            inspection.setInspectionMovedToOutBox(false);
            AppData.getData().submittedInspections.add(inspection);
            // A resulted inspection is moved into the submitted list and removed from the stored
            // app data.
            AppData.getAppDataMethods().removeInspection(inspection.getRecordId().getId(), inspection.getId());
            sendNotification(null, AppConstants.NotificationInspectionResulted);

            if (resultInspectionCounter == arrayListInspection.size()) {
                hideProgressDialog();
                UsefulMethods.displayAlertWithListeners("", "Inspection(s) resulted successfully",
                        getString(R.string.title_buttonOK), "", "", this,
                        dialogClickListenerResultInspection);
            } else {
                submitInspection();
            }
        }
        if (accelaApiResponse.accelaTaskID == AccelaConstants.TASK_ID_ADD_TIMEACCOUNTING) {
            if (accelaApiResponse.errorMessage.equals("") == false) {
                hideProgressDialog();
                UsefulMethods.displayAlert("Time Accounting not added", accelaApiResponse.errorMessage, "OK", this);
                return;
            }
            // Resulting starts only after time accounting succeeds.
            performResultInspection();
        }

        if (accelaApiResponse.accelaTaskID == AccelaConstants.TASK_ID_UPLOAD_DOCUMENT) {
            if (accelaApiResponse.errorMessage.equals("") == false) {
                hideProgressDialog();
                UsefulMethods.displayAlert("Document not uploaded", accelaApiResponse.errorMessage, "OK", this);
                return;
            }

            // The counter has not been advanced yet, so this is the document whose upload just
            // finished.
            Document doc = uploadingDocuments.get(uploadingCounter);

            if (accelaApiResponse.apiResponse.has("result")) {
                try {
                    // the previous id was set for mobile's purpose to handle the document api,
                    // after success set the official id generated by accela backend.
                    JSONObject jsonObject = accelaApiResponse.apiResponse.getJSONArray("result").getJSONObject(0);
                    // The backend ID from the first entry of "result" replaces the local ID, and
                    // marking the document as from the backend keeps getLocalDocuments from
                    // uploading it again.
                    doc.setId(jsonObject.getString("id"));
                    doc.setFromBackend(true);
                } catch (Exception e) {
                    if (Common.IS_DEBUGMODE_ON) {
                        Log.d("", e.getMessage());
                    }
                }
            }

            uploadingCounter += 1;
            // For example with 3 local documents, the third success makes the counter 3, so the
            // list is cleared and time accounting follows; otherwise the next document is
            // uploaded.
            if (uploadingCounter == uploadingDocuments.size()) {
                uploadingCounter = 0;
                uploadingDocuments.clear();
                uploadingDocuments = null;
                submitTimeAccounting(); // submit Time Accounting after images submit success
            } else {
                doc = uploadingDocuments.get(uploadingCounter);
                AccelaAPIs.uploadInspectionDocument(inspection.getId(), AccelaConstants.getCurrentDocumentGroup(), AccelaConstants.getCurrentDocumentCategory(), doc.getFileName(), doc.getType(), UsefulMethods.getByteFromFilePath(doc.getFilePath()), doc.getDescription(), this);
            }
        }
        // Hides progress and persists app data, then reports a null response, a status other than
        // 200 or a missing "result" in a snackbar; errors while reading the JSON are ignored.
        if (accelaApiResponse.accelaTaskID == AccelaConstants.TASK_ID_GET_INSPECTION_RESULT_STATUSES) {
            hideProgressDialog();
            AppData.getAppDataMethods().saveAppData();

            if (accelaApiResponse.apiResponse == null) {
                Snackbar.make(findViewById(android.R.id.content), accelaApiResponse.errorMessage, Snackbar.LENGTH_LONG)
                        .setAction("Action", null).show();
                return;
            }

            try {
                if (accelaApiResponse.apiResponse.has("status") && accelaApiResponse.apiResponse.getInt("status") != 200) {
                    Snackbar.make(findViewById(android.R.id.content), getString(R.string.messageUnknownError), Snackbar.LENGTH_LONG)
                            .setAction("Action", null).show();
                    return;
                }
                if (!accelaApiResponse.apiResponse.has("result")) {
                    Snackbar.make(findViewById(android.R.id.content), getString(R.string.messageUnknownError), Snackbar.LENGTH_LONG)
                            .setAction("Action", null).show();
                    return;
                }
            } catch (Exception e) {
            }

        }
        // The "resultGroup" of the first result entry is used to request the statuses for this
        // inspection, and the progress dialog stays up until that reply arrives.
        if (accelaApiResponse.accelaTaskID == AccelaConstants.TASK_ID_GET_INSPECTION_RESULT_GROUPS) {

            if (accelaApiResponse.apiResponse == null) {
                Snackbar.make(findViewById(android.R.id.content), accelaApiResponse.errorMessage, Snackbar.LENGTH_LONG)
                        .setAction("Action", null).show();
                hideProgressDialog();
                return;
            }

            try {
                if (accelaApiResponse.apiResponse.has("status") && accelaApiResponse.apiResponse.getInt("status") != 200) {
                    Snackbar.make(findViewById(android.R.id.content), getString(R.string.messageUnknownError), Snackbar.LENGTH_LONG)
                            .setAction("Action", null).show();
                    hideProgressDialog();
                    return;
                }

                JSONArray jsonArray = accelaApiResponse.apiResponse.getJSONArray("result");
                JSONObject jsonObject = jsonArray.getJSONObject(0);
                String resultGroup = jsonObject.getString("resultGroup");

                AccelaAPIs.getInspectionResultStatuses(inspection.getId(), resultGroup, this);

            } catch (Exception e) {
                hideProgressDialog();
                Snackbar.make(findViewById(android.R.id.content), getString(R.string.messageUnknownError), Snackbar.LENGTH_LONG)
                        .setAction("Action", null).show();
            }

        }
    }

    @Override
    public void onTaskCompleted(final AccelaApiResponse accelaApiResponse) {
        // The reply is handled on the main looper through mainThreadHandler, whatever thread
        // delivers it, because the handler updates views and dialogs.
        Runnable myRunnable = () -> handleAccelaResponseOnMainThread(accelaApiResponse);
        mainThreadHandler.post(myRunnable);
    }
}
