/*
 * Shows the documents attached to one inspection and lets the user open, edit and upload them. The
 * inspection arrives through a static field on Common, or from the retained instance after a
 * configuration change. If it has no documents, a backend fetch is started, and the result comes
 * back through LiveData observers or through onTaskCompleted, which posts to the main thread.
 * displayData then builds or refreshes the adapter. Tapping a row downloads PDFs and images for
 * the in-app viewer and passes any other type to an external app. Uploads go one document at a
 * time, each started from the previous document's response.
 */
package com.cytario.accelabox.activities.documents;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatButton;
import androidx.cardview.widget.CardView;
import androidx.core.content.FileProvider;
import androidx.lifecycle.Observer;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.cytario.accela.AccelaAPIs;
import com.cytario.accela.AccelaConstants;
import com.cytario.accela.AppNotifications;
import com.cytario.accela.activitiesinterfaces.AccelaTask;
import com.cytario.accela.activitiesinterfaces.AccelaTaskNew;
import com.cytario.accela.datastructures.AccelaApiResponse;
import com.cytario.accela.datastructures.Document;
import com.cytario.accela.datastructures.Inspection;
import com.cytario.accelabox.AppConstants;
import com.cytario.accelabox.R;
import com.cytario.accelabox.activities.ActivityAudioRecording;
import com.cytario.accelabox.activities.ActivityInterface;
import com.cytario.accelabox.activities.MyAppCompatActivity;
import com.cytario.accelabox.utilities.Common;
import com.cytario.accelabox.utilities.UsefulMethods;
import com.cytario.shared.videolib.VideoLibErrorReport;
import com.cytario.shared.videolib.VideoLibInterfaceTask;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Implements VideoLibInterfaceTask for onResampleComplete and AccelaTask for onTaskCompleted, so
 * backend and video-library callbacks both land here.
 */
