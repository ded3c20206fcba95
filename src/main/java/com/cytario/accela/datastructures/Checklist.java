/*
 * Represents one inspection checklist. Its identifying fields are parsed from JSON, and it owns
 * the list of ChecklistItem objects that belong to it. fetchInspectionChecklistItemsFromBackEnd
 * empties that list and asks AccelaAPIs for the items of this inspection and checklist, passing
 * the caller's task along. Items then enter the list through addChecklistItem or
 * setArrayChecklistItems. The counting and lookup methods scan the list in order. Several boolean
 * flags record loading progress, and callers set them through their setters.
 */
package com.cytario.accela.datastructures;

import com.cytario.accela.AccelaAPIs;
import com.cytario.accelabox.AccelaChecklistTask;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class Checklist extends AccelaDataStructure {
    private String id, group, serviceProviderCode, entityType, inspectionId;
    private RecordID recordId;
    private Type guideType;

    /**
     * These four fetching/fetched flags are read and written only through their accessors. Nothing
     * in this class changes them, so the code that starts and finishes each load must keep them
     * current.
     */
    private boolean isFetchingChecklistItems=false;
    private boolean isChecklistItemsFetched=false;
    /**
     * The list starts empty rather than null, so a new checklist can be cleared by the fetch
     * method or scanned at once.
     */
    private ArrayList<ChecklistItem> arrayChecklistItems = new ArrayList<ChecklistItem>();

    private boolean isFetchingChecklistItemCustomFormsAndMeta=false;
    private boolean isFetchedChecklistItemCustomFormsAndMeta=false;
    private boolean isFetchingChecklistItemCustomTablesAndMeta=false;
    private boolean isFetchedChecklistItemCustomTablesAndMeta=false;


    //Public Constructor
    public Checklist(JSONObject obj) {
        Iterator<String> keys = obj.keys();

        try{
            while(keys.hasNext()) {
                String key = keys.next();

                // The "recordId" and "guideType" keys must hold nested objects, which are handed
                // to RecordID and Type. Plain string keys are copied as they are. Keys not listed
                // here are ignored.
                switch (key) {
                    case "id":
                        id=obj.getString(key);
                        break;
                    case "group":
                        group=obj.getString(key);
                        break;
                    case "serviceProviderCode":
                        serviceProviderCode = obj.getString(key);
                        break;
                    case "entityType":
                        entityType = obj.getString(key);
                        break;
                    case "inspectionId":
                        inspectionId = obj.getString(key);
                        break;
                    case "recordId":
                        recordId = new RecordID(obj.getJSONObject(key));
                        break;
                    case "guideType":
                        guideType = new Type(obj.getJSONObject(key));
                        break;
                }
            }
        }
        catch (JSONException e){
            // Parsing stops at the first failing key, so the fields after it stay null, and the
            // partly filled checklist is still constructed.
            e.printStackTrace();
        }
    }

    /**
     * Clears the current items before the request so the list holds only what gets added after
     * this call. The list must not be null here, because clear() is called on it directly; the
     * other list methods check for null first. inspectionId and id come from the constructor or
     * their setters, and they should be set before this call.
     */
    public void fetchInspectionChecklistItemsFromBackEnd(AccelaChecklistTask task) {
        getArrayChecklistItems().clear();
        AccelaAPIs.getInspectionChecklistItems(this.inspectionId, this.getId(), task);
    }

    /**
     * Recreates the list if setArrayChecklistItems left it null, so items can always be added.
     */
    public void addChecklistItem(ChecklistItem checklistItem){
        if(arrayChecklistItems == null){
            arrayChecklistItems = new ArrayList<ChecklistItem>();
        }
        arrayChecklistItems.add(checklistItem);
    }

    /**
     * Counts the items whose isModified flag is true. For example, three items with two of them
     * modified gives 2. A null list gives 0.
     */
    public int getModifiedChecklistItemsCount(){
        if(this.arrayChecklistItems==null){
            return 0;
        }

        int count = 0;

        for(int i=0; i<this.arrayChecklistItems.size(); i++){
            if(arrayChecklistItems.get(i).isModified()){
                count++;
            }
        }

        return count;
    }

    /**
     * Returns a new list holding the same item objects whose isCustomFormRequired flag is true, in
     * their original order. It returns null only when the item list itself is null. When no item
     * needs a form, the result is an empty list.
     */
    public ArrayList<ChecklistItem> getChecklistItemsWithRequiredForm() {
        if(this.arrayChecklistItems==null){
            return null;
        }

        ArrayList<ChecklistItem> itemsWithRequiredForm = new ArrayList<ChecklistItem>();
        for(int i=0; i<this.arrayChecklistItems.size(); i++) {
            if (arrayChecklistItems.get(i).isCustomFormRequired()) {
                itemsWithRequiredForm.add(arrayChecklistItems.get(i));
            }
        }

        return itemsWithRequiredForm;
    }

    /**
     * Scans the list in order and returns the first item whose id equals the given one, so with
     * duplicate ids the earliest item wins. It returns null when nothing matches or when the list
     * is null.
     */
    public ChecklistItem getChecklistItemByID(String id) {
        if(this.arrayChecklistItems==null){
            return null;
        }

        for(int i=0; i<this.arrayChecklistItems.size(); i++){
            if(arrayChecklistItems.get(i).getId().equals(id)){
                return arrayChecklistItems.get(i);
            }
        }

        return null;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getGroup() {
        return group;
    }

    public void setGroup(String group) {
        this.group = group;
    }

    public String getServiceProviderCode() {
        return serviceProviderCode;
    }

    public void setServiceProviderCode(String serviceProviderCode) {
        this.serviceProviderCode = serviceProviderCode;
    }

    public String getEntityType() {
        return entityType;
    }

    public void setEntityType(String entityType) {
        this.entityType = entityType;
    }

    public String getInspectionId() {
        return inspectionId;
    }

    public void setInspectionId(String inspectionId) {
        this.inspectionId = inspectionId;
    }

    public RecordID getRecordId() {
        return recordId;
    }

    public void setRecordId(RecordID recordId) {
        this.recordId = recordId;
    }

    public Type getGuideType() {
        return guideType;
    }

    public void setGuideType(Type guideType) {
        this.guideType = guideType;
    }

    public boolean isFetchingChecklistItems() {
        return isFetchingChecklistItems;
    }

    public void setFetchingChecklistItems(boolean fetchingChecklistItems) {
        isFetchingChecklistItems = fetchingChecklistItems;
    }

    public boolean isChecklistItemsFetched() {
        return isChecklistItemsFetched;
    }

    public void setChecklistItemsFetched(boolean checklistItemsFetched) {
        isChecklistItemsFetched = checklistItemsFetched;
    }

    public ArrayList<ChecklistItem> getArrayChecklistItems() {
        return arrayChecklistItems;
    }

    public void setArrayChecklistItems(ArrayList<ChecklistItem> arrayChecklistItems) {
        this.arrayChecklistItems = arrayChecklistItems;
    }

    public boolean isFetchingChecklistItemCustomFormsAndMeta() {
        return isFetchingChecklistItemCustomFormsAndMeta;
    }

    public void setFetchingChecklistItemCustomFormsAndMeta(boolean fetchingChecklistItemCustomFormsAndMeta) {
        isFetchingChecklistItemCustomFormsAndMeta = fetchingChecklistItemCustomFormsAndMeta;
    }

    public boolean isFetchedChecklistItemCustomFormsAndMeta() {
        return isFetchedChecklistItemCustomFormsAndMeta;
    }

    public void setFetchedChecklistItemCustomFormsAndMeta(boolean fetchedChecklistItemCustomFormsAndMeta) {
        isFetchedChecklistItemCustomFormsAndMeta = fetchedChecklistItemCustomFormsAndMeta;
    }

    public boolean isFetchingChecklistItemCustomTablesAndMeta() {
        return isFetchingChecklistItemCustomTablesAndMeta;
    }

    public void setFetchingChecklistItemCustomTablesAndMeta(boolean fetchingChecklistItemCustomTablesAndMeta) {
        isFetchingChecklistItemCustomTablesAndMeta = fetchingChecklistItemCustomTablesAndMeta;
    }

    public boolean isFetchedChecklistItemCustomTablesAndMeta() {
        return isFetchedChecklistItemCustomTablesAndMeta;
    }

    public void setFetchedChecklistItemCustomTablesAndMeta(boolean fetchedChecklistItemCustomTablesAndMeta) {
        isFetchedChecklistItemCustomTablesAndMeta = fetchedChecklistItemCustomTablesAndMeta;
    }
}
