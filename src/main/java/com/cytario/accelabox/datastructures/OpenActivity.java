package com.cytario.accelabox.datastructures;

/**
 * Plain holder of what to open next: activity name, record and inspection IDs, and a result code.
 * A new instance has null strings and result code 0.
 */
public class OpenActivity {
    /** Name of the activity */
    private String activityName;
    /** recordId that we want to send to the new activity */
    private String recordID;
    /** inspectionID that we want to send to the new activity */
    private String inspectionID;
    private int resultCode;

    public OpenActivity(){

    }

    public String getActivityName() {
        return activityName;
    }

    public void setActivityName(String activityName) {
        this.activityName = activityName;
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

    public int getActivityResultCode() {
        return resultCode;
    }

    public void setActivityResultCode(int resultCode) {
        this.resultCode = resultCode;
    }


}
