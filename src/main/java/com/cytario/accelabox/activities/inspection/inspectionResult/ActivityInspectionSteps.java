/*
 * Screen that walks one inspection through its finishing steps: editing checklists, choosing a
 * result, reviewing, final submission and the report. Step tiles open other screens and hand over
 * the same Inspection through static fields in Common. displayData recolors the tiles from the
 * inspection's flags when this screen is created and whenever a step screen returns. Final
 * submission is a chain of server calls run one stage at a time: checklist updates sent in
 * batches, local documents uploaded one by one, the first time accounting entry, then the result
 * itself. Each call reports back through onTaskCompleted, which posts to the main thread, where
 * handleAccelaResponseOnMainThread checks the task id and starts the next stage, and per-stage
 * flags on the inspection let a later submit skip stages that already succeeded.
 */
package com.cytario.accelabox.activities.inspection.inspectionResult;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.cytario.acaprovider.CustomProvider;
import com.cytario.accela.AccelaAPIs;
import com.cytario.accela.AccelaConstants;
import com.cytario.accela.AppNotifications;
import com.cytario.accela.activitiesinterfaces.AccelaTask;
import com.cytario.accela.datastructures.AccelaApiResponse;
import com.cytario.accela.datastructures.Checklist;
import com.cytario.accela.datastructures.ChecklistItem;
import com.cytario.accela.datastructures.CustomForm;
import com.cytario.accela.datastructures.CustomFormField;
import com.cytario.accela.datastructures.Document;
import com.cytario.accela.datastructures.Inspection;
import com.cytario.accelabox.AppConstants;
import com.cytario.accelabox.AppData;
import com.cytario.accelabox.AppDateFormatMethods;
import com.cytario.accelabox.AppFilePaths;
import com.cytario.accelabox.AppSettings;
import com.cytario.accelabox.R;
import com.cytario.accelabox.activities.ActivityInterface;
import com.cytario.accelabox.activities.MyAppCompatActivity;
import com.cytario.accelabox.activities.inspection.reviewChecklist.ActivityInspectionChecklists;
import com.cytario.accelabox.utilities.Common;
import com.cytario.accelabox.utilities.CustomFonts;
import com.cytario.accelabox.utilities.UsefulMethods;
import com.google.android.material.snackbar.Snackbar;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Implements AccelaTask so every AccelaAPIs call made here can pass this as its callback, and
 * ActivityInterface for the initializeActivityReferences and displayData pair called from
 * onCreate.
 */
public class ActivityInspectionSteps extends MyAppCompatActivity implements ActivityInterface, AccelaTask {
    /**
     * Tappable step tiles, each paired below with a text view that displayData fills with that
     * step's state.
     */
    LinearLayout linearlayoutCreateView;
    LinearLayout linearlayoutReviewCheckList;
    LinearLayout linearlayoutResultInspection;
    LinearLayout linearlayoutReviewInspection;
    LinearLayout linearlayoutFinalSubmit;
    LinearLayout linearlayoutEmailReport;
    TextView textViewCleateViewText;
    TextView textViewReviewChecklistText;
    TextView textViewResultInspectionText;
    TextView textViewReviewInspectionText;
    TextView textViewFinalSubmitText;
    TextView textViewEmailReportText;

    TextView textViewTitle;
    ListView listView;
    CustomFonts customFontsObject;
    /**
     * One shared dialog for whichever submission stage is running; each stage shows a new one and
     * the response handler dismisses it before moving on or reporting a failure.
     */
    ProgressDialog progressDialog;

    /**
     * The inspection being worked on; step screens get this same reference through Common, and the
     * submission flags set on it decide which stages a submit still runs.
     */
    private Inspection inspection;
    /**
     * Created in onCreate on the main looper; onTaskCompleted uses it to move all response
     * handling onto the main thread.
     */
    Handler mainThreadHandler = null;

    /**
     * Index into uploadingDocuments of the document whose upload is in flight; advanced by the
     * upload response handler.
     */
    int uploadingCounter = 0;
    /**
     * Snapshot of the documents to upload for the current submit, taken by performSubmitImages and
     * set to null once the list is done or turns out empty.
     */
    ArrayList<Document> uploadingDocuments = null;

