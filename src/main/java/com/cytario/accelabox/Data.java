/*
 * Serializable container for the app's cached state. It holds login and search parameters and
 * search results. It also holds records with their inspections, conditions, trust accounts and
 * history, each keyed by string IDs, plus the outbox, submitted and submit-queue lists. All fields
 * are public, with no accessors.
 */
package com.cytario.accelabox;

import com.cytario.accela.datastructures.Condition;
import com.cytario.accela.datastructures.Inspection;
import com.cytario.accela.datastructures.Record;
import com.cytario.accela.datastructures.SubmitQueue;
import com.cytario.accela.datastructures.TrustAccount;
import com.cytario.accela.datastructures.WorkFlowTask;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Java serialization writes every field, so every type held in these lists and maps must also be
 * Serializable.
 */
public class Data implements Serializable{
    public boolean isLoginFirstTime = true;

    public ArrayList<Inspection> outboxResultedInspections = new ArrayList<>();
    public ArrayList<Inspection> submittedInspections = new ArrayList<>();

    /**
     * These fields start null rather than empty, so readers must check for null until the fields
     * are assigned.
     */
    public HashMap<String, Object> searchParametersHashMap = null;
    public HashMap<String, Object> loginDetailsHashMap = null;
    public ArrayList<Inspection> arrayListSearchedInspections = null;
    public ArrayList<Record> arrayListSearchedRecords = null;
    public ArrayList<WorkFlowTask> arrayListSearchedWorkFlowTasks = null;

    public HashMap<String, Record> hashTableRecords = null;
    public HashMap<String, Inspection> hashTableRecordInspections = null;
    public HashMap<String, ArrayList<String>> hashTableRecordHistoryInspectionIDs = null;
    public HashMap<String, ArrayList<TrustAccount>> hashTableTrustAccounts = null;
    public HashMap<String, ArrayList<Condition>> hashTableRecordConditions = null;

    /**
     * Maps an Integer key to a Boolean. Like the fields after it, and unlike the null fields
     * above, it starts as an empty collection.
     */
    public HashMap<Integer, Boolean> hasTableBatchStatus = new HashMap<>();
    public HashMap<String, ArrayList<String>> hashTableRecordScheduledInspectionIDs = new HashMap<>();
    public ArrayList<SubmitQueue> submitQueues = new ArrayList<>();
}
