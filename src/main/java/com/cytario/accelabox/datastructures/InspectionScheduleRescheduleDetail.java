/*
 * Immutable value: the three ids are set once by the constructor and only read through getters, so
 * an instance never changes after it is built.
 */
package com.cytario.accelabox.datastructures;

/**
 * The inspection to schedule or reschedule. A null or empty inspectionId means a new inspection
 * is scheduled.
 */
public class InspectionScheduleRescheduleDetail {
    private final String recordId;
    private final String inspectionId;
    private final String inspectionTypeId;

    public InspectionScheduleRescheduleDetail(String recordId, String inspectionId,
                                              String inspectionTypeId) {
        this.recordId = recordId;
        this.inspectionId = inspectionId;
        this.inspectionTypeId = inspectionTypeId;
    }

    public String getRecordId() {
        return recordId;
    }

    public String getInspectionId() {
        return inspectionId;
    }

    public String getInspectionTypeId() {
        return inspectionTypeId;
    }
}
