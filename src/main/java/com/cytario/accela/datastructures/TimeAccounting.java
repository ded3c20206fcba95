/*
 * Holds one time-accounting entry and serializes it into the JSON body built by getPayLoad. The
 * setters fill the fields, then getPayLoad reads them together with the current user ID from
 * Common and a duration string formatted from dateDuration. The group and type go in as nested
 * value/text objects, with empty strings standing in for missing data. An exception while building
 * ends the build early and returns the object with only the keys already added.
 */
package com.cytario.accela.datastructures;

import android.util.Log;

import com.cytario.accelabox.AppDateFormatMethods;
import com.cytario.accelabox.utilities.Common;

import java.util.Date;

import org.json.JSONObject;

public class TimeAccounting implements java.io.Serializable {

    private String recordID;
    private String recordCustomID;
    private String inspectionID;
    private String workFlowTaskID;
    private String entityType;
    private String entityID;
    private String totalMinutes;
    private TimeAccountingGroup timeAccountingGroup;
    private TimeAccountingType timeAccountingType;
    /**
     * Only its formatted text goes into the payload, under "duration", separate from totalMinutes.
     */
    private Date dateDuration;

    public JSONObject getPayLoad(){

        JSONObject jsonObject = new JSONObject();

        try {
            jsonObject.put("userId", Common.getUserID());

            // Nested as {"id": recordID}; org.json drops a key put with a null value, so a null
            // recordID leaves this object empty.
            JSONObject recordID = new JSONObject();
            recordID.put("id", this.recordID);
            jsonObject.put("recordId", recordID);

            // Workflow task entity ids use ';' instead of '-' as separator
            if(this.workFlowTaskID != null && !this.workFlowTaskID.equals("")){

                // entityID must be non-null on this path; a null throws NullPointerException, the
                // catch below absorbs it, and the returned payload stops before entityId.
                jsonObject.put("entityId", this.entityID.replace("-", ";"));

            } else {

                jsonObject.put("entityId", this.entityID);

            }

            jsonObject.put("duration", AppDateFormatMethods.getDisplayTimeHHmm(dateDuration));

            String strValue;
            String strText;

            JSONObject jsonObjectGroup = new JSONObject();
            // Even a null group yields an object with empty value and text, so "group" is always
            // present once this point is reached.
            if(timeAccountingGroup != null){

                if(timeAccountingGroup.getValue() != null){
                    strValue = timeAccountingGroup.getValue();
                } else{
                    strValue = "";
                }

                jsonObjectGroup.put("value", strValue);

                if(timeAccountingGroup.getText() != null) {
                    strText = timeAccountingGroup.getText();
                } else {
                    // Text falls back to the value: a group with value "12" and no text is sent as
                    // {"value":"12","text":"12"}; if both are null, both become "".
                    strText = strValue;
                }

                jsonObjectGroup.put("text", strText);

            } else {
                jsonObjectGroup.put("value", "");
                jsonObjectGroup.put("text", "");
            }

            jsonObject.put("group", jsonObjectGroup);

            JSONObject jsonObjectType = new JSONObject();
            // Same defaulting as the group above, applied to the type.
            if(timeAccountingType != null){

                if(timeAccountingType.getValue() != null){
                    strValue = timeAccountingType.getValue();
                } else{
                    strValue = "";
                }

                jsonObjectType.put("value", strValue);

                if(timeAccountingType.getText() != null) {
                    strText = timeAccountingType.getText();
                } else {
                    strText = strValue;
                }

                jsonObjectType.put("text", strText);

            } else {
                jsonObjectType.put("value", "");
                jsonObjectType.put("text", "");
            }

            jsonObject.put("type", jsonObjectType);

            // Both go in as the stored strings; a null totalMinutes or entityType drops that key
            // from the payload.
            jsonObject.put("totalMinutes", totalMinutes);

            jsonObject.put("entityType", entityType);


        } catch(Exception ex){
            // Errors are logged only in debug mode; otherwise the partial object is returned
            // without any sign of failure.
            if(Common.IS_DEBUGMODE_ON) {
                Log.d("payload TA", ex.getMessage());
            }
        }

        return jsonObject;
    }

    public String getRecordID() {
        return recordID;
    }

    public void setRecordID(String recordID) {
        this.recordID = recordID;
    }

    public String getInspectionID() {
        return inspectionID;
    }

    public void setInspectionID(String inspectionID) {
        this.inspectionID = inspectionID;
    }

    public String getWorkFlowTaskID() {
        return workFlowTaskID;
    }

    public void setWorkFlowTaskID(String workFlowTaskID) {
        this.workFlowTaskID = workFlowTaskID;
    }

    public String getEntityType() {
        return entityType;
    }

    public void setEntityType(String entityType) {
        this.entityType = entityType;
    }

    public String getEntityID() {
        return entityID;
    }

    public void setEntityID(String entityID) {
        this.entityID = entityID;
    }

    public String getTotalMinutes() {
        return totalMinutes;
    }

    public void setTotalMinutes(String totalMinutes) {
        this.totalMinutes = totalMinutes;
    }

    public TimeAccountingGroup getTimeAccountingGroup() {
        return timeAccountingGroup;
    }

    public void setTimeAccountingGroup(TimeAccountingGroup timeAccountingGroup) {
        this.timeAccountingGroup = timeAccountingGroup;
    }

    public TimeAccountingType getTimeAccountingType() {
        return timeAccountingType;
    }

    public void setTimeAccountingType(TimeAccountingType timeAccountingType) {
        this.timeAccountingType = timeAccountingType;
    }

    public Date getDateDuration() {
        return dateDuration;
    }

    public void setDateDuration(Date dateDuration) {
        this.dateDuration = dateDuration;
    }

    public String getRecordCustomID() {
        return recordCustomID;
    }

    public void setRecordCustomID(String recordCustomID) {
        this.recordCustomID = recordCustomID;
    }
}
