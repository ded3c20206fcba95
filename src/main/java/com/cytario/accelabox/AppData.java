/*
 * Keeps the app's shared state in one static Data object, reached through a lazily created AppData
 * instance, and keeps it in step with files on disk and with API responses. Building the instance
 * creates an empty Data and reads the saved login details; initializeSavedData can then swap in
 * the whole Data written earlier by saveAppData. The login handling decides whether earlier search
 * data is kept or wiped. The parseAndStore methods fill maps keyed by record ID or inspection ID
 * from JSON responses, and the lookup and remove methods search the searched lists, those maps and
 * the outbox. Most methods read and write the same static Data, so a change made through one is
 * seen by the others.
 */
package com.cytario.accelabox;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.cytario.accela.AccelaAPIs;
import com.cytario.accela.AccelaConstants;
import com.cytario.accela.activitiesinterfaces.AccelaTask;
import com.cytario.accela.datastructures.AccelaApiResponse;
import com.cytario.accela.datastructures.Condition;
import com.cytario.accela.datastructures.Fees;
import com.cytario.accela.datastructures.Inspection;
import com.cytario.accela.datastructures.Record;
import com.cytario.accela.datastructures.Staff;
import com.cytario.accela.datastructures.TrustAccount;
import com.cytario.accelabox.utilities.UsefulMethods;
import com.google.gson.Gson;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * This class is implemented as a singleton class.
 *
 */
