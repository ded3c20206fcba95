/*
 * Describes one queued request: a step code naming what it does, an HTTP method, and either a text
 * payload or a file to upload, plus a target URL, a submit status and a retry counter. The step
 * code and method are fixed at construction. The URL, payload, status, status code and tries count
 * can change afterwards through setters. getStepCodeDetails and getStatusNameDetails turn the step
 * code and status into display text. No method here increments the counter or advances the status
 * on its own; callers do that through the setters.
 */
package com.cytario.accela.datastructures;

import java.io.File;

public class SubmitTask extends AccelaDataStructure {

    /**
     * Steps a task can stand for; getStepCodeDetails maps each constant to a display label.
     */
    public enum StepCode {
        StepCodeInitializeRecord, StepCodeCustomForms, StepCodeCustomTables, StepCodeContacts, StepCodeUploadDocument, StepCodeFinalizeRecord,
        StepCodeInspectionChecklistBatch, StepCodeInspectionChecklistDocuments, StepCodeInspectionDocuments,
        StepCodeInspectionResult, StepCodeDownloadInspectionReport, StepCodeUploadInspectionReport, StepCodeEmailReports,
        StepCodeAddFees, StepCodeAddInvoice
    };

    public enum Status {
        QueueSubmitStatusNotReady, QueueSubmitStatusReady, QueueSubmitStatusInProcess, QueueSubmitStatusCompleted, QueueSubmitStatusError
    };

    /**
     * Only POST and PUT exist, and the chosen method cannot change once the task is built.
     */
    public enum HTTP_METHOD {POST, PUT};

    private String url;
    private String inspectionId;
    private String payload;
    private Status status;
    /**
     * Starts at 0 in every constructor and changes only through setTriesCount, so retry counting
     * is up to the caller.
     */
    private int triesCount;
    /**
     * Final fields must be assigned by every constructor, including any new one; isFileUpload is
     * true only for the two constructors that take a File.
     */
    private final boolean isFileUpload;
    private File fileToBeUploaded;
    /**
     * A separate, mutable flag: no constructor sets it true, only setFileDownload does.
     */
    private boolean isFileDownload;
    /**
     * Stays null until setStatusCode is called.
     */
    private String statusCode;
    private final boolean requiresCityGovApiEmail;
    private final StepCode stepCode;
    private final HTTP_METHOD httpMethod;


    /**
     * The three short constructors set neither url nor status, so both stay null until setUrl or a
     * status setter runs, and requiresCityGovApiEmail is false for them.
     */
    public SubmitTask(HTTP_METHOD method, StepCode stepCode){
        isFileUpload = false;
        requiresCityGovApiEmail = false;
        httpMethod = method;
        this.stepCode = stepCode;
        triesCount = 0;
    }

    public SubmitTask(String payload, HTTP_METHOD method, StepCode stepCode){
        isFileUpload = false;
        requiresCityGovApiEmail = false;
        httpMethod = method;
        this.stepCode = stepCode;
        this.payload = payload;
        triesCount = 0;
    }

    /**
     * Marks the task as an upload; payload stays null unless setPayload is called afterwards.
     */
    public SubmitTask(File fileToBeUploaded, HTTP_METHOD method, StepCode stepCode){
        isFileUpload = true;
        requiresCityGovApiEmail = false;
        httpMethod = method;
        this.stepCode = stepCode;
        this.fileToBeUploaded = fileToBeUploaded;
        triesCount = 0;
    }

    /**
     * The URL-taking constructors start the task at NotReady and let the caller choose the email
     * flag.
     */
    public SubmitTask(String strUrl, HTTP_METHOD method, String strPayload, StepCode step, boolean isCityGovApiEmail){
        this.url = strUrl;
        this.httpMethod = method;
        this.payload = strPayload;
        this.stepCode = step;
        this.status = Status.QueueSubmitStatusNotReady;
        triesCount = 0;
        requiresCityGovApiEmail = isCityGovApiEmail;
        isFileDownload = false;
        isFileUpload = false;
    }

    /**
     * Payload is not set here, so an upload built this way carries only the file unless setPayload
     * follows.
     */
    public SubmitTask(String strUrl, File fileToBeUploaded, HTTP_METHOD method, StepCode step, boolean isCityGovApiEmail){
        this.url = strUrl;
        this.httpMethod = method;
        this.stepCode = step;
        this.status = Status.QueueSubmitStatusNotReady;
        triesCount = 0;
        requiresCityGovApiEmail = isCityGovApiEmail;
        isFileDownload = false;
        this.fileToBeUploaded = fileToBeUploaded;
        isFileUpload = true;
    }

