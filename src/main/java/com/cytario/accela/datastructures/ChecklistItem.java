/*
 * Models one item of an inspection checklist. The constructor parses its identity, critical flag,
 * text/value pair, status and comment from JSON. Lists of statuses, custom forms and their
 * metadata, custom tables and documents are attached afterwards through add methods or setters.
 * inspectionId is never read from JSON, so it must be set before statuses are requested from
 * AccelaAPIs. The comment is a ChecklistItemComment that keeps the server text apart from the
 * user's edit, so updateComment leaves the original intact while setComment replaces both.
 */
package com.cytario.accela.datastructures;

import com.cytario.accela.AccelaAPIs;
import com.cytario.accela.activitiesinterfaces.AccelaTask;
import com.cytario.accelabox.AppFilePaths;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class ChecklistItem extends AccelaDataStructure {
    private String id, serviceProviderCode, checklist, checklistId, inspectionId;
    private String checkListItemValue;
    private String checkListItemText;
    /**
     * None of these flags is set by the constructor except isCritical. The two "required" flags
     * and isModified change only through their setters, and displayOrder likewise stays 0 until
     * set.
     */
    private boolean isCustomFormRequired, isCustomTableRequired, isCritical, isModified =false;
    private int displayOrder;
    private Status status;
    /**
     * These lists stay null until their first add or set call, so their getters can return null.
     */
    private ArrayList<CustomForm> arrayCustomForms;
    private ArrayList<CustomMeta> arrayCustomFormsMeta;
    private ArrayList<CustomTable> arrayCustomTables;
    private ArrayList<CustomMeta> arrayCustomTablesMeta;
    /**
     * Unlike the other lists, documents starts empty, so addDocument works without a null check.
     */
    private ArrayList<Document> documents=new ArrayList<Document>();
    private ArrayList<Status> arrayListStatuses;
    private ChecklistItemComment comment;

    //Related to documents
    private int serverDocumentsSize=0;
    /**
     * Resolved once from AppFilePaths when each item is constructed, and it cannot be changed
     * afterwards.
     */
    private final String documentsDirectory=AppFilePaths.getAppFilePath().getChecklistItemDocumentsDir();




    //Public Constructor
    public ChecklistItem(JSONObject obj) {
        // Read before the try block with optString, so id is set (empty when the key is absent)
        // even if later parsing fails.
        id = obj.optString("id");

        try {
            // getString throws when "isCritical" is missing, and then every later field keeps its
            // default, including a null comment.
            String criticalFlag = obj.getString("isCritical");

            // Only an exact "Y" marks the item critical; "N", "y" or any other text leaves it
            // false.
            isCritical = criticalFlag.equals("Y");

            serviceProviderCode = obj.optString("serviceProviderCode");

            checklist = obj.optString("checklist");

            checklistId = obj.optString("checklistId");

            // The item's value and text come from the nested "checklistItem" object. If that
            // object is missing, the steps after this line are skipped.
            JSONObject itemObj = obj.getJSONObject("checklistItem");

            checkListItemValue = itemObj.optString("value");

            checkListItemText = itemObj.optString("text");

            status = new Status(obj.getJSONObject("status"));

            // When no "comment" key exists, or it has no "text", the comment is built from an
            // empty string. Either way, the server text and the user text start out equal.
            if(obj.has("comment")){
                setComment(obj.getJSONObject("comment").optString("text", ""));
            }
            else {
                setComment("");
            }
        }
        catch (JSONException e){
            e.printStackTrace();
        }
    }

    public ArrayList<Document> getDocuments() {
        return documents;
    }

    public void setDocuments(ArrayList<Document> documents) {
        this.documents = documents;
    }

    /**
     * Uses this.inspectionId, which only setInspectionId assigns, plus checklistId and id from the
     * JSON. The task is passed through unchanged to AccelaAPIs.
     */
    public void fetchInspectionChecklistItemStatusesFromBackEnd(AccelaTask task) {
        AccelaAPIs.getInspectionChecklistItemStatuses(this.inspectionId, this.checklistId, this.getId(), task);
    }

    public int getServerDocumentsSize() {
        return serverDocumentsSize;
    }

    public String getDocumentsDirectory() {
        return documentsDirectory;
    }

    public void setServerDocumentsSize(int serverDocumentsSize) {
        this.serverDocumentsSize = serverDocumentsSize;
    }

    /**
     * The list is created on the first call, so getArrayListStatuses returns null until a status
     * has been added.
     */
    public void addStatus(Status status){
        if(arrayListStatuses==null){
            arrayListStatuses = new ArrayList<Status>();
        }
        arrayListStatuses.add(status);
    }

    /**
     * Creates the form list lazily, in the same way as addStatus.
     */
    public void addCustomForm(CustomForm customForm){
        if(this.arrayCustomForms==null){
            this.arrayCustomForms=new ArrayList<>();
        }

        this.arrayCustomForms.add(customForm);
    }

    /**
     * Creates the metadata list lazily; the entries are later matched by
     * getCustomFormsMetaByCustomFormID.
     */
    public void addCustomFormMeta(CustomMeta customMeta){
        if(this.arrayCustomFormsMeta==null){
            this.arrayCustomFormsMeta=new ArrayList<>();
        }

        this.arrayCustomFormsMeta.add(customMeta);
    }

    /**
     * Assumes documents is not null, which holds unless setDocuments(null) was called.
     */
    public void addDocument(Document document){
        this.documents.add(document);
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public boolean isCritical() {
        return isCritical;
    }

    public void setCritical(boolean critical) {
        isCritical = critical;
    }

    public int getDisplayOrder() {
        return displayOrder;
    }

    public void setDisplayOrder(int displayOrder) {
        this.displayOrder = displayOrder;
    }

    public String getServiceProviderCode() {
        return serviceProviderCode;
    }

    public void setServiceProviderCode(String serviceProviderCode) {
        this.serviceProviderCode = serviceProviderCode;
    }

    public String getChecklist() {
        return checklist;
    }

    public void setChecklist(String checklist) {
        this.checklist = checklist;
    }

    public String getChecklistId() {
        return checklistId;
    }

    public void setChecklistId(String checklistId) {
        this.checklistId = checklistId;
    }

    public String getCheckListItemValue() {
        return checkListItemValue;
    }

    public void setCheckListItemValue(String checkListItemValue) {
        this.checkListItemValue = checkListItemValue;
    }

    public String getCheckListItemText() {
        return checkListItemText;
    }

    public void setCheckListItemText(String checkListItemText) {
        this.checkListItemText = checkListItemText;
    }

    public boolean isCustomTableRequired() {
        return isCustomTableRequired;
    }

    public void setCustomTableRequired(boolean customTableRequired) {
        isCustomTableRequired = customTableRequired;
    }

    public Status getStatus() {
        return status;
    }

    public void setStatus(Status status) {
        this.status = status;
    }

    public boolean isCustomFormRequired() {
        return isCustomFormRequired;
    }

    public void setCustomFormRequired(boolean customFormRequired) {
        isCustomFormRequired = customFormRequired;
    }

    public ArrayList<Status> getArrayListStatuses() {
        return arrayListStatuses;
    }

    public void setArrayListStatuses(ArrayList<Status> arrayListStatuses) {
        this.arrayListStatuses = arrayListStatuses;
    }

    public String getInspectionId() {
        return inspectionId;
    }

    public void setInspectionId(String inspectionId) {
        this.inspectionId = inspectionId;
    }

    public ArrayList<CustomForm> getArrayCustomForms() {
        return arrayCustomForms;
    }

    public void setArrayCustomForms(ArrayList<CustomForm> arrayCustomForms) {
        this.arrayCustomForms = arrayCustomForms;
    }

    public ArrayList<CustomTable> getArrayCustomTables() {
        return arrayCustomTables;
    }

    public void setArrayCustomTables(ArrayList<CustomTable> arrayCustomTables) {
        this.arrayCustomTables = arrayCustomTables;
    }

    public ArrayList<CustomMeta> getArrayCustomFormsMeta() {
        return arrayCustomFormsMeta;
    }

    /**
     * Finds the first metadata entry whose own id equals the custom form id given. It returns null
     * when the list is null or empty, or when no entry matches.
     */
    public CustomMeta getCustomFormsMetaByCustomFormID(String customFormID) {
        if(arrayCustomFormsMeta!=null && arrayCustomFormsMeta.size()>0){
            for (CustomMeta customMeta : arrayCustomFormsMeta){
                if(customMeta.getId().equals(customFormID)){
                    return customMeta;
                }
            }
        }

        return null;
    }

    public void setArrayCustomFormsMeta(ArrayList<CustomMeta> arrayCustomFormsMeta) {
        this.arrayCustomFormsMeta = arrayCustomFormsMeta;
    }

    public ArrayList<CustomMeta> getArrayCustomTablesMeta() {
        return arrayCustomTablesMeta;
    }

    public void setArrayCustomTablesMeta(ArrayList<CustomMeta> arrayCustomTablesMeta) {
        this.arrayCustomTablesMeta = arrayCustomTablesMeta;
    }

    /**
     * Linear scan that returns the first form with an equal id. It returns null when no forms have
     * been added or when none match.
     */
    public CustomForm getCustomFormByID(String id) {
        if(this.arrayCustomForms==null){
            return null;
        }

        for(int i=0; i<this.arrayCustomForms.size(); i++){
            if(arrayCustomForms.get(i).getId().equals(id)){
                return arrayCustomForms.get(i);
            }
        }

        return null;
    }

    public boolean isModified() {
        return isModified;
    }

    public void setModified(boolean modified) {
        isModified = modified;
    }

    public ChecklistItemComment getComment() {
        return comment;
    }

    /**
     * Replaces the comment object entirely, setting both the server text and the user text to the
     * argument, so isCommentUpdated becomes false again.
     */
    public void setComment(String comment) {
        this.comment = new ChecklistItemComment(comment);
    }

    /**
     * Changes only the user text and keeps the server text for comparison. For example, with
     * server text "ok", updateComment("bad") makes isCommentUpdated true, and updateComment("ok")
     * makes it false. If the constructor failed before creating a comment, an empty server comment
     * is made first.
     */
    public void updateComment(String userComment) {
        if(this.comment==null){
            this.comment=new ChecklistItemComment("");
        }
        this.comment.setUserComment(userComment);
    }
}
