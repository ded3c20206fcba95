/*
 * Holds one shared set of LiveData channels through which background work publishes results to
 * observers such as screens. getInstance creates the single instance on first call and returns it
 * afterwards. Every channel is built in the constructor, so none is null once the instance exists.
 * Each channel has a getter that returns the MutableLiveData itself for observing, and a setter
 * that posts a value with postValue, which may be called from any thread and delivers on the main
 * thread. Most channels carry a map of string keys and values; the submit-queue and
 * result-inspection channels carry a plain string.
 */
package com.cytario.accela;

import androidx.lifecycle.MutableLiveData;

import java.util.HashMap;

public class AppNotifications {

    /**
     * Lazily created by getInstance and kept for the life of the process; no method here resets
     * it.
     */
    private static AppNotifications instance;
    /**
     * Fields have package access, so code in this package can reach the LiveData objects without
     * going through the getters.
     */
    MutableLiveData<String> submitQueueLiveData;

    /**
     * The keys and values in each map are chosen by the sender; nothing here checks them.
     */
    MutableLiveData<HashMap<String, String>> cancelInspectionLiveData;
    MutableLiveData<HashMap<String, String>> rescheduleInspectionLiveData;

    MutableLiveData<HashMap<String, String>> contactsReceivedLiveData;
    MutableLiveData<HashMap<String, String>> addressUpdateLiveData;
    MutableLiveData<HashMap<String, String>> customFormMetaDataLiveData;
    MutableLiveData<HashMap<String, String>> customTableMetaDataReceivedLiveData;
    MutableLiveData<HashMap<String, String>> workFlowResultStatusesLiveData;
    MutableLiveData<HashMap<String, String>> recordDocumentsReceivedLiveData;
    MutableLiveData<HashMap<String, String>> singleDocumentReceivedLiveData;


    MutableLiveData<HashMap<String, String>> standardCommentsLiveData;

    MutableLiveData<String> resultInspectionLiveData;

    /**
     * Private, so getInstance is the only way to obtain the channels; each channel starts with no
     * value, so observers receive nothing until a first post.
     */
    private AppNotifications(){
        submitQueueLiveData = new MutableLiveData<>();

        cancelInspectionLiveData = new MutableLiveData<>();
        rescheduleInspectionLiveData = new MutableLiveData<>();

        contactsReceivedLiveData = new MutableLiveData<>();
        addressUpdateLiveData = new MutableLiveData<>();
        customFormMetaDataLiveData = new MutableLiveData<>();
        customTableMetaDataReceivedLiveData = new MutableLiveData<>();

        workFlowResultStatusesLiveData = new MutableLiveData<>();
        recordDocumentsReceivedLiveData = new MutableLiveData<>();
        singleDocumentReceivedLiveData = new MutableLiveData<>();

        standardCommentsLiveData = new MutableLiveData<>();
        resultInspectionLiveData = new MutableLiveData<>();
    }
    /**
     * Checks for null on each call and builds the instance only the first time; later calls return
     * that same object.
     */
    public static AppNotifications getInstance(){
        if(instance == null){
            instance = new AppNotifications();
        }
        return instance;
    }
    /**
     * Returns the MutableLiveData itself, so callers can observe it or call setValue on it
     * directly.
     */
    public MutableLiveData<HashMap<String, String>> getRescheduleInspectionLiveData() {
        return rescheduleInspectionLiveData;
    }
    /**
     * postValue hands the map to the main thread; if several posts arrive before it runs,
     * observers receive only the last one.
     */
    public void setRescheduleInspectionLiveData(HashMap<String, String> s) {
        this.rescheduleInspectionLiveData.postValue(s);
    }
    public MutableLiveData<HashMap<String, String>> getCancelInspectionLiveData() {
        return cancelInspectionLiveData;
    }
    public void setCancelInspectionLiveData(HashMap<String, String> s) {
        this.cancelInspectionLiveData.postValue(s);
    }
    public MutableLiveData<String> getResultInspectionLiveData() {
        return resultInspectionLiveData;
    }
    public void setResultInspectionLiveData(String s) {
        this.resultInspectionLiveData.postValue(s);
    }
    public MutableLiveData<String> getSubmitQueueLiveData() {
        return submitQueueLiveData;
    }
    /**
     * Same posting rule as the map channels: a burst of strings posted from a background thread
     * may collapse to the last one.
     */
    public void setSubmitQueueLiveData(String s) {
        this.submitQueueLiveData.postValue(s);
    }
    public MutableLiveData<HashMap<String, String>> getSingleDocumentReceivedLiveData() {
        return singleDocumentReceivedLiveData;
    }
    public void setSingleDocumentReceivedLiveData(HashMap<String, String> s) {
        this.singleDocumentReceivedLiveData.postValue(s);
    }
    public MutableLiveData<HashMap<String, String>> getRecordDocumentsReceivedLiveData() {
        return recordDocumentsReceivedLiveData;
    }
    public void setRecordDocumentsReceivedLiveData(HashMap<String, String> s) {
        this.recordDocumentsReceivedLiveData.postValue(s);
    }
    public MutableLiveData<HashMap<String, String>> getWorkFlowResultStatusesLiveData() {
        return workFlowResultStatusesLiveData;
    }
    public void setWorkFlowResultStatusesLiveData(HashMap<String, String> s) {
        this.workFlowResultStatusesLiveData.postValue(s);
    }
    public MutableLiveData<HashMap<String, String>> getCustomTableMetaDataReceivedLiveData() {
        return customTableMetaDataReceivedLiveData;
    }
    public void setCustomTableMetaDataReceivedLiveData(HashMap<String, String> s) {
        this.customTableMetaDataReceivedLiveData.postValue(s);
    }
    public MutableLiveData<HashMap<String, String>> getContactsReceivedLiveData() {
        return contactsReceivedLiveData;
    }
    public void setContactsReceivedLiveData(HashMap<String, String> s) {
        this.contactsReceivedLiveData.postValue(s);
    }
    public MutableLiveData<HashMap<String, String>> getAddressUpdateLiveData() {
        return addressUpdateLiveData;
    }
    public void setAddressUpdateLiveData(HashMap<String, String> s) {
        this.addressUpdateLiveData.postValue(s);
    }
    public MutableLiveData<HashMap<String, String>> getCustomFormMetaDataLiveData() {
        return customFormMetaDataLiveData;
    }
    public void setCustomFormMetaDataLiveData(HashMap<String, String> s) {
        this.customFormMetaDataLiveData.postValue(s);
    }
    public MutableLiveData<HashMap<String, String>> getStandardCommentsLiveData() {
        return standardCommentsLiveData;
    }
    public void setStandardCommentsLiveData(HashMap<String, String> s) {
        this.standardCommentsLiveData.postValue(s);
    }

}
