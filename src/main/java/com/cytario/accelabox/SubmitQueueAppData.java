/*
 * Runs the outbox of queued submissions one request at a time. Only the head queue of the list
 * shared with AppData is worked on. startSubmissionProcess resets that queue's unfinished tasks
 * and calls startSubmitTask, and each success callback chains on to the next task. Each request's
 * onFinish posts a completion check to the main thread; once every task of the head queue is
 * completed, that check finalizes and removes the queue and starts the next one. queueInProgress
 * blocks a second chain while one is running, and each status change is announced with a local
 * broadcast.
 */
package com.cytario.accelabox;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.cytario.accela.AccelaAPIs;
import com.cytario.accela.AppNotifications;
import com.cytario.accela.activitiesinterfaces.AccelaTaskNew;
import com.cytario.accela.datastructures.SubmitQueue;
import com.cytario.accela.datastructures.SubmitQueueChecklistItemDocuments;
import com.cytario.accela.datastructures.SubmitTask;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONObject;

public class SubmitQueueAppData {


    private static SubmitQueueAppData instance = null;

    /**
     * This is the same list object AppData holds, so adds and removes here change the app data
     * that saveAppData writes.
     */
    private final ArrayList<SubmitQueue> submitQueues;
    /**
     * Set when a chain starts. Cleared when a request fails, when a task is out of tries, or when
     * the head queue finishes. While it is true, startSubmissionProcess does nothing.
     */
    private boolean queueInProgress;

    private SubmitQueueAppData(){
        submitQueues = AppData.getData().submitQueues;
        queueInProgress = false;
    }

    public static SubmitQueueAppData getInstance(){
        // Saved data restored at a later login replaces AppData's queue list; the instance follows it.
        if(instance == null || instance.submitQueues != AppData.getData().submitQueues){
            instance = new SubmitQueueAppData();
        }
        return instance;
    }


    public ArrayList<SubmitQueue> getSubmitQueues(){
       return submitQueues;
    }

    public void addQueue(SubmitQueue queue){
        submitQueues.add(queue);
    }


    public void startSubmissionProcess(){
        if(submitQueues.size() > 0 && !queueInProgress) {
            queueInProgress = true;
            resetStatuses();
            startSubmitTask();
        }
    }


    /**
     * Sets unfinished tasks back to not-ready and clears their status code, so a task that failed
     * in the last run is sent again. Tries counts are not reset.
     */
    private void resetStatuses(){
        for(SubmitTask task :getUnSubmittedTasksList()){
            task.setStatusNotReady();
            task.setStatusCode(null);
        }
    }


    /**
     * Collects the head queue's tasks that are not completed and stops at the first one in error.
     * Example: tasks [completed, not ready, error, not ready] give [not ready, error], and the
     * last task is left out. Precondition: the list of queues is not empty.
     */
    private ArrayList<SubmitTask> getUnSubmittedTasksList(){
        ArrayList<SubmitTask> unSubmittedTasks = new ArrayList<SubmitTask>();
        for(SubmitTask task :submitQueues.get(0).getSubmitTasks()){
            if(task.getStatus() == SubmitTask.Status.QueueSubmitStatusError) {
                unSubmittedTasks.add(task);
                return unSubmittedTasks;
            }
            if(!task.isStatusCompleted()){
                unSubmittedTasks.add(task);
            }
        }
        return unSubmittedTasks;
    }

    /**
     * Marks each unsubmitted task of the head queue not ready and broadcasts the change.
     * queueInProgress is left as it is.
     */
    public void setCurrentTasksStatusNotReadyIfInternetDisconnected(){
        if(submitQueues.size() > 0) {
            for (int j = 0; j < getUnSubmittedTasksList().size(); j++) {
                getUnSubmittedTasksList().get(j).setStatusNotReady();
            }
            updateTaskOnUI();
        }
    }

