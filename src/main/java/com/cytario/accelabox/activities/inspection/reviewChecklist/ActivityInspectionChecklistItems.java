/*
 * Lists the items of the checklist selected in `ChecklistManager`, fetching items, documents and
 * custom forms first if they were not fetched yet. Status edits come back through `onTextChanged`,
 * which flags items modified. Submit gathers the locally added documents of modified items into
 * upload tasks. After confirmation it appends an email task, queues everything in
 * `SubmitQueueAppData`, starts the queue and finishes with `RESULT_OK`. `onActivityResult`
 * refreshes the list after child screens and passes a home request further back.
 */
package com.cytario.accelabox.activities.inspection.reviewChecklist;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cytario.accela.AccelaAPIs;
import com.cytario.accela.AccelaConstants;
import com.cytario.accela.datastructures.Checklist;
import com.cytario.accela.datastructures.ChecklistItem;
import com.cytario.accela.datastructures.Document;
import com.cytario.accela.datastructures.Record;
import com.cytario.accela.datastructures.Status;
import com.cytario.accela.datastructures.SubmitQueueChecklistItemDocuments;
import com.cytario.accela.datastructures.SubmitTask;
import com.cytario.accelabox.AccelaChecklistTask;
import com.cytario.accelabox.AppConstants;
import com.cytario.accelabox.AppData;
import com.cytario.accelabox.ChecklistManager;
import com.cytario.accelabox.R;
import com.cytario.accelabox.SubmitQueueAppData;
import com.cytario.accelabox.activities.InterfaceTextChangeCallback;
import com.cytario.accelabox.activities.MyAppCompatActivity;
import com.cytario.accelabox.datastructures.OpenActivity;
import com.cytario.accelabox.utilities.ClearableEditTextWithDropDown;
import com.cytario.accelabox.utilities.Common;
import com.cytario.accelabox.utilities.ManageAcitivityStack;
import com.cytario.accelabox.utilities.UsefulMethods;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import org.json.JSONException;
import org.json.JSONObject;

