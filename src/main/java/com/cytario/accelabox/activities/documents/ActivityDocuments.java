/*
 * Shows the documents attached to one record and lets the user add, open, rename, delete and
 * upload them. The record comes from Common.passingRecord, or from the instance retained across a
 * configuration change. The adapter is bound to the record's own document list, so every change to
 * that list is shown by calling notifyDataSetChanged. Adding a document by camera, recorder,
 * gallery or file import is split into two steps: the launcher stores newFileName and newFileType,
 * and the matching onActivityResult branch reads them back and inserts a Document at index zero.
 * Upload sends the local documents one at a time, and each AccelaTask response triggers the next
 * upload on the main thread.
 */
package com.cytario.accelabox.activities.documents;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.InputType;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatButton;
import androidx.core.content.FileProvider;

import com.afollestad.materialdialogs.MaterialDialog;
import com.cytario.accela.AccelaAPIs;
import com.cytario.accela.AccelaConstants;
import com.cytario.accela.activitiesinterfaces.AccelaTask;
import com.cytario.accela.activitiesinterfaces.AccelaTaskNew;
import com.cytario.accela.datastructures.AccelaApiResponse;
import com.cytario.accela.datastructures.Document;
import com.cytario.accela.datastructures.Record;
import com.cytario.accelabox.AppConstants;
import com.cytario.accelabox.AppSettings;
import com.cytario.accelabox.R;
import com.cytario.accelabox.activities.ActivityAudioRecording;
import com.cytario.accelabox.activities.MyAppCompatActivity;
import com.cytario.accelabox.utilities.Common;
import com.cytario.accelabox.utilities.RealPathUtil;
import com.cytario.accelabox.utilities.UsefulMethods;
import com.cytario.shared.videolib.VideoLibErrorReport;
import com.cytario.shared.videolib.VideoLibInterfaceTask;
import com.daasuu.mp4compose.FillMode;
import com.daasuu.mp4compose.composer.Mp4Composer;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONObject;

/**
 * Implements AccelaTask to receive upload responses, which are reposted to the main looper before
 * any UI work, and VideoLibInterfaceTask, whose onResampleComplete only redraws the list.
 */
public class ActivityDocuments extends MyAppCompatActivity implements VideoLibInterfaceTask, AccelaTask {
    ListView listView;
    FloatingActionButton floatingActionButtonAdd;
    FloatingActionButton floatingActionButtonDelete;

    /**
     * Created lazily by displayData the first time the record has at least one document, so it is
     * null before that. The edit-mode toggles check for null before using it.
     */
    AdapterDocuments adapterDocuments;
    /**
     * Holds the document list that the adapter displays. Inserts, removals and selection flags are
     * all made on this list and then made visible with notifyDataSetChanged.
     */
    private Record record;

    TextView textviewMessage;
    AppCompatButton buttonUpdate;
    MenuItem menuItemEdit;
    MenuItem menuItemCancel;

    // for file capture
    private String newFileName;
    /**
     * newFileName and newFileType are written just before another activity is launched and are
     * read when its result arrives. Their values must therefore survive until the matching
     * onActivityResult branch runs.
     */
    private String newFileType;

    /**
     * Created in onCreate on the main looper. onTaskCompleted posts through it, so it must exist
     * before any upload starts.
     */
    Handler mainThreadHandler = null;
    ProgressDialog progressDialog;
    /**
     * Index into uploadingDocuments of the document currently being uploaded. It is reset to zero
     * when a batch starts and again when the batch finishes.
     */
    int uploadingCounter = 0;
    /**
     * Snapshot of the local documents, taken when Update is pressed. It is set to null after the
     * last response of a successful batch.
     */
    ArrayList<Document> uploadingDocuments = null;

    String CONSTANT_CAMERA_PERMISSON_FOR_IMAGE = "image";
    String CONSTANT_CAMERA_PERMISSON_FOR_VIDEO = "video";