    /**
     * Sends the first unsubmitted task. Each success calls this method again through
     * submitQueueResponseHandler, so the head queue's tasks go out one after another. With nothing
     * left to send it returns without clearing queueInProgress; the posted finish check then
     * clears it when it removes the queue.
     */
    private void startSubmitTask(){
        if(getUnSubmittedTasksList().size() == 0) return;

        final SubmitTask submitTask = getUnSubmittedTasksList().get(0);
          // A task gets three tries in all. With a count of 2 it is sent and the count becomes 3;
          // if that try fails, the next run stops here and leaves the chain idle.
          if(submitTask.getTriesCount() >= 3) {
            queueInProgress = false;
            return;
        }else {
              // The head queue is given the task before it is marked in process and sent, and the
              // try is counted before the request starts.
              submitQueues.get(0).updateDependentTask(submitTask);
            submitTask.setStatusInProcess();
            updateTaskOnUI();
            submitTask.setTriesCount(submitTask.getTriesCount() + 1);
            if(submitTask.isFileUpload()) {
                AccelaAPIs.processQueuePostDocument(submitTask, new AccelaTaskNew() {
                    @Override
                    public void onSuccess(JSONObject response) {

                        submitTask.setStatusCompleted();
                        submitQueueResponseHandler();
                    }

                    @Override
                    public void onFailure(String message, int statusCode) {
                        submitTask.setStatusError();
                        // The chain stops here; the queue screen's Submit starts it again.
                        queueInProgress = false;
                        updateTaskOnUI();
                    }

                    @Override
                    public void onFinish() {
                       new Handler(Looper.getMainLooper()).post(() -> removeInspectionFromOutboxIfAllTaskSubmitted());
                    }
                });
            }
            else{
                AccelaAPIs.processQueueStep(submitTask, submitTask.isFileDownload(), new AccelaTaskNew() {
                    @Override
                    public void onSuccess(JSONObject response) {

                       submitTask.setStatusCompleted();
                       // The response goes to the head queue before submitQueueResponseHandler
                       // sends the next task.
                       submitQueues.get(0).getOutputFromTask(submitTask,response);
                       submitQueueResponseHandler();
                    }

                    @Override
                    public void onFailure(String message, int statusCode) {
                       submitTask.setStatusError();
                       queueInProgress = false;
                       // A failed step posts the same result notification that a finished queue
                       // posts.
                       inspectionFailedToResult();
                       updateTaskOnUI();
                    }

                    @Override
                    public void onFinish() {
                       new Handler(Looper.getMainLooper()).post(() -> removeInspectionFromOutboxIfAllTaskSubmitted());
                    }
                });

            }
        }
    }

    private void submitQueueResponseHandler(){
        updateTaskOnUI();
        startSubmitTask();
    }

    private void inspectionFailedToResult(){
        AppNotifications.getInstance().setResultInspectionLiveData(AppConstants.NotificationInspectionResulted);
    }

    /**
     * The head queue is finished only when every task is completed. It is then finalized and
     * removed, and the next queue is started. App data is saved after every request, finished or
     * not.
     * Runs on the UI thread (posted from onFinish), so the queue screen's list never loses a queue during its layout;
     * a check posted before the queue's last reply may already have removed it.
     */
    private void removeInspectionFromOutboxIfAllTaskSubmitted(){
        if(submitQueues.isEmpty()) return;
        boolean finished = true;
        for (SubmitTask task : submitQueues.get(0).getSubmitTasks()){
            if(!task.isStatusCompleted()) finished = false;
        }
        if(finished){
            submitQueues.get(0).finalizeQueue();
            // Casts the head queue, so a head queue of any other type throws ClassCastException
            // here.
            AppData.getData().submittedInspections.add(((SubmitQueueChecklistItemDocuments) submitQueues.get(0)).getInspection());
            submitQueues.remove(0);
            updateTaskOnUI();
            AppNotifications.getInstance().setResultInspectionLiveData(AppConstants.NotificationInspectionResulted);
            queueInProgress = false;
            // The flag is cleared first so that startSubmissionProcess can start the new head
            // queue, if there is one.
            startSubmissionProcess();
        }
        AppData.getAppDataMethods().saveAppData();
    }

    private void updateTaskOnUI(){
        // The broadcast carries only the action and no extras.
        Intent broadCastIntent = new Intent(AppConstants.NotificationSubmitQueue);
        LocalBroadcastManager.getInstance(MyApplication.getContext()).sendBroadcast(broadCastIntent);
    }



}