public class ActivityInspectionChecklistItems extends MyAppCompatActivity implements
        InterfaceTextChangeCallback {

    //widgets
    RecyclerView listView;
    TextView textviewMessage;

    //data
    boolean readOnly;
    /**
     * Shared checklist object. Modified flags set on its items, here or in other screens, decide
     * which documents submit uploads.
     */
    private Checklist checklist;
    AdapterChecklistItems adapterChecklistItems;
    /**
     * Each `getEmailPayload` call adds one recipient, and the list is joined into the "to" field.
     */
    ArrayList<String> emailAddresses = new ArrayList<>();

    //Override

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_checklist_items);
        applyFontOnCompleteView(R.id.mainView);

        readOnly = getIntent().getBooleanExtra("ReadOnly", false);
        initializeActivityReferences();

        checklist = ChecklistManager.getInstance().getSelectedChecklist();

        ((TextView) findViewById(R.id.title)).setText(checklist.getGuideType().getValue());
        // Already-fetched items render at once; otherwise the two-stage fetch runs first.
        if (checklist.isChecklistItemsFetched() == true) {
            displayData();
        } else {
            getChecklistItemsAndDetails();
        }

        // Keeps only modified items and, within them, only documents not flagged as coming from
        // the backend. Each document gets a POST upload task whose URL template has its
        // placeholders filled. Example: two modified items with 1 and 2 new documents give 3
        // upload tasks.
        findViewById(R.id.submit).setOnClickListener(v -> {
            List<ChecklistItem> modifiedChecklistItems = checklist.getArrayChecklistItems().stream()
                    .filter(checklistItem -> checklistItem.isModified())
                    .collect(Collectors.toList());
            ArrayList<SubmitTask> submitTasks = new ArrayList<>();
            for (ChecklistItem checklistItem : modifiedChecklistItems){
                List<Document> documents = checklistItem.getDocuments().stream()
                        .filter(document -> !document.isFromBackend())
                        .collect(Collectors.toList());
                for (Document document : documents){
                    submitTasks.add(new SubmitTask(AccelaConstants.AM_DEFAULT_API_HOST + AccelaConstants.URL_POST_INSPECTION_CHECKLIST_ITEM_DOCUMENTS
                            .replace("{checklistId}", checklist.getId())
                            .replace("{inspectionId}", checklist.getInspectionId())
                            .replace("{checklistItemId}", checklistItem.getId())
                            .replace("{group}", "ACA-FIRE")
                            .replace("{category}", "OFD-PHOTOS"), document.getFile(), SubmitTask.HTTP_METHOD.POST, SubmitTask.StepCode.StepCodeUploadDocument, false));
                }
            }

            // With no upload tasks an alert asks for documents, and nothing is queued.
            if (submitTasks.size() > 0) {
                UsefulMethods.showAlertDialog(ActivityInspectionChecklistItems.this, getResources().getString(R.string.update_documents_title), getResources().getString(R.string.are_you_sure_submit_message),
                        "No", "Yes", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                dialog.dismiss();
                            }
                        }, (DialogInterface.OnClickListener) (dialog, which) -> {
                            dialog.dismiss();
                            // The email task is added only after "Yes" and is appended after the
                            // uploads; with three uploads the queue holds four tasks.
                            submitTasks.add(new SubmitTask(AccelaConstants.URL_SEND_MAIL, SubmitTask.HTTP_METHOD.POST, getEmailPayload().toString(), SubmitTask.StepCode.StepCodeEmailReports, true));
                            // The queue entry ties the tasks to the inspection looked up in
                            // `AppData` by the checklist's inspection id, and to the checklist.
                            SubmitQueueAppData.getInstance().addQueue(new SubmitQueueChecklistItemDocuments(submitTasks, AppData.getData().hashTableRecordInspections.get(checklist.getInspectionId()), checklist));
                            SubmitQueueAppData.getInstance().startSubmissionProcess();
                            UsefulMethods.showAlertDialog(ActivityInspectionChecklistItems.this, "Submitting Documents","Please check queue for status of submission.", "Ok",
                                    (alertDialog, i) ->{
                                        setResult(RESULT_OK);
                                        finish();
                                    });
                        });
            } else {
                UsefulMethods.showAlertDialog(ActivityInspectionChecklistItems.this, "", "Please add documents(s)", "ok", null);
            }
        });
    }

    /**
     * Stage one fetches the items and reports a remaining-task count, which is shown in the
     * progress message, e.g. "...3". When it reaches zero, stage two starts the document batch and
     * the custom form fetch. The progress dialog is hidden when the document batch count reaches
     * zero.
     */
    private void getChecklistItemsAndDetails() {
        showProgressDialog("Please wait...", "Fetching Checklist Items and Details...");

        checklist.fetchInspectionChecklistItemsFromBackEnd(new AccelaChecklistTask() {
            @Override
            public void onFetchedChecklistsAndDetails(int numberOfRemainingTasks) {

                if (numberOfRemainingTasks == 0) {
                    AccelaChecklistTask task = new AccelaChecklistTask() {
                        @Override
                        public void onFetchedChecklistsAndDetails(int numberOfRemainingTasks) {

                            if (numberOfRemainingTasks == 0) {
                                hideProgressDialog();
                                ActivityInspectionChecklistItems.this.runOnUiThread(ActivityInspectionChecklistItems.this::displayData);
                            } else {  //update progress dialog
                                updateProgressDialogMessage("Fetching Checklist Items and Details..." + String.valueOf(numberOfRemainingTasks));
                            }
                        }

                        @Override
                        public void noChecklistFound() {
                        }

                        @Override
                        public void onFailed(String message, int responseCode) {
                        }

                    };

                    AccelaAPIs.getChecklistItemDocumentsInBatch(task);
                    // One batch (id 0) fetches every item's custom forms and meta; an item that
                    // got a form needs it, which shows its arrow.
                    ArrayList<ArrayList<String>> ids = new ArrayList<>();
                    for (ChecklistItem item : checklist.getArrayChecklistItems()) {
                        ids.add(new ArrayList<>(java.util.Arrays.asList(checklist.getInspectionId(), checklist.getId(), item.getId())));
                    }
                    // When forms arrive, an item is marked as needing a custom form only if its
                    // form list is non-null and non-empty, then the list is redrawn.
                    AccelaAPIs.getInspectionChecklistItemsCustomFormsAndCustomFormMeta(ids, checklist.getInspectionId(), checklist.getId(), 0, response -> runOnUiThread(() -> {
                        for (ChecklistItem item : checklist.getArrayChecklistItems()) {
                            item.setCustomFormRequired(item.getArrayCustomForms() != null && !item.getArrayCustomForms().isEmpty());
                        }
                        displayData();
                    }));
                    // Renders the items now, before documents and forms arrive; the callbacks
                    // above redraw later.
                    ActivityInspectionChecklistItems.this.runOnUiThread(() -> {displayData ();});
                } else {
                    //update progress dialog
                    updateProgressDialogMessage("Fetching Checklist Items and Details..." + String.valueOf(numberOfRemainingTasks));
                }
            }

            @Override
            public void noChecklistFound() {
                ActivityInspectionChecklistItems.this.runOnUiThread(() -> {
                    hideProgressDialog();
                    displayData();
                });
            }

            @Override
            public void onFailed(String message, int responseCode) {
                ActivityInspectionChecklistItems.this.runOnUiThread(() -> {
                    hideProgressDialog();
                    UsefulMethods.showAlertDialog(ActivityInspectionChecklistItems.this, "", message, "ok", null);
                });
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        getMenuInflater().inflate(R.menu.menu_activity_inspection_checklistitems, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;
            // Sets the activity stack to pop back to "ActivityHome" before leaving, so screens
            // below unwind to it.
            case R.id.menuItemHome:
                OpenActivity openActivity = new OpenActivity();
                openActivity.setActivityName("ActivityHome");
                ManageAcitivityStack.getObject().setGoToOpenActivity(openActivity);
                ManageAcitivityStack.getObject().setPoppingMode(true);
                onBackPressed();
                break;
            case R.id.refresh:
                // Reruns the full two-stage fetch.
                getChecklistItemsAndDetails();
                break;
        }
        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Redraws first so changes made in the child screen, such as modified flags, show. A
        // `RESULT_OK` carrying the home flag is passed back and this screen closes.
        adapterChecklistItems.notifyDataSetChanged();
        if (resultCode == RESULT_OK) {
            if (data != null) {
                if (data.getBooleanExtra(AppConstants.Key_TAG_HOME, false)) {
                    setResult(RESULT_OK, data.putExtra(AppConstants.Key_TAG_HOME, true));
                    onBackPressed();
                }
            }
        }
    }

    public void initializeActivityReferences() {
        listView = findViewById(R.id.list);
        listView.setLayoutManager(new LinearLayoutManager(this));
        textviewMessage = findViewById(R.id.textViewMessage);
    }

    public void displayData() {
        // A new adapter over the same list is built on each call; an empty list hides the list
        // content behind the no-items message.
        if (checklist.getArrayChecklistItems().size() > 0) {
            adapterChecklistItems = new AdapterChecklistItems(checklist.getArrayChecklistItems(), ActivityInspectionChecklistItems.this);
            listView.setAdapter(adapterChecklistItems);
            textviewMessage.setVisibility(View.GONE);
        } else {
            textviewMessage.setVisibility(View.VISIBLE);
            textviewMessage.setText(getString(R.string.message_no_inspection_checklist_item));
        }
    }

    @Override
    public void onTextChanged(ClearableEditTextWithDropDown editText, int position) {
        ChecklistItem checklistItem = checklist.getArrayChecklistItems().get(position);

        Status status = checklistItem.getStatus();
        status.setUserProvidedValue(editText.getText().toString());

        if (status.getValue().equals(status.getUserProvidedValue())) {
            checklistItem.setModified(false);
            checklistItem.getStatus().setUserProvidedValue(null);
        } else {
            checklistItem.setModified(true);
        }
        adapterChecklistItems.notifyDataSetChanged();
    }

    /**
     * Joins addresses with commas and drops the trailing comma; ["a","b"] gives "a,b", and an
     * empty list gives "".
     */
    private String getSelectedEmailsJsonArray() {
        String emails = "";
        if (emailAddresses.size() > 0) {
            StringBuilder builder = new StringBuilder();
            for (String email : emailAddresses) {
                builder.append(email).append(",");
            }
            emails = builder.deleteCharAt(builder.length() - 1).toString();
        }
        return emails;
    }

    /**
     * Picks the recipient by whether the record's custom id contains "FDV", and reads record and
     * inspection from `Common.passingInspection`. A JSON error is printed and the partly filled
     * object is returned.
     */
    private JSONObject getEmailPayload() {
        Record record = Common.passingInspection.getRecord();
        if (record.getCustomId().contains("FDV")) {
            emailAddresses.add("fire-prevention@city.example");
        } else {
            emailAddresses.add("reception@city.example");
        }

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("to", getSelectedEmailsJsonArray());
            jsonObject.put("from_name", "Sent from Sample City App");
            jsonObject.put("body", getEmailMessage(record.getCustomId(), record.getPrimaryAddress().getFormattedAddress(), Common.passingInspection.getId()));
            jsonObject.put("from", "noreply@mailer.example");
            jsonObject.put("subject", "Photos Updated");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    /**
     * HTML body using <br/> breaks, filled with the record's custom id, formatted address and
     * inspection id.
     */
    private String getEmailMessage(String customId, String address, String id) {
        return "Dear,\n<br/><br/>\n" +
                String.format("A citizen has updated photos on record %s at %s, Inspection reference %s. Please log into the Commercial Inspection app and verify the photos.",
                        customId, address, id) +
                "<br/><br/>\n" +
                "Thank You for your time.\n" +
                "<br/><br/>\n" +
                "<br/><br/>\n" +
                "Respectfully,<br/>\n" +
                "Sample City" +
                "<br/><br/>\n" +
                "<br/><br/>" +
                "<br/><br/>" +
                "Note: This is an unattended mailbox. We regret that we are unable to respond to e-mail sent to this address.";
    }
}
