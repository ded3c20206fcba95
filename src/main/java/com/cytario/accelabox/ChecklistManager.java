/*
 * Keeps checklist selection state in one process-wide instance. It holds the selected checklist,
 * checklist item, custom table and table row, a list of group names, and two flags: whether all
 * checklists were received and whether groups were fetched. Callers read and write all of these
 * through getInstance(). reconstruct() swaps in a fresh instance, so references kept to the old
 * one no longer see later changes.
 */
package com.cytario.accelabox;

import com.cytario.accela.datastructures.Checklist;
import com.cytario.accela.datastructures.ChecklistItem;
import com.cytario.accela.datastructures.CustomTable;
import com.cytario.accela.datastructures.CustomTableRow;
import com.cytario.accela.datastructures.Document;

import java.util.ArrayList;

public class ChecklistManager {

    private static ChecklistManager checklistManager;

    /**
     * Starts false and changes only through the setter.
     */
    private boolean areAllChecklistsReceived = false;

    private Checklist selectedChecklist;
    private ChecklistItem selectedChecklistItem;
    private CustomTableRow selectedCustomTableRow;
    private CustomTable selectedCustomTable;

    /**
     * Created empty in the constructor and returned by reference, so callers add groups straight
     * into this list.
     */
    private ArrayList<String> groups;

    private boolean areGroupsFetched = false;


    /**
     * Private, so instances come only from getInstance or reconstruct.
     */
    private ChecklistManager() {
        groups = new ArrayList<String>();
    }

    public boolean isAreAllChecklistsReceived() {
        return areAllChecklistsReceived;
    }

    public void setAreAllChecklistsReceived(boolean areAllChecklistsReceived) {
        this.areAllChecklistsReceived = areAllChecklistsReceived;
    }

    /**
     * Instance method that replaces the static singleton. The object it is called on keeps its old
     * state but is no longer the one getInstance returns.
     */
    public void reconstruct() {
        checklistManager = new ChecklistManager();
    }

    /**
     * Lazily created and not synchronized.
     */
    public static ChecklistManager getInstance() {
        if (checklistManager == null) {
            checklistManager = new ChecklistManager();
        }
        return checklistManager;
    }

    /**
     * Requires setSelectedChecklist to have been called first, since it reads that checklist's
     * items.
     */
    public void addDocumentToChecklistItem(ChecklistItem checklistItem, Document document) {
        for (ChecklistItem checklistItem1 : this.selectedChecklist.getArrayChecklistItems()) {
            if (checklistItem1.getId().equals(checklistItem.getId())) {
            }
        }
    }

    public void selectCustomTable(CustomTable customTable) {
        this.selectedCustomTable = customTable;
    }

    public CustomTable getSelectedCustomTable() {
        return this.selectedCustomTable;
    }

    public ChecklistItem getSelectedChecklistItem() {
        return selectedChecklistItem;
    }

    public void setSelectedChecklistItem(ChecklistItem selectedChecklistItem) {
        this.selectedChecklistItem = selectedChecklistItem;
    }

    public CustomTableRow getSelectedCustomTableRow() {
        return selectedCustomTableRow;
    }

    public void setSelectedCustomTableRow(CustomTableRow selectedCustomTableRow) {
        this.selectedCustomTableRow = selectedCustomTableRow;
    }

    public Checklist getSelectedChecklist() {
        return selectedChecklist;
    }

    public void setSelectedChecklist(Checklist selectedChecklist) {
        this.selectedChecklist = selectedChecklist;
    }

    public ArrayList<String> getGroups() {
        return groups;
    }

    /**
     * One-way flag: only reconstruct() clears it, by replacing the whole instance.
     */
    public void setGroupsFetched(){
        this.areGroupsFetched = true;
    }

    public boolean areGroupsFetched(){
        return this.areGroupsFetched;
    }
}
