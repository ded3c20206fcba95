/*
 * Abstract base for a queue that holds a list of SubmitTask objects and leaves finishing, taking
 * output from a task and updating dependent tasks to its subclasses.
 */
package com.cytario.accela.datastructures;

import java.util.ArrayList;

import org.json.JSONObject;

public abstract class SubmitQueue extends AccelaDataStructure {
    /**
     * final fixes only the reference. The list passed in is stored as given, so the caller and the
     * queue share the same list.
     */
    private final ArrayList<SubmitTask> submitTasks;

    public SubmitQueue(ArrayList<SubmitTask> submitTasks) {
        this.submitTasks = submitTasks;
    }

    public abstract void finalizeQueue();

    public abstract void getOutputFromTask(SubmitTask submitTask, JSONObject outputData);

    public abstract void updateDependentTask(SubmitTask submitTask);

    public ArrayList<SubmitTask> getSubmitTasks() {
        return submitTasks;
    }
}
