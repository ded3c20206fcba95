/*
 * Queue tied to one inspection and its checklist. It sets the inspection's moved-to-outbox flag
 * when built, and in finalizeQueue it clears that flag, empties the checklist's items and marks
 * them as not fetched.
 */
package com.cytario.accela.datastructures;

import java.util.ArrayList;

import org.json.JSONObject;

public class SubmitQueueChecklistItemDocuments extends SubmitQueue {

    private final Inspection inspection;
    private final Checklist checklist;

    public SubmitQueueChecklistItemDocuments(ArrayList<SubmitTask> submitTasks, Inspection inspection, Checklist checklist) {
        super(submitTasks);
        this.inspection = inspection;
        this.checklist = checklist;
        // Runs during construction, so inspection must not be null here, or this line throws a
        // NullPointerException.
        this.inspection.setInspectionMovedToOutBox(true);
    }

    public Inspection getInspection() {
        return inspection;
    }

    @Override
    public void finalizeQueue() {
        // The checklist is first used in this method, so a null checklist passes the constructor
        // and fails only at this point.
        this.inspection.setInspectionMovedToOutBox(false);

        this.checklist.getArrayChecklistItems().clear();
        this.checklist.setChecklistItemsFetched(false);
    }

    @Override
    public void getOutputFromTask(SubmitTask submitTask, JSONObject outputData) {
    }


    @Override
    public void updateDependentTask(SubmitTask submitTask) {
    }
}