    /**
     * Checklist batches still awaiting a response. Set to -1 once any batch fails.
     */
    private int pendingChecklistBatches = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_inspection_steps);
        setupActionBar();
        applyFontOnCompleteView(R.id.mainView);

        mainThreadHandler = new Handler(getMainLooper());

        initializeActivityReferences();
        // After a configuration change the retained inspection is used, because the static handoff
        // below is cleared on first creation and would be null by then.
        Inspection retained = (Inspection) getLastCustomNonConfigurationInstance();
        inspection = retained != null ? retained : Common.passingInspection;
        // Clearing the handoff keeps a later launch from picking up this inspection by mistake.
        Common.passingInspection = null;

        this.textViewTitle.setText(inspection.getRecord().getName() + " " + inspection.getInspectionType().getValue());

        displayData();
    }

    @Override
    public Object onRetainCustomNonConfigurationInstance() {
        return inspection;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar home arrow is sent through onBackPressed so it gets the same outbox notice
        // as the back key.
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;
        }
        return true;
    }

    @Override
    public void initializeActivityReferences() {
        this.textViewTitle = findViewById(R.id.textViewTitle);

        this.linearlayoutCreateView = findViewById(R.id.linearlayoutCreateView);
        // Hidden at startup; clickListener has no branch for this tile, so a tap on it would do
        // nothing.
        this.linearlayoutCreateView.setVisibility(View.GONE);

        this.linearlayoutReviewCheckList = findViewById(R.id.linearlayoutReviewCheckList);
        this.linearlayoutResultInspection = findViewById(R.id.linearlayoutResultInspection);
        this.linearlayoutReviewInspection = findViewById(R.id.linearlayoutReviewInspection);
        this.linearlayoutFinalSubmit = findViewById(R.id.linearlayoutFinalSubmit);
        this.linearlayoutEmailReport = findViewById(R.id.linearlayoutEmailReport);

        this.linearlayoutCreateView.setOnClickListener(clickListener);
        this.linearlayoutReviewCheckList.setOnClickListener(clickListener);
        this.linearlayoutResultInspection.setOnClickListener(clickListener);
        this.linearlayoutReviewInspection.setOnClickListener(clickListener);
        this.linearlayoutFinalSubmit.setOnClickListener(clickListener);
        this.linearlayoutEmailReport.setOnClickListener(clickListener);

        this.textViewCleateViewText = findViewById(R.id.textViewCleateViewText);
        this.textViewReviewChecklistText = findViewById(R.id.textViewDocAttachedValue);
        this.textViewResultInspectionText = findViewById(R.id.textViewResultInspectionText);
        this.textViewReviewInspectionText = findViewById(R.id.textViewReviewInspectionText);
        this.textViewFinalSubmitText = findViewById(R.id.textViewFinalSubmitText);
        this.textViewEmailReportText = findViewById(R.id.textViewEmailReportText);
    }

    @Override
    public void displayData() {
        // Every tile is first reset to its default color and empty text, because displayData runs
        // again after each step screen returns and a step's state can change between runs.
        linearlayoutReviewCheckList.setBackgroundColor(Color.parseColor("#0269CA"));
        linearlayoutResultInspection.setBackgroundColor(Color.parseColor("#0274DE"));
        linearlayoutReviewInspection.setBackgroundColor(Color.parseColor("#027EF2"));
        linearlayoutFinalSubmit.setBackgroundColor(Color.parseColor("#0D89FD"));
        linearlayoutEmailReport.setBackgroundColor(Color.parseColor("#2192FD"));

        textViewCleateViewText.setText("");
        textViewReviewChecklistText.setText("");
        textViewResultInspectionText.setText("");
        textViewReviewInspectionText.setText("");
        textViewFinalSubmitText.setText("");
        textViewEmailReportText.setText("");

        // Collects one line per checklist with at least one modified item; for example, checklists
        // A with 3 modified items and B with 0 give just "A: Modified" plus a newline, so the tile
        // counts as done once any checklist was touched.
        StringBuilder stringBuilder = new StringBuilder();
        if (inspection.getArrayListChecklists() != null) {
            for (int i = 0; i < inspection.getArrayListChecklists().size(); i++) {
                if (inspection.getArrayListChecklists().get(i).getModifiedChecklistItemsCount() > 0) {
                    stringBuilder.append(inspection.getArrayListChecklists().get(i).getGuideType().getValue() + ": Modified" + "\n");
                }
            }
        }

        // The checklist tile is also shown as done for an already submitted inspection, even when
        // no item was modified.
        if (stringBuilder.toString().length() > 0 || this.inspection.isSubmitted()) {
            linearlayoutReviewCheckList.setBackgroundColor(Color.parseColor("#4F7802"));
            textViewReviewChecklistText.setText(stringBuilder.toString());
        }

        // The result step counts as done once a result status has been chosen on the result
        // screen.
        if (this.inspection.getInspectionResultStatus() != null || this.inspection.isSubmitted()) {
            linearlayoutResultInspection.setBackgroundColor(Color.parseColor("#69A003"));
            textViewResultInspectionText.setText(this.inspection.getInspectionResultStatus().getResult().getValue());
        }

        // The review flag is set by the review tile's click handler, which marks it true only when
        // a result status already exists.
        if (this.inspection.isReviewedByUser() || this.inspection.isSubmitted()) {
            linearlayoutReviewInspection.setBackgroundColor(Color.parseColor("#6EA803"));
            textViewReviewInspectionText.setText("Reviewed");
        }

        if (this.inspection.isSubmitted() || this.inspection.isSubmitted()) {
            linearlayoutFinalSubmit.setBackgroundColor(Color.parseColor("#83C804"));
            textViewFinalSubmitText.setText("Inspection Resulted");
        }
    }

    /**
     * Takes the inspection out of the app's regular inspection list, appends it to the outbox list
     * and persists app data right away, so the outbox copy survives even if the submit calls that
     * follow fail or the app is closed.
     */
    private void moveInspectionToOutBox() {
        AppData.getAppDataMethods().removeInspection(inspection.getRecordId().getId(), inspection.getId());
        AppData.getData().outboxResultedInspections.add(inspection);
        inspection.setInspectionMovedToOutBox(true);
        AppData.getAppDataMethods().saveAppData();
    }

    /**
     * Runs the first submission stage whose flag is not yet set, in the fixed order checklists,
     * documents, time accounting, result; each later stage is started from the response handler
     * once the one before it succeeds.
     */
    private void submitInspection() {
        JSONArray jsonArray = new JSONArray();

        // Checklists are sent only when there are any and they were not sent by an earlier
        // attempt.
        if (inspection.getArrayListChecklists() != null && inspection.getArrayListChecklists().size() > 0 &&
                !inspection.isCheckListsSubmitted()) {

            try {
                for (Checklist checklist : inspection.getArrayListChecklists()) {
                    // Collects one update entry per checklist item; all items of a checklist are
                    // sent together in a single PUT.
                    JSONArray jsonArray2 = new JSONArray();

                    for (ChecklistItem item : checklist.getArrayChecklistItems()) {
                        if (item.getArrayCustomForms() != null) {
                            for (CustomForm customForm : item.getArrayCustomForms()) {
                                JSONObject jsonObject = null;

                                // Scans a custom form's fields in order and stops at the first
                                // required field left null or empty, so only changed fields before
                                // that point are sent; a form with a blank required first field
                                // sends nothing.
                                for (CustomFormField customFormField : customForm.getArrayCustomFormField()) {
                                    if (item.getCustomFormsMetaByCustomFormID(customForm.getId())
                                            .getCustomFieldMetaByID(customFormField.getId()).isRequired() &&
                                            (customFormField.getUserProvidedValue() == null || customFormField.getUserProvidedValue().equals(""))) {
                                        break;
                                    }

                                    // Only values the user changed from the stored value are sent;
                                    // the JSON object is created lazily so a form with no changes
                                    // adds no request at all.
                                    if (customFormField.getUserProvidedValue() != null && !customFormField.getUserProvidedValue().equals(customFormField.getValue())) {
                                        if (jsonObject == null) {
                                            jsonObject = new JSONObject();
                                        }
                                        jsonObject.put(customFormField.getId(), customFormField.getUserProvidedValue());
                                    }
                                }

                                // Each changed form becomes one sub-request with method,
                                // relativeUrl and body, sent as a one-element array that holds the
                                // form id and its changed fields.
                                if (jsonObject != null) {
                                    jsonObject.put("id", customForm.getId());

                                    String url = "/v4/inspections/" + this.inspection.getId() +
                                            "/checklists/" + checklist.getId() +
                                            "/checklistItems/" + item.getId() + "/customForms";

                                    JSONObject jsonObjectCF = new JSONObject();
                                    jsonObjectCF.put("method", "PUT");
                                    jsonObjectCF.put("relativeUrl", url);
                                    jsonObjectCF.put("body", new JSONArray().put(jsonObject));

                                    jsonArray.put(jsonObjectCF);
                                }
                            }
                        }

                        // Every item gets an entry with its id and comment, even when nothing
                        // changed, and a missing comment is put as null for both text and value.
                        JSONObject jsonObject2 = new JSONObject();
                        jsonObject2.put("id", item.getId());

                        JSONObject jsonObject3 = new JSONObject();
                        String comment = item.getComment() == null ? null : item.getComment().getUserComment();
                        jsonObject3.put("text", comment);
                        jsonObject3.put("value", comment);
                        jsonObject2.put("comment", jsonObject3);

                        // Status is added only when the user picked a value that differs from the
                        // stored one; otherwise the item entry carries no status key.
                        if (item.getStatus() != null) {
                            if (item.getStatus().getUserProvidedValue() != null &&
                                    !item.getStatus().getUserProvidedValue().equals(item.getStatus().getValue())) {

                                JSONObject jsonObject4 = new JSONObject();
                                jsonObject4.put("text", item.getStatus().getUserProvidedValue());
                                jsonObject4.put("value", item.getStatus().getUserProvidedValue());
                                jsonObject2.put("status", jsonObject4);
                            }
                        }

                        jsonArray2.put(jsonObject2);
                    }

                    // Because each item above always adds an entry, this request is built for any
                    // checklist that has at least one item.
                    if (jsonArray2.length() > 0) {
                        String url2 = "/v4/inspections/checklists/" + checklist.getId() + "/checklistItems";

                        JSONObject jsonObjectChk = new JSONObject();
                        jsonObjectChk.put("method", "PUT");
                        jsonObjectChk.put("relativeUrl", url2);
                        jsonObjectChk.put("body", jsonArray2);

                        jsonArray.put(jsonObjectChk);
                    }
                }
            } catch (Exception ignored) {
                if (Common.IS_DEBUGMODE_ON) {
                    Log.d("", ignored.getMessage());
                }
                // A failure while building the requests stops the submit before any call goes out,
                // and the checklist flag stays false so the next attempt rebuilds everything.
                UsefulMethods.displayAlert("Checklists not submitted", getString(R.string.messageUnknownError), "OK", this);
                return;
            }

            if (jsonArray.length() > 0) {
                // The full request list is stored on the inspection before batching, since the
                // loop below empties jsonArray as it goes.
                inspection.setJsonArrayStringChecklistToSubmit(jsonArray.toString());

                progressDialog = ProgressDialog.show(
                        ActivityInspectionSteps.this,
                        getResources().getString(R.string.messageSubmittingChecklists),
                        getResources().getString(R.string.messagePleaseWait),
                        true, false);

                // requests are sent in batches of at most LIMIT entries
                final int LIMIT = 25;
                // Batch size stays at LIMIT until fewer entries remain; for example 60 entries go
                // out as 25, 25 and 10.
                int length = LIMIT;
                // Counts the batches actually handed to updateChecklistItems; the response handler
                // counts it down and starts the next stage only when it reaches zero.
                this.pendingChecklistBatches = 0;

                // Each pass copies the first length entries into a batch, sends it, then removes
                // them from the front so the next pass starts at the following entry.
                while (jsonArray.length() >0) {
                    if (jsonArray.length() < LIMIT) {
                        length = jsonArray.length();
                    }

                    JSONArray batch = new JSONArray();
                    for (int i = 0; i < length; i++) {
                        try {
                            batch.put(jsonArray.get(i));
                        } catch (Exception ignored) {}
                    }
                    try {
                        // The counter goes up after the call, but responses are handled on the
                        // main thread through the posted Runnable, so the loop finishes counting
                        // before any response is processed, as long as this runs on the main
                        // thread.
                        AccelaAPIs.updateChecklistItems(
                                batch, this);
                        this.pendingChecklistBatches++;
                    } catch (Exception ignored) {}

                    // Removing index 0 length times drops exactly the entries just copied; with 60
                    // entries 35 remain after the first pass and 10 after the second.
                    for (int i = 0; i < length; i++) {
                        jsonArray.remove(0);
                    }
                }
            } else {
                // No requests means nothing to send, so the stage is marked done at once and the
                // chain moves on without a server call.
                inspection.setCheckListsSubmitted(true);
                performSubmitImages();
            }
        } else if (!inspection.isDocumentsSubmitted()) {
            // Later branches resume a submit that stopped part way, starting at the first stage
            // whose flag is still false.
            performSubmitImages();
        } else if (!inspection.isTimeAccountingSubmitted()) {
            submitTimeAccounting();
        } else {
            performResultInspection();
        }
    }

    /**
     * Uploads the inspection's local documents strictly one at a time; only the first upload
     * starts here, and each later one is started by the upload response handler.
     */
    private void performSubmitImages() {
        // The list is rebuilt on each submit, so documents already marked as from the backend by
        // an earlier upload are left out.
        this.uploadingDocuments = getLocalDocuments();
        this.uploadingCounter = 0;
        // With no documents the stage is skipped without setting the documents flag; the chain
        // goes straight to time accounting.
        if (this.uploadingDocuments.size() > 0) {
            this.progressDialog = ProgressDialog.show(ActivityInspectionSteps.this,
                    getResources().getString(R.string.messageUploadingDocument),
                    getResources().getString(R.string.messagePleaseWait), true, false);
            Document document = this.uploadingDocuments.get(this.uploadingCounter);
            AccelaAPIs.uploadInspectionDocument(
                    this.inspection.getId(),
                    AccelaConstants.getCurrentDocumentGroup(),
                    AccelaConstants.getCurrentDocumentCategory(),
                    document.getFileName(),
                    document.getType(),
                    UsefulMethods.getByteFromFilePath(document.getFilePath()),
                    this.inspection.getId(),
                    this);
        } else {
            // No upload is running, so the list is cleared before moving on.
            this.uploadingDocuments = null;
            submitTimeAccounting();
        }
    }

    /**
     * Sends only the first time accounting entry, wrapped in a one-element array; with no entries
     * the chain goes straight to resulting the inspection.
     */
    private void submitTimeAccounting() {
        if (this.inspection.getArrayTimeAccountings() != null && this.inspection.getArrayTimeAccountings().size() > 0) {
            JSONObject jsonObject = this.inspection.getArrayTimeAccountings().get(0).getPayLoad();
            this.progressDialog = ProgressDialog.show(ActivityInspectionSteps.this,
                    getResources().getString(R.string.messageAddingTimeAccounting),
                    getResources().getString(R.string.messagePleaseWait), true, false);
            JSONArray jsonArray = new JSONArray();
            jsonArray.put(jsonObject);
            AccelaAPIs.addTimeAccounting(jsonArray,
                    "/inspections/",
                    this.inspection.getId(),
                    this);
        } else {
            performResultInspection();
        }
    }


    /**
     * Builds the result request from the chosen result status, the result comment, the current
     * time in several date and time formats and the total time, then sends it; the response
     * handler finishes the submit.
     */
    private void performResultInspection() {

        // show progress dialog
        progressDialog = ProgressDialog.show(ActivityInspectionSteps.this,
                getResources().getString(R.string.messageResultingInspection),
                getResources().getString(R.string.messagePleaseWait), true, false);

        Date currentDate = new Date();

        // Empty when there is no time accounting. Otherwise it is the first entry's duration
        // formatted as HH:mm.
        String duration = "";
        if (this.inspection.getArrayTimeAccountings() != null && this.inspection.getArrayTimeAccountings().size() > 0) {
            duration = AppDateFormatMethods.getDisplayTimeHHmm(this.inspection.getArrayTimeAccountings().get(0).getDateDuration());
        }

        Common.getLoggedInUser();

        try {
            JSONObject jsonObjectMain = new JSONObject();
            // All completed, submit and result date fields use the same Date taken above, so they
            // describe one moment.
            jsonObjectMain.put("isAutoAssign", "true");
            jsonObjectMain.put("totalTime", duration);
            jsonObjectMain.put("resultDate", AppDateFormatMethods.getDisplayDateyyyyMMddHHmmss(currentDate));
            jsonObjectMain.put("completedDate", AppDateFormatMethods.getDisplayDateyyyyMMdd(currentDate));
            jsonObjectMain.put("completedTime", AppDateFormatMethods.getDisplayTimehhmm(currentDate));
            jsonObjectMain.put("completedAMPM", AppDateFormatMethods.getDisplayAMPM(currentDate));
            jsonObjectMain.put("submitDate", AppDateFormatMethods.getDisplayDateyyyyMMdd(currentDate));
            jsonObjectMain.put("submitTime", AppDateFormatMethods.getDisplayTimehhmm(currentDate));
            jsonObjectMain.put("submitAMPM", AppDateFormatMethods.getDisplayAMPM(currentDate));
            jsonObjectMain.put("vehicleId", getString(R.string.vehicle_id));

            JSONObject jsonObjectChild = new JSONObject();
            // The chosen result value is sent as both text and value of the status.
            jsonObjectChild.put("text", this.inspection.getInspectionResultStatus().getResult().getValue());
            jsonObjectChild.put("value", this.inspection.getInspectionResultStatus().getResult().getValue());
            jsonObjectMain.put("status", jsonObjectChild);

            jsonObjectMain.put("resultComment", this.inspection.getResultComment());

            // The result comment is also sent as a single comment entry with the fill date and,
            // when a user is logged in, that user's full name.
            JSONArray jsonArrayComments = new JSONArray();
            JSONObject jsonObjectComment = new JSONObject();
            jsonObjectComment.put("content", this.inspection.getResultComment());
            jsonObjectComment.put("fillDate", AppDateFormatMethods.getDisplayDateyyyyMMddHHmmss(currentDate));
            if (Common.getLoggedInUser() != null) {
                jsonObjectComment.put("fillPeopleName", Common.getLoggedInUser().getFullName());
            }
            jsonArrayComments.put(jsonObjectComment);
            jsonObjectMain.put("comments", jsonArrayComments);

            JSONObject jsonObjectInspector = new JSONObject();
            // The inspector is the user id reported by AccelaAPIs, not taken from the inspection.
            jsonObjectInspector.put("inspector", AccelaAPIs.getUserID());
            jsonObjectMain.put("inspector", jsonObjectInspector);

            // On success or failure the answer arrives as TASK_ID_RESULT_INSPECTION in
            // handleAccelaResponseOnMainThread.
            AccelaAPIs.resultInspection(jsonObjectMain, this.inspection.getId(), this);

        } catch (final Exception ignored) {
            if (Common.IS_DEBUGMODE_ON) {
                Log.d("", ignored.getMessage());
            }
        }
    }

    /**
     * Looks for the report PDF in the inspection's report directory, named from the inspection id,
     * for example InspectionReport-123.pdf for id 123; a file already on disk is opened instead of
     * being downloaded again.
     */
    private void performEmailReport() {
        String filePath = AppFilePaths.getAppFilePath().getExternalAppDirectoryForInspectionReport(this.inspection.getId()) +
                "InspectionReport-" + this.inspection.getId() + ".pdf";

        if (new File(filePath).exists()) {
            showInspectionReport(filePath);
        } else {
            downloadInspectionReport(filePath);
        }
    }

    /**
     * Opens the PDF in another app through a content Uri built by CustomProvider.
     */
    private void showInspectionReport(final String filePath) {
        final File file = new File(filePath);
        Uri uri = CustomProvider.getUriFromFile(file);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, "application/pdf");
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        try {
            startActivity(intent);
        }
        catch (ActivityNotFoundException e) {
            // With no app able to handle an ACTION_VIEW of application/pdf, startActivity throws
            // and the user gets a short toast instead of a crash.
            Toast.makeText(ActivityInspectionSteps.this, "No Application available to view PDF", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Requests the inspection report, to be saved at filePath, with a report id chosen from the
     * record type and inspection type.
     */
    private void downloadInspectionReport(final String filePath) {

        String strReportID = "3286";
        // A different report id is used only for this one record type combined with either of the
        // two listed inspection types; any other inspection gets the default id.
        if (this.inspection.getRecordType().getId().equals("LUEG.1DPW-Land.cDevelopment-PDCI-Stormwater.cMonitoring")) {
            if (this.inspection.getInspectionType().getValue().equals("Stormwater Monitoring") || this.inspection.getInspectionType().getValue().equals("Stormwater Enforcement")) {
                strReportID = "3685";
            }
        }

        // show progress dialog
        progressDialog = ProgressDialog.show(ActivityInspectionSteps.this,
                getResources().getString(R.string.messageFetchingReport),
                getResources().getString(R.string.messagePleaseWait), true, false);

        // The request parameters carry the inspection id and a FromList flag; a JSON error here
        // leaves the body empty and the download is still requested.
        JSONObject jsonObject = new JSONObject();
        try {
            JSONObject jsonObjectChild = new JSONObject();
            jsonObjectChild.put("ID", inspection.getId());
            jsonObjectChild.put("FromList", "Y");
            jsonObject.put("parameters", jsonObjectChild);
        } catch (Exception ignored) {
        }

        AccelaAPIs.downloadInspectionReport(strReportID, AccelaConstants.MODULE, jsonObject, filePath, this);
    }

    /**
     * Returns the documents this submit must upload: stored documents not yet marked as from the
     * backend, followed by every signature.
     */
    private ArrayList<Document> getLocalDocuments() {
        ArrayList<Document> arrayList = new ArrayList<>();
        if (this.inspection.getArrayDocuments() != null) {
            for (Document item : this.inspection.getArrayDocuments()) {
                if (!item.isFromBackend()) {
                    arrayList.add(item);
                }
            }
        }
        // Signatures are added without the backend check, so they are included on each rebuild of
        // the list.
        if (this.inspection.getArraySignatures() != null) {
            arrayList.addAll(this.inspection.getArraySignatures());
        }
        return arrayList;
    }



    //*************************************************************************//
    //                     OTHER METHODS
    //*************************************************************************//

    private void sendNotification(HashMap<String, String> hashMap, String action) {
        // Builds an intent carrying the map, then sets the result-inspection live data in
        // AppNotifications to null.
        Intent intent = new Intent(action);
        intent.putExtra("data", hashMap);
        AppNotifications.getInstance().setResultInspectionLiveData(null);
    }



    //*************************************************************************//
    //                     LISTENERS
    //*************************************************************************//

    View.OnClickListener clickListener = new View.OnClickListener() {
        // Every step tile except the email report is refused with an alert once the inspection is
        // submitted; the step screens are opened for a result so onActivityResult can redraw the
        // tiles.
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.linearlayoutReviewCheckList) {
                if (inspection.isSubmitted()) {
                    UsefulMethods.displayAlert("", "Inspection is Resulted", "OK", ActivityInspectionSteps.this);
                } else {
                    // The checklist screen gets the same inspection through the static handoff in
                    // Common.
                    Common.passingInspection = inspection;
                    Intent intent = new Intent(ActivityInspectionSteps.this, ActivityInspectionChecklists.class);
                    startActivityForResult(intent, AppConstants.REQUESTCODE_INSPECTION_CHECKLISTS);
                }
            } else if (v.getId() == R.id.linearlayoutResultInspection) {
                if (inspection.isSubmitted()) {
                    UsefulMethods.displayAlert("", "Inspection is Resulted", "OK", ActivityInspectionSteps.this);
                } else {
                    // The result screen takes a list of inspections, so this inspection is handed
                    // over as a one-element list.
                    Common.passingArrayInspections = new ArrayList<>();
                    ArrayList<Inspection> tempArray = new ArrayList<>();
                    tempArray.add(inspection);
                    Common.passingArrayInspections.addAll(tempArray);

                    Intent intent2 = new Intent(ActivityInspectionSteps.this, ActivityResultInspection.class);
                    startActivityForResult(intent2, AppConstants.REQUESTCODE_RESULT_INSPECTION);
                }
            } else if (v.getId() == R.id.linearlayoutReviewInspection) {
                if (inspection.isSubmitted()) {
                    UsefulMethods.displayAlert("", "Inspection is Resulted", "OK", ActivityInspectionSteps.this);
                } else {
                    Common.passingInspection = inspection;

                    // Reviewed is recorded only when a result status exists; without one the flag
                    // is reset to false.
                    if (inspection.getInspectionResultStatus() != null) {
                        inspection.setReviewedByUser(true);
                    } else {
                        inspection.setReviewedByUser(false);
                    }

                    Intent intent = new Intent(ActivityInspectionSteps.this, ActivityInspectionReview.class);
                    startActivityForResult(intent, AppConstants.REQUESTCODE_INSPECTION_REVIEW);
                }
            } else if (v.getId() == R.id.linearlayoutFinalSubmit) {
                if (inspection.isSubmitted()) {
                    UsefulMethods.displayAlert("", "Inspection is Resulted", "OK", ActivityInspectionSteps.this);
                } else {
                    // A result status is required before the final submit, because
                    // performResultInspection reads it to build the request.
                    if (inspection.getInspectionResultStatus() == null) {
                        UsefulMethods.displayAlert("Inspection Status Missing", "Please provide inspetion status in\n" + "STEP 2: Result Inspection", "OK", ActivityInspectionSteps.this);
                        return;
                    }

                    String title = getString(R.string.title_Complete_Inspection);
                    String message = getString(R.string.questionSubmitInspection);
                    String button1String = getString(R.string.title_buttonYES);
                    String button2String = getString(R.string.title_buttonNO);
                    // Submission starts only from the Yes button of this confirmation, handled by
                    // dialogClickListenerSubmitInspection.
                    UsefulMethods.displayAlertWithListeners(title, message, button1String, button2String, "", ActivityInspectionSteps.this, dialogClickListenerSubmitInspection);
                }
            } else if (v.getId() == R.id.linearlayoutEmailReport) {
                // The report tile does nothing until the inspection has been submitted.
                if (!inspection.isSubmitted()) {
                    return;
                }

                UsefulMethods.displayAlert("", "We need report information to generate report.", "OK", ActivityInspectionSteps.this);
            }
        }
    };


    /**
     * On Yes, offline mode first moves the inspection to the outbox and saves it, then the submit
     * chain starts, so a failed submit leaves the inspection in the outbox.
     */
    DialogInterface.OnClickListener dialogClickListenerSubmitInspection = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int selection) {
            Dialog d = (Dialog)dialog;
            if (selection == DialogInterface.BUTTON_POSITIVE) {
                if (AppSettings.getAppSettings().isOfflineModeForResultInspectionEnable()) {
                    moveInspectionToOutBox();
                }
                submitInspection();
            }
        }
    };


    /**
     * Marks the screen's result as OK for whatever button is pressed, so the caller knows an
     * inspection was resulted; Yes only shows a notice.
     */
    DialogInterface.OnClickListener dialogClickListenerReviewInspectionReport = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int selection) {
            Dialog d = (Dialog)dialog;
            setResult(Activity.RESULT_OK);
            if (selection == DialogInterface.BUTTON_POSITIVE) {
                UsefulMethods.displayAlert("", "We need report information to generate report.", "OK", ActivityInspectionSteps.this);
            }
        }
    };


    //*************************************************************************//
    //                     ACTIVITY METHODS
    //*************************************************************************//

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Step screens act on the same inspection, so the tiles are redrawn whatever request or
        // result code comes back.
        super.onActivityResult(requestCode, resultCode, intent);
        displayData();
    }

    /**
     * Handles every AccelaAPIs response on the main thread, choosing the branch by accelaTaskID;
     * each success either starts the next submit stage or finishes it, and each failure dismisses
     * the dialog and stops the chain.
     */
    private void handleAccelaResponseOnMainThread(final AccelaApiResponse apiResponse) {

        if (apiResponse.accelaTaskID == AccelaConstants.TASK_ID_GENERATE_INSPECTION_REPORT) {
            try {
                // A report response counts as success only when its success field is the string
                // "true"; any other value shows the server's message.
                if (!apiResponse.apiResponse.getString("success").equals("true")) {
                    progressDialog.dismiss();
                    UsefulMethods.displayAlert("Report Not Generated.", apiResponse.apiResponse.getString("message"), "OK", this);
                    return;
                }
                this.inspection.setReportAvailable(true);
                displayData();
            } catch (final Exception ignored) {
                progressDialog.dismiss();
                UsefulMethods.displayAlert("Report Not Generated.", apiResponse.errorMessage, "OK", this);
                return;
            }
        }

        if (apiResponse.accelaTaskID == AccelaConstants.TASK_ID_RESULT_INSPECTION) {
            // An empty error message means the result call succeeded.
            if (!apiResponse.errorMessage.equals("")) {
                progressDialog.dismiss();
                UsefulMethods.displayAlert("Inspection Not Resulted.", apiResponse.errorMessage, "OK", this);
                // In offline mode the inspection is already in the outbox, so the caller is
                // notified and given RESULT_OK even though resulting failed.
                if (AppSettings.getAppSettings().isOfflineModeForResultInspectionEnable()) {
                    sendNotification(null, AppConstants.NotificationInspectionResulted);
                    setResult(Activity.RESULT_OK);
                }
                return;
            } else {
                // On success the inspection is flagged submitted, no longer in the outbox, added
                // to the submitted list and removed from the regular list, so step tiles refuse
                // further edits.
                progressDialog.dismiss();
                this.inspection.setSubmitted(true);
                this.inspection.setInspectionMovedToOutBox(false);
                AppData.getData().submittedInspections.add(this.inspection);
                AppData.getAppDataMethods().removeInspection(this.inspection.getRecordId().getId(), this.inspection.getId());

                sendNotification(null, AppConstants.NotificationInspectionResulted);

                // The follow-up question is handled by dialogClickListenerReviewInspectionReport.
                UsefulMethods.displayAlertWithListeners("",
                        "Inspection completed successfully." + "\n \n" + "Do you want to review inspection report?",
                        "Yes", "No", "", this, dialogClickListenerReviewInspectionReport);
                displayData();
                setResult(Activity.RESULT_OK);
            }
        }

        if (apiResponse.accelaTaskID == AccelaConstants.TASK_ID_ADD_TIMEACCOUNTING) {
            if (!apiResponse.errorMessage.equals("")) {
                progressDialog.dismiss();
                UsefulMethods.displayAlert("Time Accounting not added", apiResponse.errorMessage, "OK", this);
            } else {
                progressDialog.dismiss();
                // The flag lets a later submit skip time accounting, and the chain moves on to the
                // result.
                this.inspection.setTimeAccountingSubmitted(true);
                performResultInspection();
            }
        } else if (apiResponse.accelaTaskID == AccelaConstants.TASK_ID_UPLOAD_DOCUMENT) {
            // A failed upload stops the chain with the documents flag still false; documents
            // uploaded before it were marked as from the backend, so a new submit uploads only the
            // rest.
            if (!apiResponse.errorMessage.equals("")) {
                progressDialog.dismiss();
                UsefulMethods.displayAlert("Document not uploaded", apiResponse.errorMessage, "OK", this);
            } else {
                // The response belongs to the document at uploadingCounter, since uploads run one
                // at a time.
                Document document = this.uploadingDocuments.get(this.uploadingCounter);
                if (apiResponse.apiResponse.has("result")) {
                    try {
                        JSONArray jsonArray = apiResponse.apiResponse.getJSONArray("result");
                        JSONObject jsonObject = jsonArray.getJSONObject(0);
                        // The server id is taken from the first element of the result array, and
                        // marking the document as from the backend keeps it out of later upload
                        // lists.
                        document.setId(jsonObject.getString("id"));
                        document.setFromBackend(true);
                        displayData();
                    } catch (Exception ignored) {
                        if (Common.IS_DEBUGMODE_ON) {
                            Log.d("", ignored.getMessage());
                        }
                    }
                }
                // Moves to the next document; for 3 documents the counter goes 1 and 2, each
                // starting an upload, and on 3 it equals the size and the stage ends.
                this.uploadingCounter++;
                if (this.uploadingCounter == this.uploadingDocuments.size()) {
                    this.uploadingCounter = 0;
                    this.uploadingDocuments.clear();
                    this.uploadingDocuments = null;
                    progressDialog.dismiss();
                    this.inspection.setDocumentsSubmitted(true);
                    submitTimeAccounting();
                } else {
                    Document document2 = this.uploadingDocuments.get(this.uploadingCounter);
                    AccelaAPIs.uploadInspectionDocument(
                            this.inspection.getId(),
                            AccelaConstants.getCurrentDocumentGroup(),
                            AccelaConstants.getCurrentDocumentCategory(),
                            document2.getFileName(),
                            document2.getType(),
                            UsefulMethods.getByteFromFilePath(document2.getFilePath()),
                            document2.getDescription(),
                            this);
                }
            }
        } else if (apiResponse.accelaTaskID == AccelaConstants.TASK_ID_UPDATE_CHECKLITSTS_ITEMS) {
            // A missing response body counts as a failed batch.
            if (apiResponse.apiResponse == null) {
                Snackbar.make(findViewById(android.R.id.content), apiResponse.errorMessage, Snackbar.LENGTH_LONG)
                        .setAction("Action", null).show();
                progressDialog.dismiss();
                // -1 marks the whole checklist stage as failed so responses from the other batches
                // cannot resume the chain.
                this.pendingChecklistBatches = -1;
                return;
            } else {
                try {
                    if (apiResponse.apiResponse.has("status")) {
                        int status = apiResponse.apiResponse.getInt("status");
                        // A status field other than 200 counts as a failed batch; a response
                        // without a status field goes on to the result check.
                        if (status != 200) {
                            Snackbar.make(findViewById(android.R.id.content), getString(R.string.messageUnknownError), Snackbar.LENGTH_LONG)
                                    .setAction("Action", null).show();
                            progressDialog.dismiss();
                            this.pendingChecklistBatches = -1;
                            return;
                        }
                    }

                    if (apiResponse.apiResponse.has("result")) {
                        // Once failed, the counter is not decremented and the stage stops;
                        // otherwise each success counts one batch off, and with 3 batches only the
                        // third response reaches zero and continues.
                        if (this.pendingChecklistBatches < 0 || --this.pendingChecklistBatches > 0) {
                            return;
                        }
                        progressDialog.dismiss();

                        // All batches succeeded, so checklists are marked sent and document upload
                        // starts.
                        this.inspection.setCheckListsSubmitted(true);
                        this.performSubmitImages();
                    } else {
                        Snackbar.make(findViewById(android.R.id.content), getString(R.string.messageUnknownError), Snackbar.LENGTH_LONG)
                                .setAction("Action", null).show();
                        progressDialog.dismiss();
                        this.pendingChecklistBatches = -1;
                        return;
                    }
                } catch (Exception ignored) {
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        // In offline mode, leaving an inspection that waits in the outbox first shows a notice,
        // and the screen closes only after OK is pressed.
        if (AppSettings.getAppSettings().isOfflineModeForResultInspectionEnable()) {
            if (!inspection.isSubmitted() && inspection.isInspectionMovedToOutBox()) {
                // show alert
                AlertDialog alertDialog = new AlertDialog.Builder(ActivityInspectionSteps.this).create();
                alertDialog.setTitle("");
                alertDialog.setMessage("The inspection is in the outbox. Please submit it from there later.");
                alertDialog.setButton(DialogInterface.BUTTON_POSITIVE,"OK",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                ActivityInspectionSteps.super.onBackPressed();
                            }
                        }
                );
                alertDialog.show();
                return;
            }
        }

        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the back key has an action, and it is routed to onBackPressed so the outbox notice
        // also applies. Other keys go on to the superclass handler.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            onBackPressed();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    //*************************************************************************//
    //                     ACCELA CALL BACK
    //*************************************************************************//

    @Override
    public void onTaskCompleted(final AccelaApiResponse apiResponse) {
        // Whatever thread delivers the callback, the handling is posted to the main looper, so UI
        // work runs on the main thread one response at a time.
        Runnable runnableCode = new Runnable() {
            @Override
            public void run() {
                handleAccelaResponseOnMainThread(apiResponse);
            }
        };
        mainThreadHandler.post(runnableCode);
    }
}