    public int getTriesCount() {
        return triesCount;
    }

    public void setTriesCount(int triesCount) {
        this.triesCount = triesCount;
    }

    public HTTP_METHOD getHttpMethod(){
        return httpMethod;
    }

    public boolean isFileUpload() {
        return isFileUpload;
    }

    public String getInspectionId() {
        return inspectionId;
    }

    public void setInspection(String inspectionId) {
        this.inspectionId = inspectionId;
    }

    public void setPayload(String payload) {
        this.payload = payload;
    }

    public File getFileToBeUploaded() {
        return fileToBeUploaded;
    }

    public String getUrl() {
        return url;
    }

    public boolean isFileDownload() {
        return isFileDownload;
    }

    public void setFileDownload(boolean fileDownload) {
        isFileDownload = fileDownload;
    }

    public boolean isRequiresCityGovApiEmail() {
        return requiresCityGovApiEmail;
    }

    public String getPayload() {
        return payload;
    }

    public String getStatusCode() {
        return statusCode;
    }

    public void setStatusCode(String statusCode) {
        this.statusCode = statusCode;
    }

    /**
     * Every StepCode constant has a case, so the trailing empty string is reached only for a
     * constant without one. stepCode must not be null: switching on a null enum throws
     * NullPointerException.
     */
    public String getStepCodeDetails(){
        String strCode = "";

        switch (stepCode){
            case StepCodeInitializeRecord:
                return "Initialize Record";
            case StepCodeCustomForms:
                return "Updating Custom Forms";
            case StepCodeCustomTables:
                return "Updating Custom Tables";
            case StepCodeContacts:
                return "Adding Contacts";
            case StepCodeUploadDocument:
                return "Uploading Document";
            case StepCodeFinalizeRecord:
                return "Finalize Record";
            case StepCodeInspectionChecklistBatch:
                return "Checklist";
            case StepCodeInspectionResult:
                return "Result Inspection";
            case StepCodeInspectionDocuments:
                return "Inspection Document";
            case StepCodeInspectionChecklistDocuments:
                return "Checklist Document";
            case StepCodeDownloadInspectionReport:
                return "Download Inspection Report";
            case StepCodeUploadInspectionReport:
                return "Image: InspectionResultReport.pdf";
            case StepCodeEmailReports:
                return "Email Inspection Result Report";
            case StepCodeAddFees:
                return "Add Fees";
            case StepCodeAddInvoice:
                return "Invoice";
        }

        return strCode;
    }

    public StepCode getStepCode(){
        return stepCode;
    }

    public void setUrl(String strUrl) {
        this.url = strUrl;
    }

    public void setStatusError(){
        this.status = Status.QueueSubmitStatusError;
    }

    public void setStatusCompleted(){
        this.status = Status.QueueSubmitStatusCompleted;
    }

    public void setStatusInProcess(){
        this.status = Status.QueueSubmitStatusInProcess;
    }

    public void setStatusNotReady(){
        this.status = Status.QueueSubmitStatusNotReady;
    }

    /**
     * Enum constants compare exactly by identity; a null status gives false.
     */
    public boolean isStatusCompleted(){
        return status == Status.QueueSubmitStatusCompleted;
    }

    public Status getStatus(){
        return status;
    }

    /**
     * A task from one of the three short constructors keeps a null status until a setter runs;
     * null matches none of the branches and yields "Invalid status".
     */
    public String getStatusNameDetails(){
        String strStatus = "";

        if(status == Status.QueueSubmitStatusNotReady){
            strStatus = "Not ready to submit.";
        } else if (status == Status.QueueSubmitStatusReady){
            strStatus = "Ready to Submit.";
        } else if (status == Status.QueueSubmitStatusInProcess){
            strStatus = "Submitting to AA.";
        } else if (status == Status.QueueSubmitStatusCompleted){
            strStatus = "Successfully submitted to AA.";
        } else if (status == Status.QueueSubmitStatusError){
            strStatus = "Failed to submit.";
        } else {
            strStatus = "Invalid status";
        }

        return strStatus;
    }
}