    /**
     * Records which capture asked for camera permission, so that onRequestPermissionsResult can
     * resume that capture. It is compared with equals against the two constants above.
     */
    String cameraPermissonFor = CONSTANT_CAMERA_PERMISSON_FOR_IMAGE;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_listview);

        setupActionBar();
        applyFontOnCompleteView(R.id.mainView);

        mainThreadHandler = new Handler(getMainLooper());

        // initializeActivityReferences makes the Update button visible. The next line hides it
        // again until displayData decides from the local documents whether it should show.
        initializeActivityReferences();
        buttonUpdate.setVisibility(View.GONE);

        // A record retained across rotation takes priority over the static hand-off. The static is
        // cleared after it is read, so a later launch cannot pick up this record again.
        Record retained = (Record) getLastCustomNonConfigurationInstance();
        this.record = retained != null ? retained : Common.passingRecord;
        Common.passingRecord = null;

        // Needs record to be assigned first, because it reads the record's document list.
        displayData();
    }

    @Override
    public Object onRetainCustomNonConfigurationInstance() {
        // Returns the record so that the recreated activity can take it back in onCreate instead
        // of reading Common.passingRecord again.
        return record;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);

        getMenuInflater().inflate(R.menu.menu_edit_with_cancel, menu);
        menuItemEdit = menu.findItem(R.id.menuItemEdit);
        menuItemCancel = menu.findItem(R.id.menuItemCancel);

        // The menu starts in view mode: Edit is shown, Cancel is hidden and only the add button is
        // visible. The Edit item is then hidden entirely when the record has no documents.
        disableEditing();
        //-- make invisible when record documents array is empty
        if (record.getArrayDocuments().size() == 0)
            menuItemEdit.setVisible(false);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        if (itemId == R.id.menuItemEdit) {
            // Edit switches to edit mode only when at least one document is local, meaning not yet
            // from the backend. With none, the tap does nothing. Every item reports that it was
            // handled.
            ArrayList<Document> localDocuments = getLocalDocuments();
            if(localDocuments.size()>0){
                enableEditing();
            }
        } else if (itemId == R.id.menuItemCancel) {
            disableEditing();
        } else if (itemId == android.R.id.home) {
            onBackPressed();
        }
        return true;
    }

    /**
     * One shared clickListener serves the add, delete and Update buttons and tells them apart by
     * view id. It also has a branch for R.id.buttonRename, which expects an int row index as the
     * view's tag.
     */
    public void initializeActivityReferences() {

        this.listView = findViewById(R.id.listView);

        this.floatingActionButtonAdd = findViewById(R.id.floatingActionButtonAdd);
        this.floatingActionButtonDelete = findViewById(R.id.floatingActionButtonDelete);

        this.listView.setOnItemClickListener(itemClickListener);

        this.floatingActionButtonAdd.setOnClickListener(this.clickListener);
        this.floatingActionButtonDelete.setOnClickListener(this.clickListener);

        this.textviewMessage = this.findViewById(R.id.textViewMessage);
        this.buttonUpdate = findViewById(R.id.buttonAnyAction);
        this.buttonUpdate.setText(this.getString(R.string.title_buttonUpdate));
        this.buttonUpdate.setVisibility(View.VISIBLE);
        this.buttonUpdate.setOnClickListener(this.clickListener);
    }

    /**
     * The adapter is built once over the record's own list, and later calls only notify it because
     * the list is changed in place. The Update button is shown exactly when getLocalDocuments is
     * non-empty. For example, with three documents of which one is not from the backend, the list
     * is shown and Update is visible.
     */
    public void displayData() {
        if (this.record.getArrayDocuments() != null && this.record.getArrayDocuments().size() > 0) {
            this.textviewMessage.setVisibility(View.GONE);

            if (this.adapterDocuments == null) {
                this.adapterDocuments = new AdapterDocuments(this, this.record.getArrayDocuments(), checkedChangeListener);
                this.listView.setAdapter(this.adapterDocuments);
            } else {
                this.adapterDocuments.notifyDataSetChanged();
            }
        } else {
            this.textviewMessage.setVisibility(View.VISIBLE);
            this.textviewMessage.setText(this.getString(R.string.messageDocumentsNotFound));
        }

        ArrayList<Document> localDocuments = getLocalDocuments();
        if (localDocuments.size() > 0)
            this.buttonUpdate.setVisibility(View.VISIBLE);
        else
            this.buttonUpdate.setVisibility(View.GONE);

    }

    /**
     * Returns to view mode: Edit is shown, Cancel is hidden, and the add button replaces the
     * delete button. The adapter is told to leave edit display mode.
     */
    public void disableEditing() {
        this.menuItemEdit.setVisible(true);
        this.menuItemCancel.setVisible(false);
        this.findViewById(R.id.floatingActionButtonAdd).setVisibility(View.VISIBLE);
        this.findViewById(R.id.floatingActionButtonDelete).setVisibility(View.GONE);
        if (this.adapterDocuments != null) {
            this.adapterDocuments.setDisplayModeEdit(false);
            this.adapterDocuments.notifyDataSetChanged();
        }
    }

    /**
     * Enters edit mode: Cancel is shown, and the delete button replaces the add button. The
     * adapter is switched to edit display mode, and while it is in that mode the item click
     * listener ignores taps.
     */
    public void enableEditing() {
        this.menuItemEdit.setVisible(false);
        this.menuItemCancel.setVisible(true);
        this.findViewById(R.id.floatingActionButtonAdd).setVisibility(View.GONE);
        this.findViewById(R.id.floatingActionButtonDelete).setVisibility(View.VISIBLE);
        if (this.adapterDocuments != null) {
            this.adapterDocuments.setDisplayModeEdit(true);
            this.adapterDocuments.notifyDataSetChanged();
        }
    }

    //---- intent response

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent resultIntent) {
        super.onActivityResult(requestCode, resultCode, resultIntent);


        // Every returning activity, including a cancelled one, drops the screen back to view mode
        // before its result is processed.
        disableEditing();

        if(null != resultIntent){
            Log.d("IntentData",resultIntent.toString());
        }

        // 47: import document
        if ((requestCode == AppConstants.REQUESTCODE_DOCUMENT_IMPORT) && (resultCode != RESULT_CANCELED)) {

            if (resultIntent != null) {
                // RealPathUtil turns the content Uri into a filesystem path. A null path adds
                // nothing and is only logged below. This branch accepts any result code except
                // RESULT_CANCELED.
                String path = RealPathUtil.getRealPath(this, resultIntent.getData());

                if (path != null) {
                    // The document starts with empty JSON plus the record id and documents
                    // directory. Its File initially points at the picked source path.
                    Document importDocument = new Document(new JSONObject(), this.record.getId(), this.record.getDocumentsDirectory());
                    importDocument.setFile(new File(path));

                    Boolean fileExists;

                    fileExists = importDocument.getFile().exists();

                    if (fileExists) {

                        importDocument.setDateUploaded(Calendar.getInstance().getTime());

                        //Set Default Parameters

                        importDocument.setCategory("Document");
                        importDocument.setSubmitted(false);

                        // The extension keeps its leading dot and is taken from the last dot in
                        // the path. For example, "/sdcard/Download/report.pdf" gives ".pdf".
                        String extension = importDocument.getFile().getPath().substring(importDocument.getFile().getPath().lastIndexOf("."));
                        importDocument.setExtension(extension);

                        importDocument.setFileName(importDocument.getFile().getName());
                        importDocument.setName(importDocument.getFile().getName());

                        importDocument.setFile(importDocument.getFile());

                        importDocument.setEntityType("Record");

                        // Index zero places the newest document at the top of the list.
                        this.record.addDocumentAtZeroIndex(importDocument);

                        // copy the picked file into the record's documents directory
                        String destinationPath = this.record.getDocumentsDirectory() + importDocument.getFile().getName();

                        File file = new File(destinationPath);

                        if (file.exists())
                            file.delete();

                        UsefulMethods.copyFile(path, destinationPath);

                        // update GUI
                        displayData();
                    } else {
                        Toast.makeText(this, "File does not exist", Toast.LENGTH_SHORT).show();
                        Log.d("FileExists", "False");
                    }
                }
                Log.d("DocumentPath", (path == null) ? "Invalid path" : path);
            }

        // 32: capture image
        } else if ((requestCode == AppConstants.REQUESTCODE_CAMERA_FOR_IMAGE) && (resultCode == RESULT_OK)) {
            // newFileName here is the name that UsefulMethods.openCameraForImage returned when the
            // camera was launched. The inner catch reports ordinary exceptions in a toast. The
            // outer catch of Throwable also covers errors such as OutOfMemoryError that come from
            // resampling the photo. Both paths request garbage collection.
            try {
                try {

                    Document imageDocument = new Document(this.record.getDocumentsDirectory() + this.newFileName, "OFD-PHOTOS");

                    imageDocument.setDateUploaded(Calendar.getInstance().getTime());

                    imageDocument.setSubmitted(false);
                    imageDocument.setFileName(newFileName);
                    imageDocument.setName(newFileName);
                    imageDocument.setEntityType("Record");

                    // The captured photo is rewritten in place before it is listed, so the stored
                    // file is the resampled one.
                    UsefulMethods.resamplePhoto(imageDocument.getFilePath());
                    //-- add document
                    this.record.addDocumentAtZeroIndex(imageDocument);

                    // update GUI
                    this.displayData();

                } catch (Exception e2) {
                    try {
                        // show error message
                        Toast.makeText(this, e2.getMessage(), Toast.LENGTH_SHORT).show();
                    } catch (Exception e3) {
                    }
                }
                System.gc();
            } catch (Throwable e) {
                System.gc();
                Toast.makeText(getApplicationContext(), e.getMessage(), Toast.LENGTH_LONG).show();
            }

        // 33: capture video
        } else if ((requestCode == AppConstants.REQUESTCODE_CAMERA_FOR_VIDEO) && (resultCode == RESULT_OK)) {
            try {
                try {

                    Document videoDocument = new Document(new JSONObject(), this.record.getId(), this.record.getDocumentsDirectory());

                    videoDocument.setDateUploaded(Calendar.getInstance().getTime());
                    videoDocument.setFromBackend(false);

                    videoDocument.setSubmitted(false);
                    videoDocument.setFileName(newFileName);
                    videoDocument.setName(newFileName);
                    videoDocument.setType(newFileType);
                    videoDocument.setEntityType("Record");

                    //-- add document
                    this.record.addDocumentAtZeroIndex(videoDocument);

                    // reduce quality of video files
                    this.resampleVideos(videoDocument);

                    // update GUI
                    this.displayData();
                } catch (Exception e2) {
                    try {
                        // show error message
                        Toast.makeText(this, e2.getMessage(), Toast.LENGTH_SHORT).show();
                    } catch (Exception e3) {
                    }
                }
                System.gc();
            } catch (Throwable e) {
                System.gc();
                Toast.makeText(getApplicationContext(), e.getMessage(), Toast.LENGTH_LONG).show();
            }

        // 34: capture audio
        } else if ((requestCode == AppConstants.REQUESTCODE_RECORD_AUDIO) && (resultCode == RESULT_OK)) {

            // A RESULT_OK that arrives without a result Intent adds nothing, even though only the
            // stored name is used here.
            if (resultIntent != null) {

                // The audio document takes the name given to the recorder, with its ".mp3"
                // extension, and type audio/mp3.
                this.newFileName = this.newFileName + ".mp3";
                this.newFileType = "audio/mp3";

                Document audioDocument = new Document(new JSONObject(), this.record.getId(), this.record.getDocumentsDirectory());

                audioDocument.setDateUploaded(Calendar.getInstance().getTime());
                audioDocument.setFromBackend(false);

                audioDocument.setSubmitted(false);
                audioDocument.setFileName(newFileName);
                audioDocument.setName(newFileName);
                audioDocument.setType(newFileType);
                audioDocument.setEntityType("Record");

                //-- add document into array
                this.record.addDocumentAtZeroIndex(audioDocument);

                // update GUI
                this.displayData();

            }
        // 30: image picked from gallery
        } else if (requestCode == AppConstants.REQUESTCODE_GALLERY_IMAGE && null != resultIntent) {

            this.newFileName = UsefulMethods.generateFileName("Image") + ".jpeg";
            this.newFileType = "image/jpeg";

            String file = this.record.getDocumentsDirectory() + newFileName;
            Uri uri = resultIntent.getData();
            UsefulMethods.copyFileUsingUri(getContentResolver(), uri, file);

            Document imageDocument = new Document(file, "OFD-PHOTOS");
            UsefulMethods.resamplePhoto(imageDocument.getFilePath());

            //-- add document
            this.record.addDocumentAtZeroIndex(imageDocument);
            this.displayData();

        // 31: video picked from gallery
        } else if (requestCode == AppConstants.REQUESTCODE_GALLERY_VIDEO && null != resultIntent) {
            try {

                Uri currImageURI = resultIntent.getData();
                String path = UsefulMethods.getPathFromUri(getApplicationContext(), currImageURI);

                this.newFileName = UsefulMethods.generateFileName("Video");
                this.newFileType = "video/mpeg";

                String filePath = this.record.getDocumentsDirectory() + newFileName;

                File file = new File(filePath);
                if (file.exists())
                    file.delete();

                UsefulMethods.copyFile(path, filePath);

                Document videoDocument = new Document(new JSONObject(), this.record.getId(), this.record.getDocumentsDirectory());

                videoDocument.setDateUploaded(Calendar.getInstance().getTime());
                videoDocument.setFromBackend(false);

                videoDocument.setSubmitted(false);
                videoDocument.setFileName(newFileName);
                videoDocument.setName(newFileName);
                videoDocument.setType(newFileType);
                videoDocument.setEntityType("Record");

                //-- add document
                this.record.addDocumentAtZeroIndex(videoDocument);

                // reduce quality of video files
                this.resampleVideos(videoDocument);

                // update GUI
                this.displayData();
            } catch (Exception e) {
                Toast.makeText(this, e.getMessage(), Toast.LENGTH_SHORT).show();
            }

        // 29: audio picked from gallery
        } else if (requestCode == AppConstants.REQUESTCODE_GALLERY_AUDIO && null != resultIntent) {
            try {
                Uri currAudioURI = resultIntent.getData();
                String path = UsefulMethods.getPathFromUri(getApplicationContext(), currAudioURI);

                this.newFileName = UsefulMethods.generateFileName("Audio");
                this.newFileType = "aac";

                String filePath = this.record.getDocumentsDirectory() + newFileName;

                File file = new File(filePath);
                if (file.exists())
                    file.delete();

                UsefulMethods.copyFile(path, filePath);

                Document audioDocument = new Document(new JSONObject(), this.record.getId(), this.record.getDocumentsDirectory());

                audioDocument.setDateUploaded(Calendar.getInstance().getTime());
                audioDocument.setFromBackend(false);

                audioDocument.setSubmitted(false);
                audioDocument.setFileName(newFileName);
                audioDocument.setName(newFileName);
                audioDocument.setType(newFileType);
                audioDocument.setEntityType("Record");

                //-- add document
                this.record.addDocumentAtZeroIndex(audioDocument);

                // ----- update GUI
                this.displayData();
            } catch (Exception e) {
            }
        }
        // Runs after every branch and hides Edit when the list is still empty. An example is a
        // cancelled first capture on a record that has no documents.
        if (this.record.getArrayDocuments() == null || this.record.getArrayDocuments().size() == 0)
            menuItemEdit.setVisible(false);
    }

    /**
     * Taps are ignored in edit mode. Otherwise the record and row index are published through
     * Common for the next screen. PDF, PNG and JPEG types are first fetched from the backend and
     * then shown in ActivityDocumentView. Every other type is handed to an external viewer.
     */
    AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int passingIndex, long id) {

            if (adapterDocuments.isDisplayModeEdit())
                return;

            Common.passingRecord = record;
            Common.passingIndex = passingIndex;

            Document currentDocument = record.getArrayDocuments().get(passingIndex);

            if (currentDocument.getType().equals("application/pdf") || currentDocument.getType().equals("image/x-png") || currentDocument.getType().equals("image/jpeg")) {
                // The progress dialog is hidden in both onSuccess and onFailure, so each outcome
                // closes it before acting.
                showProgressDialog("Please wait", "Downloading Document");
                currentDocument.downloadFileFromBackEnd(new AccelaTaskNew() {
                    @Override
                    public void onSuccess(JSONObject response) {
                        hideProgressDialog();
                        Intent intent = new Intent(ActivityDocuments.this, ActivityDocumentView.class);
                        intent.putExtra("filePath", currentDocument.getFilePath());
                        startActivity(intent);
                    }

                    @Override
                    public void onFailure(String message, int code) {
                        hideProgressDialog();
                        UsefulMethods.displayAlert("Document not downloaded", message, "OK", ActivityDocuments.this);
                    }

                    @Override
                    public void onFinish() {

                    }
                });

            } else {
                try {
                    String mime;
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    // The MIME type comes only from the file extension. MimeTypeMap returns null
                    // for an unknown extension, which leaves the intent typed by its Uri alone.
                    mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ActivityDocumentView.fileExt(currentDocument.getFilePath()));

                    // The file is exposed through a content Uri, and the read grant lets the
                    // receiving app open it. When no app can handle the intent, the exception is
                    // only printed.
                    intent.setDataAndType(Common.getFileUri(ActivityDocuments.this, new File(currentDocument.getFilePath())), mime);
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }


        }
    };


    // ---------- click listener

    View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Takes a snapshot of the local documents and uploads index 0 here. Each later index
            // is sent from handleAccelaResponseOnMainThread. For example, with three local
            // documents, index 0 is sent here and indexes 1 and 2 are sent from the callbacks. The
            // dialog is indeterminate and not cancelable, so it stays up until the batch ends or
            // fails.
            if (v.getId() == R.id.buttonAnyAction) {
                uploadingDocuments = getLocalDocuments();
                uploadingCounter = 0;

                if (uploadingDocuments.size() > 0) {
                    try {
                        progressDialog = ProgressDialog.show(ActivityDocuments.this, getResources().getString(R.string.messageUploadingDocument),
                                getResources().getString(R.string.messagePleaseWait), true, false);

                        Document d = uploadingDocuments.get(uploadingCounter);
                        // The whole file is read into a byte array before the call. A failure
                        // while reading or sending dismisses the dialog, and the batch stops.
                        AccelaAPIs.uploadRecordDocument(record.getId(), d, UsefulMethods.getByteFromFilePath(d.getFilePath()),d.getDescription(), ActivityDocuments.this);
                    } catch (Exception e) {
                        progressDialog.dismiss();
                        e.printStackTrace();
                    }
                }

            } else if (v.getId() == R.id.floatingActionButtonAdd) {
                //-- add document
                ArrayList<String> strings = new ArrayList<>();
                strings.add("Capture Image");
                strings.add("Import Image");
                if(AppSettings.getAppSettings().isImportDocumentsEnable()){
                    strings.add("Import Document");
                }


                MaterialDialog dialog = new MaterialDialog.Builder(ActivityDocuments.this)
                        .title("Please Select")
                        .items(strings)
                        .positiveText("Cancel")
                        .itemsCallback((dialog1, itemView, which, text) -> {
                            // The selected text is a CharSequence. Concatenating it to an empty
                            // string turns it into a String that the switch can match against the
                            // labels.
                            String str = "" + text;

                            switch (str) {
                                case "Capture Image":

                                    // Without camera access, the image purpose is remembered and
                                    // permission is requested, and capture resumes in
                                    // onRequestPermissionsResult. Otherwise the camera opens now,
                                    // and its returned file name is kept for onActivityResult.
                                    if (!UsefulMethods.isOpeningCameraAllowed(ActivityDocuments.this)) {
                                        cameraPermissonFor = CONSTANT_CAMERA_PERMISSON_FOR_IMAGE;
                                        UsefulMethods.requestCameraPermmissionGranted(ActivityDocuments.this);
                                    } else
                                        newFileName = UsefulMethods.openCameraForImage(ActivityDocuments.this, record.getDocumentsDirectory());
                                    break;
                                case "Capture Video":
                                    openCameraForVideo();
                                    break;
                                case "Capture Audio":
                                    openAudioRecorder();
                                    break;
                                case "Import Image":
                                    openImageGallery();
                                    break;
                                case "Import Video":
                                    openVideoGallery();
                                    break;
                                case "Import Document":
                                    Common.openImportDocumentIntent(ActivityDocuments.this);
                                    break;
                            }
                        }).show();
            } else if (v.getId() == R.id.floatingActionButtonDelete) {
                // Selected documents are removed by index, and their files are deleted first.
                // Stepping i back after a removal rechecks the element that shifted into slot i.
                // For example, if rows 1 and 2 of four are selected, removing row 1 moves the old
                // row 2 into slot 1, and that slot is checked again.
                for (int i = 0; i < record.getArrayDocuments().size(); i++)
                    if (record.getArrayDocuments().get(i).isSelected()) {
                        File deleteFile = new File(record.getArrayDocuments().get(i).getFilePath());
                        if (deleteFile.exists())
                            deleteFile.delete();
                        record.getArrayDocuments().remove(i);
                        i--;
                    }
                adapterDocuments.notifyDataSetChanged();

                // Once the list is empty, the screen leaves edit mode, hides Edit and Update, and
                // shows the message view.
                if (record.getArrayDocuments().size() == 0) {
                    disableEditing();
                    menuItemEdit.setVisible(false);
                    buttonUpdate.setVisibility(View.GONE);
                    textviewMessage.setVisibility(View.VISIBLE);
                }
            } else if (v.getId() == R.id.buttonRename) {

                // The tag must hold the row's index as an Integer. The cast unboxes it.
                int index = (int) v.getTag();
                renameDocument(index);

            }

        }
    };

    /**
     * The tag holds the row index. The checked state is stored on the Document itself, which is
     * where the delete handler reads it.
     */
    CompoundButton.OnCheckedChangeListener checkedChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            int index = (int) buttonView.getTag();
            record.getArrayDocuments().get(index).setSelected(isChecked);
            adapterDocuments.notifyDataSetChanged();
        }
    };

    /**
     * The input is prefilled with the current name. Because autoDismiss is false, the dialog stays
     * open until the input callback dismisses it after Document.rename runs.
     */
    private void renameDocument(int index) {
        Document document = this.record.getArrayDocuments().get(index);

        MaterialDialog dialog = new MaterialDialog.Builder(this)
                .title("Rename File")
                .content(document.getName())
                .inputType(InputType.TYPE_CLASS_TEXT)
                .autoDismiss(false)
                .input(null, document.getName(), (dialog1, input) -> {
                    document.rename(input.toString());
                    dialog1.dismiss();
                    adapterDocuments.notifyDataSetChanged();
                }).show();
    }


    /**
     * Returns a new list of the documents whose isFromBackend is false. A successful upload sets
     * that flag to true. A null or empty document array gives an empty list, never null.
     */
    private ArrayList<Document> getLocalDocuments() {
        // return array of local documents
        ArrayList<Document> localDocs = new ArrayList<>();
        if (this.record.getArrayDocuments() != null && this.record.getArrayDocuments().size() > 0) {
            for (Document d : this.record.getArrayDocuments()) {
                if (d.isFromBackend() == false)
                    localDocs.add(d);
            }
        }

        return localDocs;
    }

    /**
     * Stores the generated name without an extension, while the recorder is given the same name
     * plus ".mp3". The audio result branch appends ".mp3" so that the two match. Any existing file
     * at that path is deleted first.
     */
    private void openAudioRecorder() {
        this.newFileName = UsefulMethods.generateFileName("Audio");
        this.newFileType = "audio/mp3";

        String filePath = this.record.getDocumentsDirectory() + newFileName + ".mp3";

        File file = new File(filePath);
        if (file.exists())
            file.delete();

        Intent intent = new Intent(this, ActivityAudioRecording.class);
        intent.putExtra("audiopath", filePath);

        this.startActivityForResult(intent, AppConstants.REQUESTCODE_RECORD_AUDIO);
    }

    /**
     * Capture passes three checks in order: camera permission, with the video purpose remembered;
     * then storage permission; then temp file creation. After a storage grant nothing is reopened,
     * so the user has to choose capture again.
     */
    private void openCameraForVideo() {
        if (!UsefulMethods.isOpeningCameraAllowed(this)) {
            cameraPermissonFor = CONSTANT_CAMERA_PERMISSON_FOR_VIDEO;
            UsefulMethods.requestCameraPermissionGranted(this);
        } else if (!UsefulMethods.isExternalStoragePermissionGranted(this)) {
            UsefulMethods.requestExternalStoragePermissionGranted(this);
        } else {
            this.newFileName = UsefulMethods.generateFileName("Video");
            this.newFileType = "video/mpeg";

            File dir = new File(this.record.getDocumentsDirectory());
            File tempFile = null;

            try {
                // File.createTempFile creates an empty file in the documents directory. Its name
                // is the prefix, then generated characters, then ".mp4". Failure is reported in a
                // toast and nothing is launched.
                tempFile = File.createTempFile(newFileName, ".mp4", dir);
            } catch (IOException e) {
                e.printStackTrace();
                Toast.makeText(this, e.getMessage(), Toast.LENGTH_SHORT).show();
                return;
            }
            String extension = ".mpeg";

            // The temp name ends in ".mp4", so splitting on the ".mpeg" regex leaves it whole
            // unless the generated prefix matches that pattern. newFileName therefore names the
            // exact file the camera writes into.
            newFileName = tempFile.getName();
            newFileName = newFileName.split(extension)[0];

            Intent intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
            // The intent is launched only when some app can handle video capture. The camera
            // writes into the temp file through a FileProvider Uri that uses the authority from
            // resources.
            if (intent.resolveActivity(this.getPackageManager()) != null) {
                Uri uri = FileProvider.getUriForFile(this, getString(R.string.content_provider_authority), tempFile);
                intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
                this.startActivityForResult(intent, AppConstants.REQUESTCODE_CAMERA_FOR_VIDEO);
            }
        }
    }

    /**
     * The picked item returns through the gallery video branch of onActivityResult, which needs a
     * non-null Intent.
     */
    private void openVideoGallery() {
        Intent intentGallery = new Intent(Intent.ACTION_PICK, MediaStore.Video.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult(intentGallery, AppConstants.REQUESTCODE_GALLERY_VIDEO);
    }

    /**
     * The picked item returns through the gallery image branch of onActivityResult, which needs a
     * non-null Intent.
     */
    private void openImageGallery() {
        Intent intentGallery = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult(intentGallery, AppConstants.REQUESTCODE_GALLERY_IMAGE);
    }

    /**
     * A camera grant resumes the capture named by cameraPermissonFor. A denial of either
     * permission only shows a toast.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        switch (requestCode) {
            // camera permission
            case AppConstants.MY_PERMISSIONS_REQUEST_OPEN_CAMERA:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    if (this.cameraPermissonFor.equals(this.CONSTANT_CAMERA_PERMISSON_FOR_IMAGE))
                        this.newFileName = UsefulMethods.openCameraForImage(this, this.record.getDocumentsDirectory());
                    else
                        this.openCameraForVideo();
                } else
                    Toast.makeText(this, "Need permission to open camera", Toast.LENGTH_SHORT).show();

                break;

            // storage permission
            case AppConstants.MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE:
                if (grantResults.length <= 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED)
                    Toast.makeText(this, "Need permission to download and store record documents", Toast.LENGTH_SHORT).show();

                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is consumed and routed to onBackPressed, the same path as the home button.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            onBackPressed();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    //---------------*** accela task

    private void handleAccelaResponseOnMainThread(AccelaApiResponse accelaApiResponse) {

        int taskID = accelaApiResponse.accelaTaskID;

        if (taskID == AccelaConstants.TASK_ID_UPLOAD_DOCUMENT) {

            // for document uploading
            if (accelaApiResponse.apiResponse == null) {

                progressDialog.dismiss();

                UsefulMethods.displayAlert("Document not uploaded", accelaApiResponse.errorMessage, "OK", ActivityDocuments.this);
            } else {
                // mark the uploaded document, then process the next one
                Document d = uploadingDocuments.get(uploadingCounter);

                // A document is marked as from the backend only when the response contains
                // "result". Either way the counter advances, and an unmarked document stays local
                // for the next Update.
                if (accelaApiResponse.apiResponse.has("result")) {
                    try {
                        d.setFromBackend(true);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                uploadingCounter++;

                // For example, with two documents, the first response makes the counter 1 and
                // sends index 1. The second response makes it 2, which equals the size, so the
                // batch ends.
                if (uploadingCounter == uploadingDocuments.size()) {
                    // uploading process complete
                    uploadingCounter = 0;
                    uploadingDocuments.clear();
                    uploadingDocuments = null;

                    progressDialog.dismiss();
                    // Refreshes the Update button, which becomes hidden once every document is
                    // marked as from the backend.
                    displayData();
                    UsefulMethods.displayAlert("", "Document(s) uploaded", "OK", ActivityDocuments.this);
                }
                else {
                    d = uploadingDocuments.get(uploadingCounter);
                    AccelaAPIs.uploadRecordDocument(this.record.getId(), d, UsefulMethods.getByteFromFilePath(d.getFilePath()),d.getDescription(), ActivityDocuments.this);
                }
            }
        }
    }

    @Override
    public void onTaskCompleted(AccelaApiResponse accelaApiResponse) {
        // Posts the handling to the main looper, so the dialog and the list are touched on the UI
        // thread whichever thread delivers the callback.
        Runnable r = () -> handleAccelaResponseOnMainThread(accelaApiResponse);
        this.mainThreadHandler.post(r);
    }

    //--- resample videos
    private void resampleVideos(Document videoDocument) {

        final File src = new File(videoDocument.getFilePath());
        // For example, "/docs/clip.mp4" is composed into "/docs/cliptest.mp4". A path without
        // ".mp4" gets "test.mp4" appended, so dest always differs from src.
        final File dest = new File(videoDocument.getFilePath().endsWith(".mp4") ? videoDocument.getFilePath().replace(".mp4", "test.mp4") : videoDocument.getFilePath() + "test.mp4");

        // The original file stays in place until onCompleted. A cancel or failure leaves the
        // source as it was.
        new Mp4Composer(src.getPath(), dest.getPath())
                .size(540, 960)
                .videoBitrate(4000)
                .fillMode(FillMode.PRESERVE_ASPECT_FIT)
                .listener(new Mp4Composer.Listener() {
                    @Override
                    public void onProgress(double progress) {
                        Log.d("", "onProgress = " + progress);
                    }


                    @Override
                    public void onCompleted() {
                        //operation completed
                        Log.d("", "onCompleted()");
                        // The original is deleted and the composed file takes its path. The
                        // Document's path therefore stays valid and now points at the smaller
                        // file.
                        if (src.exists())
                            src.delete();

                        dest.renameTo(src);
                    }

                    @Override
                    public void onCanceled() {
                        Log.d("", "onCanceled");
                    }

                    @Override
                    public void onFailed(Exception exception) {
                        Log.e("", "onFailed()", exception);
                    }

                    @Override
                    public void onCurrentWrittenVideoTime(long timeUs) {

                    }
                })
                .start();
    }

    /**
     * Only redraws the list from the record's current documents.
     */
    @Override
    public void onResampleComplete(VideoLibErrorReport videoLibErrorReport) {

        // resampling done
        // try to update GUI
        this.displayData();

    }
}