public class ActivityInspectionDocuments extends MyAppCompatActivity
                                         implements VideoLibInterfaceTask, ActivityInterface, AccelaTask {

    /**
     * Stays null until displayData first sees a non-empty list, which is why the edit toggles
     * check it before use.
     */
    AdapterDocuments adapterDocuments;
    /**
     * displayData shows this only while at least one document has not yet come from the backend.
     */
    AppCompatButton buttonUpdate;
    FloatingActionButton floatingActionButtonAdd;
    FloatingActionButton floatingActionButtonDelete;
    ListView listView;
    /**
     * Both menu items are null until onCreateOptionsMenu runs, and enableEditing and
     * disableEditing dereference them, so those two must not be called earlier.
     */
    MenuItem menuItemEdit;
    MenuItem menuItemCancel;

    CardView progressCardView;
    TextView textviewMessage;

    //==============Document Uploading Handling================================
    Handler mainThreadHandler = null;
    /**
     * handleAccelaResponseOnMainThread dismisses this dialog when an upload fails or when the last
     * upload is answered.
     */
    ProgressDialog progressDialog;
    /**
     * Index into uploadingDocuments of the document whose upload response is awaited; it returns
     * to 0 once every document is answered.
     */
    int uploadingCounter = 0;
    /**
     * Queue for the current upload chain; set to null after the last response so a new chain can
     * start.
     */
    ArrayList<Document> uploadingDocuments = null;
    //==============Document Uploading Handling================================

    ////////////All Constants for Intent Requets /////////////////////////////
    String CONSTANT_CAMERA_PERMISSON_FOR_IMAGE = "image";
    String CONSTANT_CAMERA_PERMISSON_FOR_VIDEO = "video";
    /**
     * Records which capture flow asked for camera permission, so onRequestPermissionsResult can
     * reopen the same one after a grant.
     */
    String cameraPermissonFor = CONSTANT_CAMERA_PERMISSON_FOR_IMAGE;
    ////////////All Variables Declaration for Temp Files from Camera /////////////////////////////
    private String newFileName;
    /**
     * Set together with newFileName by each capture method, e.g. ".jpeg" for photos and ".mp3" for
     * audio.
     */
    private String newFileExtension;

    /**
     * The single source of documents for the list, the adapter and the upload logic; it is also
     * handed on when a row is opened.
     */
    private Inspection inspection;

    /**
     * Registered only through setNotificationListeners; when a single document's data arrives it
     * simply redraws the list.
     */
    private BroadcastReceiver receiverSingleDocumentDataReceived = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            displayData();
        }
    };

    private BroadcastReceiver receiverRecordDocumentsReceived = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            progressCardView.setVisibility(View.GONE);
            @SuppressWarnings("unchecked")
            HashMap<String, String> dataReceived = (HashMap<String, String>) intent.getSerializableExtra("data");
            String message = dataReceived.get("message");
            if(!message.equals("success")){
                textviewMessage.setText("This operation couldn't be completed\n"+message);
                buttonUpdate.setVisibility(View.GONE);
                floatingActionButtonAdd.hide();
                floatingActionButtonDelete.hide();
                textviewMessage.setVisibility(View.VISIBLE);
            }else {
                displayData();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_listview);
        setupActionBar();
        // The font is applied after setContentView because it walks the inflated view tree from
        // mainView.
        applyFontOnCompleteView(R.id.mainView);

        //==============Observe Document Notifications================================
        AppNotifications.getInstance().getRecordDocumentsReceivedLiveData().observe(ActivityInspectionDocuments.this, new Observer<HashMap<String, String>>() {
            @Override
            public void onChanged(HashMap<String, String> dataReceived) {
                // This observer is tied to the activity's lifecycle, so it only delivers while the
                // screen is active. It hides the spinner and, on error, hides every action control
                // so nothing can be used against a failed load.
                progressCardView.setVisibility(View.GONE);
                String message = dataReceived.get("message");
                if(!message.equals("success")){
                    textviewMessage.setText("This operation couldn't be completed\n"+message);
                    buttonUpdate.setVisibility(View.GONE);
                    floatingActionButtonAdd.hide();
                    floatingActionButtonDelete.hide();
                    textviewMessage.setVisibility(View.VISIBLE);
                }else {
                    displayData();
                }
            }
        });

        AppNotifications.getInstance().getSingleDocumentReceivedLiveData().observe(ActivityInspectionDocuments.this, new Observer<HashMap<String, String>>() {
            @Override
            public void onChanged(HashMap<String, String> dataReceived) {
                displayData();
            }
        });

        //==============Document Uploading Handling================================
        mainThreadHandler = new Handler(getMainLooper());

        // Must run before the next line, because buttonUpdate is only looked up inside this
        // method.
        initializeActivityReferences();
        buttonUpdate.setVisibility(View.GONE);

        // The retained instance wins after a rotation. Otherwise the inspection handed over by the
        // caller is used, and the static field is cleared so a later screen cannot pick it up by
        // accident.
        Inspection retained = (Inspection) getLastCustomNonConfigurationInstance();
        inspection = retained != null ? retained : Common.passingInspection;
        Common.passingInspection = null;

        // Loading stops here without storage permission. onRequestPermissionsResult only shows a
        // toast if permission is denied, and nothing in this class restarts the load.
        if(!UsefulMethods.isExternalStoragePermissionGranted(this)){
            UsefulMethods.requestExternalStoragePermissionGranted(this);
            return;
        }
        progressCardView.setVisibility(View.VISIBLE);

        // If a fetch is already running, for example one started before a rotation, the spinner
        // stays up and the running fetch reports through the observers.
        if(inspection.isFetchingDocuments()){
            return;
        }

        // A null or empty list starts a fetch with this activity as the callback. A non-empty list
        // is shown at once without contacting the backend.
        if(inspection.getArrayDocuments() == null || inspection.getArrayDocuments().size() == 0){
            inspection.fetchDocumentsFromBackEnd(ActivityInspectionDocuments.this);
        }else {
            progressCardView.setVisibility(View.GONE);
            displayData();
        }
    }

    @Override
    public Object onRetainCustomNonConfigurationInstance() {
        // Hands the inspection to getLastCustomNonConfigurationInstance in the recreated activity,
        // so a rotation does not lose it or start a fetch again.
        return inspection;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        MenuInflater menuInflater = getMenuInflater();
        menuInflater.inflate(R.menu.menu_edit_with_cancel,menu);
        menuItemEdit = menu.findItem(R.id.menuItemEdit);
        menuItemCancel = menu.findItem(R.id.menuItemCancel);

        // The menu always starts in view mode. The edit item is then hidden when there are no
        // documents at all.
        disableEditing();
        if(inspection.getArrayDocuments() == null || inspection.getArrayDocuments().size() == 0){
            menuItemEdit.setVisible(false);
        }

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int itemID = item.getItemId();

        if(itemID == R.id.menuItemEdit){
            // Edit mode needs at least one local document; a list made only of backend documents
            // cannot be edited.
            if (getLocalDocuments().size() > 0 ) {
                enableEditing();
            }
        }else if(itemID == R.id.menuItemCancel){
            disableEditing();
        }else if (itemID == android.R.id.home){
            onBackPressed();
        }

        return true;
    }
    ///////////////////////////////////////////////////////////////////////////////////////
    /////////////////////////All Activiy Overriden Methods End Here//////////////////////////
    ///////////////////////////////////////////////////////////////////////////////////////

    @Override
    public void initializeActivityReferences() {
        // The add button starts hidden, and enableEditing keeps it hidden as well.
        progressCardView = findViewById(R.id.progressCardView);
        listView = findViewById(R.id.listView);
        floatingActionButtonAdd = findViewById(R.id.floatingActionButtonAdd);
        floatingActionButtonDelete = findViewById(R.id.floatingActionButtonDelete);
        floatingActionButtonAdd.hide();
        listView.setOnItemClickListener(itemClickListener);
        textviewMessage = findViewById(R.id.textViewMessage);
        buttonUpdate = findViewById(R.id.buttonAnyAction);
        buttonUpdate.setText(getString(R.string.title_buttonUpdate));
        buttonUpdate.setVisibility(View.VISIBLE);
    }

    @Override
    public void displayData() {
        // The adapter wraps the inspection's own list, so later changes to that list only need
        // notifyDataSetChanged rather than a new adapter.
        if(!(inspection.getArrayDocuments() == null || inspection.getArrayDocuments().size() == 0)) {
            textviewMessage.setVisibility(View.GONE);
            if(adapterDocuments == null) {
                adapterDocuments = new AdapterDocuments(this, inspection.getArrayDocuments(), null);
                listView.setAdapter(adapterDocuments);
            }
            else{
                adapterDocuments.notifyDataSetChanged();
            }
        }
        else{
            textviewMessage.setVisibility(View.VISIBLE);
            textviewMessage.setText(getString(R.string.messageDocumentsNotFound));
        }

        // The update action depends only on local documents, not on whether the list is empty.
        if(getLocalDocuments().size() > 0){
            buttonUpdate.setVisibility(View.VISIBLE);
        }else{
            buttonUpdate.setVisibility(View.GONE);
        }
    }

    AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int index, long id) {

            // In edit mode, taps belong to the adapter's edit display, so no document is opened.
            if(adapterDocuments.isDisplayModeEdit()){
                return;
            }

            // Stores the selection in static fields so the next screen can read which inspection
            // and row were tapped.
            Common.passingInspection = inspection;
            Common.passingIndex = index;

            Document document = inspection.getArrayDocuments().get(index);

            // PDFs and images are downloaded and shown in-app; other types go to an external viewer
            if(document.getType().equals("application/pdf") || document.getType().equals("image/x-png") || document.getType().equals("image/jpeg")){
                // Only three MIME strings take this path. Any other type, including other image
                // types, goes to the external-viewer branch.
                showProgressDialog("Please wait","Downloading Document");
                document.downloadFileFromBackEnd(new AccelaTaskNew() {
                    @Override
                    public void onSuccess(JSONObject result) {
                        hideProgressDialog();
                        Intent intentDocumentView = new Intent(ActivityInspectionDocuments.this, ActivityDocumentView.class);
                        // The path is read inside onSuccess because the download must finish
                        // before the viewer can open the file.
                        intentDocumentView.putExtra("filePath",document.getFilePath());
                        startActivity(intentDocumentView);
                    }

                    @Override
                    public void onFailure(String exception, int errCode) {
                        hideProgressDialog();
                        UsefulMethods.displayAlert("Document not downloaded",exception,"OK", ActivityInspectionDocuments.this);
                    }

                    @Override
                    public void onFinish() {

                    }
                });

            }else {
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    // The MIME type comes from the extension that ActivityDocumentView.fileExt
                    // extracts from the local path, not from the document's stored type.
                    String mimetype = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ActivityDocumentView.fileExt(document.getFilePath()));

                    // The FileProvider content URI plus the read-grant flag let another app open a
                    // private file. If no app can handle the intent, the resulting exception is
                    // caught and only logged.
                    intent.setDataAndType(FileProvider.getUriForFile(ActivityInspectionDocuments.this,getString(R.string.content_provider_authority), new File(document.getFilePath())), mimetype);
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    startActivity(intent);
                } catch (Exception e) {
                    Log.d("DocumentException",e.toString());
                }
            }
        }
    };


    /**
     * Returns to view mode: it swaps the edit and cancel items, hides delete and redraws the rows
     * without edit controls.
     */
    public void disableEditing(){
        menuItemEdit.setVisible(true);
        menuItemCancel.setVisible(false);
        floatingActionButtonDelete.hide();
        if (adapterDocuments != null){
            adapterDocuments.setDisplayModeEdit(false);
            adapterDocuments.notifyDataSetChanged();
        }
    }

    /**
     * Enters edit mode. The add button is hidden and delete is shown, so edit mode only offers
     * deletion.
     */
    public void enableEditing(){
        menuItemEdit.setVisible(false);
        menuItemCancel.setVisible(true);
        floatingActionButtonAdd.hide();
        floatingActionButtonDelete.show();
        if (adapterDocuments != null){
            adapterDocuments.setDisplayModeEdit(true);
            adapterDocuments.notifyDataSetChanged();
        }
    }

    /**
     * Collects documents not marked as coming from the backend, meaning they were added on the
     * device and not yet uploaded. It always returns a new list, which is empty when there are
     * none.
     */
    private ArrayList<Document> getLocalDocuments(){
        ArrayList<Document> documentsArray = new ArrayList<>();
        if (inspection.getArrayDocuments() != null && inspection.getArrayDocuments().size() > 0){

            for (Document document : inspection.getArrayDocuments()){
                if(!document.isFromBackend()){
                    documentsArray.add(document);
                }
            }
        }
        return  documentsArray;
    }

    /**
     * Appends the list size plus one to the prefix: "Image" with 3 documents gives "Image4", a
     * null list gives "Image1", and a null inspection returns the prefix unchanged.
     */
    private String generateFileName(String newFileName){
        if (inspection != null){
            if (inspection.getArrayDocuments() == null){
                newFileName = newFileName + "1";
            }
            else {
                int count = inspection.getArrayDocuments().size() + 1;
                newFileName = newFileName + count;
            }
        }
       return newFileName;
    }

    private void openAudioRecorder() {

        // With 2 existing documents the path ends in "Audio3.mp3". Any old file at that path is
        // deleted first so the recorder starts from nothing.
        newFileName = generateFileName("Audio");
        newFileExtension = ".mp3";
        String audiopath = this.inspection.getDocumentsDirectory() + newFileName + newFileExtension;

        File tempFile = new File(audiopath);
        if(tempFile.exists()){
            tempFile.delete();
        }

        Intent intent = new Intent(this, ActivityAudioRecording.class);
        intent.putExtra("audiopath", audiopath);
        startActivityForResult(intent, AppConstants.REQUESTCODE_RECORD_AUDIO);
    }

    private void openCameraForImage() {

        // The camera check comes first and records the flow, because the permission callback only
        // reopens a capture after a camera grant.
        if(!UsefulMethods.isOpeningCameraAllowed(this)){
            cameraPermissonFor = CONSTANT_CAMERA_PERMISSON_FOR_IMAGE;
            UsefulMethods.requestCameraPermissionGranted(this);
            return;
        }

        if(!UsefulMethods.isExternalStoragePermissionGranted(this)){
            UsefulMethods.requestExternalStoragePermissionGranted(this);
            return;
        }
        newFileName = generateFileName("Image");
        newFileExtension = ".jpeg";
        File tempFile = new File(this.inspection.getDocumentsDirectory());


        try {
            // createTempFile puts random digits between prefix and suffix, for example "Image4"
            // gives "Image4" plus digits plus ".jpeg". That keeps a new capture from overwriting
            // an older one, and the real name is read back afterwards.
            tempFile = File.createTempFile(newFileName, newFileExtension, tempFile);
        } catch (IOException e) {
            e.printStackTrace();
            return;
        }
        newFileName = tempFile.getName();
        newFileName = newFileName.split(".jpeg")[0];

        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // The capture intent only starts when some app can handle it, and the camera app writes
        // straight into the temp file through the content URI.
        if (intent.resolveActivity(getPackageManager()) != null) {
            intent.putExtra(MediaStore.EXTRA_OUTPUT,
                    FileProvider.getUriForFile(this,
                            getString(R.string.content_provider_authority),
                            tempFile));
            startActivityForResult(intent, AppConstants.REQUESTCODE_CAMERA_FOR_IMAGE);
        }
    }

    private void openCameraForVideo() {

        if(!UsefulMethods.isOpeningCameraAllowed(this)){
            cameraPermissonFor = CONSTANT_CAMERA_PERMISSON_FOR_VIDEO;
            UsefulMethods.requestCameraPermissionGranted(this);
            return;
        }

        if(!UsefulMethods.isExternalStoragePermissionGranted(this)){
            UsefulMethods.requestExternalStoragePermissionGranted(this);
            return;
        }

        // Follows the same steps as the image flow, with a "Video" prefix and an ".mp4" suffix.
        newFileName = generateFileName("Video");
        newFileExtension = ".mp4";
        File tempFile = new File(this.inspection.getDocumentsDirectory());
        try {
            tempFile = File.createTempFile(newFileName, newFileExtension, tempFile);
        } catch (IOException e) {
            e.printStackTrace();
            return;
        }
        newFileName = tempFile.getName();
        newFileName = newFileName.split(".mpeg")[0];

        Intent intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
        if (intent.resolveActivity(getPackageManager()) != null) {
            intent.putExtra(MediaStore.EXTRA_OUTPUT,
                    FileProvider.getUriForFile(this,
                            getString(R.string.content_provider_authority),
                            tempFile));
            startActivityForResult(intent, AppConstants.REQUESTCODE_CAMERA_FOR_VIDEO);
        }
    }

    private void openAudioGallery() {
        // Each picker uses its own request code so the result can be told apart from the audio,
        // video and image captures.
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Audio.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult(intent, AppConstants.REQUESTCODE_GALLERY_AUDIO);
    }

    private void openVideoGallery() {
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Video.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult(intent, AppConstants.REQUESTCODE_GALLERY_VIDEO);
    }

    private void openImageGallery() {
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult(intent, AppConstants.REQUESTCODE_GALLERY_IMAGE);
    }

    private void setNotificationListeners() {
        // The receivers must be removed again with removeNotificationListeners, and both calls
        // must use the same LocalBroadcastManager instance.
        LocalBroadcastManager.getInstance(this).registerReceiver(receiverSingleDocumentDataReceived, new IntentFilter(AppConstants.NotificationSingleDocumentDataReceived));
        LocalBroadcastManager.getInstance(this).registerReceiver(receiverRecordDocumentsReceived, new IntentFilter(AppConstants.NotificationRecordDocumentsReceived));
    }

    private void removeNotificationListeners() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(receiverSingleDocumentDataReceived);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(receiverRecordDocumentsReceived);
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        switch (requestCode) {
            // Denial only shows a toast; a grant has no effect here.
            case AppConstants.MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE: {
                // If request is cancelled, the result arrays are empty.
                if (!(grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                    Toast.makeText(this, "Need permission to download and store inspection documents", Toast.LENGTH_SHORT ).show();
                }
                return;
            }

            case AppConstants.MY_PERMISSIONS_REQUEST_OPEN_CAMERA:
            {
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    //Reopen Camera Video or Photo
                    if(cameraPermissonFor == CONSTANT_CAMERA_PERMISSON_FOR_IMAGE){
                        openCameraForImage();
                    }else {
                        openCameraForVideo();
                    }
                } else {
                    Toast.makeText(this, "Need permission to open camera", Toast.LENGTH_SHORT ).show();
                }
            }
        }
    }


    @Override
    public void onBackPressed() {
        // Adds nothing beyond the default; onKeyDown and the home menu item both route back
        // presses here.
        super.onBackPressed();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is consumed here after calling onBackPressed, so the default key handling
        // does not run a second time.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            onBackPressed();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }



    /**
     * Handles both backend task types. If an upload fails, the chain stops without moving
     * uploadingCounter forward.
     */
    private void  handleAccelaResponseOnMainThread(AccelaApiResponse accelaApiResponse){
        if(accelaApiResponse.accelaTaskID == AccelaConstants.TASK_ID_UPLOAD_DOCUMENT){
            progressCardView.setVisibility(View.GONE);
            if(accelaApiResponse.apiResponse == null){
                progressDialog.dismiss();
                UsefulMethods.displayAlert("Document not uploaded",accelaApiResponse.errorMessage,"OK", ActivityInspectionDocuments.this);
                return;
            }
            // The response always belongs to the document at uploadingCounter, because the next
            // upload only starts after this one is answered.
            Document uploadedDocument = uploadingDocuments.get(uploadingCounter);

            if(accelaApiResponse.apiResponse.has("result")){
                try {
                    JSONArray jsonArray = accelaApiResponse.apiResponse.getJSONArray("result");
                    // The backend id comes from the first entry of "result". Marking the document
                    // as from the backend removes it from getLocalDocuments, which can hide the
                    // update button.
                    String documentID = jsonArray.getJSONObject(0).getString("id");
                    uploadedDocument.setId(documentID);
                    uploadedDocument.setFromBackend(true);
                    displayData();
                } catch (Exception e) {
                    if(Common.IS_DEBUGMODE_ON) {
                        Log.d("", e.getMessage());
                    }
                }
            }

            // With 3 queued documents, the responses at index 0 and 1 start uploads of 1 and 2.
            // The third response raises the counter to 3, which equals the size, so the chain
            // resets and the final alert is shown.
            uploadingCounter++;
            if(uploadingCounter == uploadingDocuments.size()){
                uploadingCounter = 0;
                uploadingDocuments.clear();
                uploadingDocuments = null;
                progressDialog.dismiss();
                UsefulMethods.displayAlert("","Document(s) uploaded","OK", ActivityInspectionDocuments.this);
                return;
            }

            Document nextDocument = uploadingDocuments.get(uploadingCounter);
            // Sends the file's bytes and description for the inspection's id; the reply comes back
            // through onTaskCompleted and re-enters this method.
            AccelaAPIs.uploadRecordDocument(inspection.getId(),
                    nextDocument, UsefulMethods.getByteFromFilePath(nextDocument.getFilePath()),
                    nextDocument.getDescription(),ActivityInspectionDocuments.this);

        }

        // For a fetch, an empty error message means success; any other message replaces the list
        // with the error and hides the action controls.
        if(accelaApiResponse.accelaTaskID == AccelaConstants.TASK_ID_GET_RECORD_DOCUMENTS){
            progressCardView.setVisibility(View.GONE);
            if(!accelaApiResponse.errorMessage.equals("")) {
                textviewMessage.setText("This operation couldn't be completed\n" + accelaApiResponse.errorMessage);
                buttonUpdate.setVisibility(View.GONE);
                floatingActionButtonAdd.hide();
                floatingActionButtonDelete.hide();
                textviewMessage.setVisibility(View.VISIBLE);
                return;
            }else {
                displayData();
                return;
            }
        }
    }

    @Override
    public void onTaskCompleted(AccelaApiResponse accelaApiResponse) {
        // Responses are handled on the main thread.

        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                handleAccelaResponseOnMainThread(accelaApiResponse);
            }
        };
        // mainThreadHandler is created in onCreate before any fetch starts, so posting here lets
        // backend callbacks from any thread update the views.
        mainThreadHandler.post(runnable);
    }

    @Override
    public void onResampleComplete(VideoLibErrorReport videoLibErrorReport) {
        // After video resampling finishes, the spinner is hidden and the list is redrawn so the
        // new document appears.
        progressCardView.setVisibility(View.GONE);
        displayData();
    }
}