public class AppData implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * The single instance, created on first use by either static getter. It is package-visible, so
     * other classes in this package can also reach it directly.
     */
    static AppData appData;

    private Context context;
    /**
     * Static rather than per-instance: every caller of getData shares it, and initializeSavedData
     * can replace it as a whole.
     */
    private static Data data;

    /**
     * Creates the instance when data is still null, because the constructor is what assigns data.
     * Callers therefore get a non-null Data without ever building AppData themselves.
     */
    public static Data getData() {
        if (AppData.data == null) {
            appData = new AppData(MyApplication.getContext());
        }
        return data;
    }

    /**
     * Lazy getter for the instance. It does not synchronize, so two threads calling it at once
     * before creation could each build an instance, and the later one would reset data.
     */
    public static AppData getAppDataMethods() {
        if (AppData.appData == null) {
            appData = new AppData(MyApplication.getContext());
        }
        return appData;
    }

    /**
     * Every construction replaces the static data with a fresh Data before reading the login file.
     * Building a second instance therefore discards whatever the first one held.
     */
    protected AppData(Context context) {
        this.context = context;
        data = new Data();
        initialize();
    }

    private void initialize() {
        loadPreSavedLoginAndData();
    }

    /**
     * Reads only the login map from its own file. If the file is missing or cannot be read,
     * deserialization yields null and an empty map is used instead, so later code can call put on
     * it without a null check.
     */
    public void loadPreSavedLoginAndData() {
        data.loginDetailsHashMap = (HashMap<String, Object>) UsefulMethods.deSerialize(AppFilePaths.getAppFilePath().getLoginDetailsFilePath());
        if (data.loginDetailsHashMap == null) {
            data.loginDetailsHashMap = new HashMap<>();
        }
    }

    /**
     * Disk writes are kept off the main thread. When called on the main looper's thread, the save
     * runs on a new worker thread and the calling method returns at once. From any other thread it
     * saves inline before returning.
     */
    public void saveAppData() {
        if (Looper.getMainLooper().getThread() == Thread.currentThread()) {
            // A Handler built here is bound to the main looper because this branch only runs on
            // the main thread. The worker thread uses it to post back once the save has finished.
            final Handler handler = new Handler();
            final Runnable runnable = new Runnable() {
                @Override
                public void run() {
                }
            };
            Thread thread = new Thread() {
                @Override
                public void run() {
                    super.run();
                    saveDataSynchronized();
                    handler.post(runnable);
                }
            };
            thread.start();
        } else {
            saveDataSynchronized();
        }
    }

    /**
     * Synchronized on the AppData instance, so a background save and an inline save never write
     * the data file at the same time. Whatever Data is current when the lock is taken is written.
     */
    protected synchronized void saveDataSynchronized() {
        UsefulMethods.serialize(data, AppFilePaths.getAppFilePath().getAppDataFilePath());
    }

    /**
     * Replaces data with the copy saved by saveDataSynchronized. If nothing can be read, the
     * current data is kept, including the login map loaded by the constructor.
     */
    public void initializeSavedData() {
        Data savedData = (Data) UsefulMethods.deSerialize(AppFilePaths.getAppFilePath().getAppDataFilePath());

        if (savedData != null)
            data = savedData;
    }

    /**
     * With no search parameters, or no "searchtype", the mode is inspections. Any searchtype other
     * than inspections or records gives tasks.
     */
    public String getCurrentSearchMode() {

        // Each null check comes before the equals call that depends on it, so a missing map or a
        // missing key falls through to "inspections" rather than throwing.
        if (data.searchParametersHashMap == null || data.searchParametersHashMap.get("searchtype") == null || data.searchParametersHashMap.get("searchtype").equals("inspections")) {
            return "inspections";
        } else if (data.searchParametersHashMap.get("searchtype").equals("records")) {
            return "records";
        } else {
            return "tasks";
        }
    }

    /**
     * Deletes the documents folder, then empties and drops the cached search results and
     * per-record maps so the next search rebuilds them. The scheduled-ID map is only cleared, not
     * set to null, so parseAndStoreScheduledInspections keeps reusing the same map object.
     */
    public void resetSearchStaticVariables() {
        UsefulMethods.deleteFolder(AppFilePaths.getAppFilePath().getExternalAppDirectoryForDocuments());
        if (data.arrayListSearchedWorkFlowTasks != null) {
            data.arrayListSearchedWorkFlowTasks.clear();
            data.arrayListSearchedWorkFlowTasks = null;
        }

        if (data.arrayListSearchedInspections != null) {
            data.arrayListSearchedInspections.clear();
            data.arrayListSearchedInspections = null;
        }

        if (data.arrayListSearchedRecords != null) {
            data.arrayListSearchedRecords.clear();
            data.arrayListSearchedRecords = null;
        }

        if (data.hashTableRecords != null) {
            data.hashTableRecords.clear();
            data.hashTableRecords = null;
        }

        if (data.hashTableRecordInspections != null) {
            data.hashTableRecordInspections.clear();
            data.hashTableRecordInspections = null;
        }

        if (data.hashTableRecordHistoryInspectionIDs != null) {
            data.hashTableRecordHistoryInspectionIDs.clear();
            data.hashTableRecordHistoryInspectionIDs = null;
        }

        if (data.hashTableRecordScheduledInspectionIDs != null) {
            data.hashTableRecordScheduledInspectionIDs.clear();
        }

        if (data.hashTableTrustAccounts != null) {
            data.hashTableTrustAccounts.clear();
            data.hashTableTrustAccounts = null;
        }

        if (data.hashTableRecordConditions != null) {
            data.hashTableRecordConditions.clear();
            data.hashTableRecordConditions = null;
        }

    }

    /**
     * Starts every search list and the search parameters as empty collections rather than null,
     * then saves. The per-record hash maps and the login details are left as they are.
     */
    public void deleteAllSaveData() {

        data.searchParametersHashMap = new HashMap<>();
        data.outboxResultedInspections = new ArrayList<>();
        data.submittedInspections = new ArrayList<>();
        data.arrayListSearchedInspections = new ArrayList<>();
        data.arrayListSearchedRecords = new ArrayList<>();
        data.arrayListSearchedWorkFlowTasks = new ArrayList<>();
        saveAppData();
    }

    /**
     * Replaces any previous search parameters completely. Setting searchtype to "records" makes
     * getCurrentSearchMode return "records". When addInspector is true, staff must not be null.
     */
    public void defaultSearchParametersInitialize(Staff staff, boolean addInspector, String recordTypes, ArrayList<String> recordTypesArray) {
        data.searchParametersHashMap = new HashMap<>();
        data.searchParametersHashMap.put("searchtype", "records");
        data.searchParametersHashMap.put("recordTypesString", recordTypes);
        data.searchParametersHashMap.put("recordTypesArray", recordTypesArray);

        if (addInspector) {
            data.searchParametersHashMap.put("inspectorName", staff.getFullName());
            data.searchParametersHashMap.put("inspectorID", staff.getId());
        }

    }

    /**
     * Compares the stored login with AccelaAPIs' current user ID and environment, not with the
     * arguments. A match keeps the saved search data and marks the login as not the first one. A
     * mismatch wipes the search data and marks a first login. A map that lacks either key takes
     * neither branch, so isLoginFirstTime keeps its old value.
     */
    public void initializeDataAfterLogin(String username, String environment) {
        if (data.loginDetailsHashMap == null) {
            data.loginDetailsHashMap = new HashMap<>();
            deleteAllSaveData();
        } else if (data.loginDetailsHashMap.containsKey(AppConstants.KEY_LOGINDETAILS_USERNAME) && data.loginDetailsHashMap.containsKey(AppConstants.KEY_LOGINDETAILS_ENVIRONMENT)) {
            if (data.loginDetailsHashMap.get(AppConstants.KEY_LOGINDETAILS_USERNAME).equals(AccelaAPIs.getUserID()) &&
                    data.loginDetailsHashMap.get(AppConstants.KEY_LOGINDETAILS_ENVIRONMENT).equals(AccelaAPIs.environment)) {
                // as the same user is logging in with the same environment of the previous user. So all data will be
                // remain same as it was in previous user.
                data.isLoginFirstTime = false;
            } else {
                // as the user or the environment has changed, all previous search data
                // will be deleted
                deleteAllSaveData();
                data.isLoginFirstTime = true;
            }
        }
        // The new username and environment are always written and saved to the login file, so the
        // next login compares against this one.
        data.loginDetailsHashMap.put(AppConstants.KEY_LOGINDETAILS_USERNAME, username);
        data.loginDetailsHashMap.put(AppConstants.KEY_LOGINDETAILS_ENVIRONMENT, environment);
        UsefulMethods.serialize(data.loginDetailsHashMap, AppFilePaths.getAppFilePath().getLoginDetailsFilePath());
    }

    /**
     * Looks in the record map first and falls back to a linear scan of the searched records. Any
     * exception during the lookup, such as a record with a null ID, is swallowed and null is
     * returned.
     */
    public Record getRecordByID(String id) {
        Record record = null;

        try {
            if (data.hashTableRecords != null)
                record = data.hashTableRecords.get(id);
            if (record == null) {
                if (data.arrayListSearchedRecords != null) {
                    for (int i = 0; i < data.arrayListSearchedRecords.size(); i++) {
                        if (data.arrayListSearchedRecords.get(i).getId().equals(id)) {
                            record = data.arrayListSearchedRecords.get(i);
                            break;
                        }
                    }
                }
            }
        } catch (Exception ignored) {

        }
        return record;
    }

    /**
     * Numbers inspections by their current list order starting at 1. A list of three gets
     * priorities 1, 2 and 3. The searched-inspections list must be non-null here.
     */
    public void setPriorities() {
        for (int i = 0; i < data.arrayListSearchedInspections.size(); i++) {
            Inspection insp = data.arrayListSearchedInspections.get(i);
            insp.setPriority(i + 1);
        }
    }

    /**
     * Looks only in the per-record inspection map. It returns null when the map is null or the ID
     * is absent.
     */
    public Inspection getInspectionByIDFromHashMap(String id) {
        Inspection ins;
        ins = null;

        if (data.hashTableRecordInspections != null)
            ins = data.hashTableRecordInspections.get(id);
        return ins;
    }


    /**
     * Searches the searched-inspections list before the map, so when both hold an inspection with
     * this ID the list's copy is returned. Exceptions are swallowed and give null.
     */
    public Inspection getInspectionByID(String id) {
        Inspection ins;
        ins = null;

        try {
            if (data.arrayListSearchedInspections != null) {
                for (int i = 0; i < data.arrayListSearchedInspections.size(); i++) {
                    if (data.arrayListSearchedInspections.get(i).getId().equals(id)) {
                        ins = data.arrayListSearchedInspections.get(i);
                        break;
                    }
                }
            }
            if (ins == null) {
                if (data.hashTableRecordInspections != null)
                    ins = data.hashTableRecordInspections.get(id);
            }
        } catch (Exception ignored) {

        }
        return ins;
    }

    /**
     * Linear scan of the outbox only, matching on ID. Absence or any exception gives null.
     */
    public Inspection getInspectionByIDFromOutBox(String id) {
        Inspection ins;
        ins = null;

        try {
            if (data.outboxResultedInspections != null) {
                for (int i = 0; i < data.outboxResultedInspections.size(); i++) {
                    if (data.outboxResultedInspections.get(i).getId().equals(id)) {
                        ins = data.outboxResultedInspections.get(i);
                        break;
                    }
                }
            }
        } catch (Exception ignored) {

        }
        return ins;
    }

    /**
     * Takes the inspection out of the searched list, the record's scheduled-ID list and the
     * outbox, then saves. All of this sits in one try, so an exception at any step skips the steps
     * after it, including the save.
     */
    public void removeInspection(String recordID, String id) {
        try {
            if (data.arrayListSearchedInspections != null) {
                for (int i = 0; i < data.arrayListSearchedInspections.size(); i++) {
                    Inspection inspection = data.arrayListSearchedInspections.get(i);
                    if (inspection.getId().equals(id)) {
                        data.arrayListSearchedInspections.remove(inspection);
                        break;
                    }
                }
            }

            if (data.hashTableRecordInspections != null) {
                // Each scheduled ID is resolved through getInspectionByID and compared with the
                // target ID, and the first match is removed by index. If an ID does not resolve,
                // the resulting exception ends the method.
                ArrayList<String> ids = data.hashTableRecordScheduledInspectionIDs.get(recordID);
                if (ids != null) {
                    for (int i = 0; i < ids.size(); i++) {
                        if (getInspectionByID(ids.get(i)).getId()
                                .equals(id)) {
                            ids.remove(i);
                            break;
                        }
                    }
                }
            }

            if (data.outboxResultedInspections != null) {
                for (int i = 0; i < data.outboxResultedInspections.size(); i++) {
                    Inspection inspection = data.outboxResultedInspections.get(i);
                    if (inspection.getId().equals(id)) {
                        data.outboxResultedInspections.remove(inspection);
                        break;
                    }
                }
            }
            getAppDataMethods().saveAppData();
        } catch (Exception ignored) {

        }
    }

    /**
     * Same removals as removeInspection for the searched list and the scheduled IDs, but the
     * outbox is left untouched and nothing is saved here.
     */
    public void removeCancelledInspection(String recordID, String id) {
        try {
            if (data.arrayListSearchedInspections != null) {
                for (int i = 0; i < data.arrayListSearchedInspections.size(); i++) {
                    Inspection inspection = data.arrayListSearchedInspections.get(i);
                    if (inspection.getId().equals(id)) {
                        data.arrayListSearchedInspections.remove(inspection);
                        break;
                    }
                }
            }

            if (data.hashTableRecordInspections != null) {
                ArrayList<String> ids = data.hashTableRecordScheduledInspectionIDs.get(recordID);
                if (ids != null) {
                    for (int i = 0; i < ids.size(); i++) {
                        if (getInspectionByID(ids.get(i)).getId()
                                .equals(id)) {
                            ids.remove(i);
                            break;
                        }
                    }
                }
            }
        } catch (Exception ignored) {

        }
    }

    /**
     * Builds the result in the order of the input IDs, checking the map first and then the
     * searched list. IDs found in neither are skipped. An exception, such as a null map, stops the
     * loop and returns only what was collected so far.
     */
    public ArrayList<Inspection> getInspectionsByIDs(ArrayList<String> insIDs) {
        ArrayList<Inspection> inspections = new ArrayList<>();
        try {
            for (int i = 0; i < insIDs.size(); i++) {
                Inspection ins = data.hashTableRecordInspections.get(insIDs
                        .get(i));
                if (ins == null) {
                    for (int k = 0; k < data.arrayListSearchedInspections
                            .size(); k++) {
                        Inspection ins2 = data.arrayListSearchedInspections
                                .get(k);
                        if (ins2.getId().equals(insIDs.get(i))) {
                            inspections.add(ins2);
                            break;
                        }
                    }
                } else
                    inspections.add(ins);
                }
        } catch (Exception exp) {
            Log.d("", exp.getMessage());
        }
        return inspections;
    }

    public void updateScheduledInspection(String recordID, String inspectionID,
                                          HashMap<String, String> params) {
        // Dates in params must match yyyy-MM-dd. A parse failure or a missing key ends the try, so
        // the setters after the failing one are not applied.
        SimpleDateFormat s = new SimpleDateFormat("yyyy-MM-dd");
        SimpleDateFormat simpleDatFormat = new SimpleDateFormat("EEEE, MM-dd-yyyy");

        // The list and the map are updated separately, so whichever copy of the inspection each
        // holds gets the new values. Only the first list entry with a matching ID is changed.
        if (data.arrayListSearchedInspections != null)
            for (int i = 0; i < data.arrayListSearchedInspections.size(); i++) {
                Inspection ins = data.arrayListSearchedInspections.get(i);

                if (ins.getId().equals(inspectionID)) {
                    try {
                        ins.setScheduleDate(s.parse(params.get("scheduleDate")));
                        ins.setSubmitDate(s.parse(params.get("submitDate")));
                        ins.setRequestDate(s.parse(params.get("requestDate")));

                        ins.setRequestorFirstName(params
                                .get("requestorFirstName"));
                        ins.setRequestorLastName(params
                                .get("requestorLastName"));
                        ins.setInspectorFullName(params
                                .get("inspectorFullName"));
                        ins.setInspectorId(params.get("inspectorId"));
                    } catch (Exception ignored) {

                    }
                    break;
                }
            }

        // A map without this ID gives a null inspection. The resulting exception is caught and
        // logged, and the list update above still stands.
        if (data.hashTableRecordInspections != null) {
            Inspection ins = data.hashTableRecordInspections
                    .get(inspectionID);

            try {
                ins.setScheduleDate(s.parse(params.get("scheduleDate")));
                ins.setSubmitDate(s.parse(params.get("submitDate")));
                ins.setRequestDate(s.parse(params.get("requestDate")));

                ins.setRequestorFirstName(params.get("requestorFirstName"));
                ins.setRequestorLastName(params.get("requestorLastName"));
                ins.setInspectorFullName(params.get("inspectorFullName"));
                ins.setInspectorId(params.get("inspectorId"));
            } catch (Exception exp) {
                Log.d("", exp.getMessage());
            }
        }
    }

    /**
     * The response's result is an array of groups, and each group carries its own result array of
     * inspections. Groups without one are skipped.
     */
    public void parseAndStoreHistoryInspections(AccelaApiResponse accelaApiResponse) {
        try {
            JSONArray jsArrayInspections = accelaApiResponse.apiResponse.getJSONArray("result");
            for (int k = 0; k < jsArrayInspections.length(); k++) {
                JSONObject objInspections = jsArrayInspections.getJSONObject(k);
                if (!objInspections.has("result"))
                    continue;
                JSONArray jsArrayRecords = jsArrayInspections.getJSONObject(k)
                        .getJSONArray("result");

                for (int i = 0; i < jsArrayRecords.length(); i++) {
                    JSONObject objInspection = jsArrayRecords.getJSONObject(i);
                    Inspection inspection = new Inspection(objInspection);

                    // Pending inspections are dropped. Scheduled ones are added to the record's
                    // scheduled-ID list, without duplicates, and to the inspection map, but not to
                    // the history. All other statuses, and inspections without a status, fall
                    // through to the history handling below.
                    if (objInspection.has("status")) {
                        String status = objInspection.getJSONObject("status").getString("value");
                        if (status.equals("Pending"))
                            continue;
                        if (status.equals("Scheduled")) {
                            ArrayList<String> ids = data.hashTableRecordScheduledInspectionIDs.get(inspection.getRecord().getId());
                            if (ids == null)
                                ids = new ArrayList<>();
                            if (!ids.contains(inspection.getId()))
                                ids.add(inspection.getId());

                            data.hashTableRecordScheduledInspectionIDs.put(inspection.getRecord().getId(), ids);
                            data.hashTableRecordInspections.put(inspection.getId(), inspection);
                            continue;
                        }
                    }
                    // History inspections get a documents folder keyed by their own ID and are
                    // appended to the record's history list, which is created on first use. Any
                    // exception while parsing stops the whole parse and is only printed.
                    inspection.setDocumentsDirectory(
                            AppFilePaths.getAppFilePath().getExternalAppDirectoryForDocumentsOfInspection(inspection.getId())
                    );
                    ArrayList<String> ids = data.hashTableRecordHistoryInspectionIDs == null ? null : data.hashTableRecordHistoryInspectionIDs.get(inspection.getRecord().getId());
                    if (ids == null) {
                        ids = new ArrayList<>();
                        if (data.hashTableRecordHistoryInspectionIDs == null)
                            data.hashTableRecordHistoryInspectionIDs = new HashMap<>();
                        data.hashTableRecordHistoryInspectionIDs.put(inspection.getRecordId().getId(), ids);
                    }
                    ids.add(inspection.getId());
                    data.hashTableRecordInspections.put(inspection.getId(), inspection);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void downloadInspectionReport(AccelaTask accelaTask, Inspection inspection, String path) {
        // Uses the default report ID with a fuller parameter set. The guide-sheet flag is "Y" only
        // for the "Unsupervised Grading Report" inspection type.
        String reportId = "3286";
        JSONObject parameters;
        JSONObject jsonRequest = new JSONObject();
        try {
            parameters = new JSONObject();
            parameters.put("ID", inspection.getId());
            parameters.put("RecordID", inspection.getRecord()
                    .getCustomId());
            parameters.put("FromList", "Y");
            if (inspection.getInspectionType().getValue()
                    .equals("Unsupervised Grading Report")) {
                parameters.put("Guidesheets", "Y");
            } else {
                parameters.put("Guidesheets", "N");
            }
            // For this one record type, with a monitoring or enforcement inspection type, both the
            // report ID and the parameters are replaced. The new set carries only ID and FromList,
            // with no RecordID or Guidesheets.
            if (inspection
                    .getRecordType()
                    .getId()
                    .equals("LUEG.1DPW-Land.cDevelopment-PDCI-Stormwater.cMonitoring")) {
                if (inspection.getInspectionType().getValue().equals("Stormwater Monitoring") || inspection.getInspectionType().getValue().equals("Stormwater Enforcement")) {
                    reportId = "3685";
                    parameters = new JSONObject();
                    parameters.put("ID", inspection.getId());
                    parameters.put("FromList", "Y");
                }
            }
            // An exception while building the parameters is ignored and the download is still
            // requested. If it happens before this put, the request goes out without parameters.
            jsonRequest.put("parameters", parameters);
        } catch (Exception ignored) {
        }
        AccelaAPIs.downloadInspectionReport(reportId, AccelaConstants.MODULE, jsonRequest, path, accelaTask);
    }

    /**
     * Makes sure both maps exist, then resets the record's scheduled-ID list so this response
     * fully replaces it. Entries already in the inspection map stay there even when their IDs are
     * no longer listed.
     */
    public void parseAndStoreScheduledInspections(final String recordId, AccelaApiResponse accelaApiResponse) throws Exception {
        if (data.hashTableRecordScheduledInspectionIDs == null) {
            data.hashTableRecordScheduledInspectionIDs = new HashMap<>();
        }

        if (data.hashTableRecordInspections == null) {
            data.hashTableRecordInspections = new HashMap<>();
        }
        try {
            ArrayList<String> arrayInspectionIDs = data.hashTableRecordScheduledInspectionIDs == null ? null : data.hashTableRecordScheduledInspectionIDs.get(recordId);
            if (arrayInspectionIDs == null) {
                arrayInspectionIDs = new ArrayList<>();
                data.hashTableRecordScheduledInspectionIDs.put(recordId, arrayInspectionIDs);
            } else
                arrayInspectionIDs.clear();
            JSONArray jsArrayInspections = accelaApiResponse.apiResponse.getJSONArray("result");
            for (int i = 0; i < jsArrayInspections.length(); i++) {
                JSONObject obj = jsArrayInspections.getJSONObject(i);
                Inspection insp = new Inspection(obj);
                // Inspections already in the outbox are left out of both the ID list and the map,
                // so the outbox copy is the one kept.
                if (getInspectionByIDFromOutBox(insp.getId()) != null)
                    continue;
                insp.setDocumentsDirectory(AppFilePaths.getAppFilePath().getExternalAppDirectoryForDocumentsOfRecord(insp.getId()));
                arrayInspectionIDs.add(insp.getId());
                data.hashTableRecordInspections.put(insp.getId(), insp);
            }
        } catch (Exception exp) {
            // Rethrows unchanged, so the caller receives any JSON or parsing error.
            throw exp;
        }
    }

    /**
     * Each group in the response holds the trust accounts of one record. At index 0 of a group,
     * that record's list is created or cleared, so a newer response replaces rather than extends
     * it. Later entries are appended to the list found under their own record ID.
     */
    public void parseAndStoreTrustAccounts(AccelaApiResponse accelaApiResponse) throws Exception {
        if (data.hashTableTrustAccounts == null) {
            data.hashTableTrustAccounts = new HashMap<>();
        }
        try {
            JSONArray jsArrayRecords = accelaApiResponse.apiResponse.getJSONArray("result");
            for (int k = 0; k < jsArrayRecords.length(); k++) {
                JSONObject objRecord = jsArrayRecords.getJSONObject(k);
                if (!objRecord.has("result"))
                    continue;
                JSONArray jsArrayTrustAccs = jsArrayRecords.getJSONObject(k).getJSONArray("result");
                for (int i = 0; i < jsArrayTrustAccs.length(); i++) {
                    JSONObject objTrustAcc = jsArrayTrustAccs.getJSONObject(i);
                    TrustAccount tA = new TrustAccount(objTrustAcc);
                    ArrayList<TrustAccount> trustAccounts = data.hashTableTrustAccounts == null ? null : data.hashTableTrustAccounts.get(tA.getRecordId().getId());
                    if (i == 0) {
                        if (trustAccounts == null) {
                            trustAccounts = new ArrayList<>();
                            data.hashTableTrustAccounts.put(tA.getRecordId().getId(), trustAccounts);
                        } else
                            trustAccounts.clear();
                    }
                    trustAccounts.add(tA);
                }
            }
        } catch (Exception exp) {
            throw exp;
        }
    }

    /**
     * Same grouping as the trust accounts: the first condition of each group creates or clears
     * that record's list, and the rest of the group is appended. Errors are rethrown to the
     * caller.
     */
    public void parseAndStoreRecordConditions(AccelaApiResponse accelaApiResponse) throws Exception {
        if (data.hashTableRecordConditions == null) {
            data.hashTableRecordConditions = new HashMap<>();
        }
        try {
            JSONArray jsArrayRecords = accelaApiResponse.apiResponse.getJSONArray("result");
            for (int k = 0; k < jsArrayRecords.length(); k++) {
                JSONObject objRecord = jsArrayRecords.getJSONObject(k);
                if (!objRecord.has("result"))
                    continue;
                JSONArray jsArrayConditions = jsArrayRecords.getJSONObject(k).getJSONArray("result");
                for (int i = 0; i < jsArrayConditions.length(); i++) {
                    JSONObject objCondition = jsArrayConditions.getJSONObject(i);
                    Condition condition = new Condition(objCondition);
                    ArrayList<Condition> conditions = data.hashTableRecordConditions == null ? null : data.hashTableRecordConditions.get(condition.getRecordId().getId());
                    if (i == 0) {
                        if (conditions == null) {
                            conditions = new ArrayList<>();
                            data.hashTableRecordConditions.put(condition.getRecordId().getId(), conditions);
                        } else
                            conditions.clear();
                    }
                    conditions.add(condition);
                }
            }
        } catch (Exception exp) {
            throw exp;
        }
    }

    /**
     * Every searched record with a matching ID is marked as having fees fetched before parsing
     * begins. That mark stays even if the parse then fails.
     */
    public void parseAndStoreRecordFees(String recordID, AccelaApiResponse accelaApiResponse) {

        if (getData().arrayListSearchedRecords != null) {

            for (int i = 0; i < getData().arrayListSearchedRecords.size(); i++) {

                if (recordID.equals(getData().arrayListSearchedRecords.get(i).getId())) {
                    getData().arrayListSearchedRecords.get(i).setFeesFetched(true);
                }

            }
        }

        try {
            // optJSONArray returns null when "result" is missing or is not an array. In that case
            // an empty fee list is still assigned below, which clears any fees the record held.
            JSONArray jsonArray = accelaApiResponse.apiResponse.optJSONArray("result");
            ArrayList<Fees> arrayFees = new ArrayList<>();
            if (jsonArray != null) {
                for (int j = 0; j < jsonArray.length(); j++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(j);
                    Gson gson = new Gson();
                    // Each fee object goes through Gson by its JSON text, so Fees field names must
                    // match the response keys to be filled.
                    Fees fee = gson.fromJson(jsonObject.toString(), Fees.class);
                    arrayFees.add(fee);
                }
            }


            // The same fee list instance is set on every matching searched record. Any exception,
            // including a null searched list, is only printed.
            for (int i = 0; i < getData().arrayListSearchedRecords.size(); i++) {

                if (recordID.equals(getData().arrayListSearchedRecords.get(i).getId())) {
                    getData().arrayListSearchedRecords.get(i).setArrayFees(arrayFees);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
