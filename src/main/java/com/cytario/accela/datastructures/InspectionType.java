/*
 * Reads an inspection type definition from a server JSON object into plain fields and exposes them
 * through getters and setters. Each known key fills one field: strings and the integer priority
 * are copied, "Y"-style flags become booleans, and the guide group is parsed by its own
 * constructor. Unknown keys are skipped. lastScheduledDate and inspectionID are never read from
 * JSON; they start empty and only change through their setters.
 */
package com.cytario.accela.datastructures;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class InspectionType extends AccelaDataStructure {
    private String id;
    private String group;
    private String value;
    private String text;
    /**
     * Kept as the raw string from the "totalScoreOption" key, with no parsing applied.
     */
    private String totalScoreOption;
    private String resultGroup;
    /**
     * Zero when the "priority" key is missing, since only getInt sets it.
     */
    private int priority;
    /**
     * The nine flags below default to false and only become true when their key carries exactly
     * "Y".
     */
    private boolean isRequired;
    private boolean publicVisible;
    private boolean isAutoAssign;
    private boolean allowFailChecklistItems;
    private boolean flowEnabledFlag;
    private boolean hasFlowFlag;
    private boolean inspectionEditable;
    private boolean allowMultiInspections;
    private boolean hasNextInspectionAdvance;
    private Group guideGroup;
    /**
     * Starts as the empty string, not null; the constructor never touches it, so it stays empty
     * until setLastScheduledDate is called.
     */
    private String lastScheduledDate = "";
    /**
     * Same rule as lastScheduledDate: empty by default, set only through setInspectionID.
     */
    private String inspectionID="";

    public InspectionType(JSONObject json) {
        Iterator<String> it = json.keys();
        try {
            // Fields are filled in the order keys() returns them; a JSONException ends the loop,
            // and keys not yet reached keep their defaults, so a flag after the failing key reads
            // false.
            while (it.hasNext()) {
                String key = it.next();
                switch (key) {
                    case "id":
                        id = json.getString(key);
                        break;
                    case "value":
                        value = json.getString(key);
                        break;
                    case "text":
                        text = json.getString(key);
                        break;
                    case "group":
                        group = json.getString(key);
                        break;
                    case "priority":
                        // A value getInt cannot read as a number raises the JSONException that
                        // ends the whole loop, not just this key.
                        priority = json.getInt(key);
                        break;
                    case "totalScoreOption":
                        totalScoreOption = json.getString(key);
                        break;
                    case "resultGroup":
                        resultGroup = json.getString(key);
                        break;
                    // The comparison is exact and case-sensitive: "Y" gives true, while "y", "N",
                    // "Yes" or "" all give false.
                    case "isRequired":
                        if (json.getString(key).equals("Y"))
                            isRequired = true;
                        else
                            isRequired = false;
                        break;
                    // Same "Y" rule as isRequired; every flag key is read through getString before
                    // the comparison.
                    case "publicVisible":
                        if (json.getString(key).equals("Y"))
                            publicVisible = true;
                        else
                            publicVisible = false;
                        break;
                    case "isAutoAssign":
                        if (json.getString(key).equals("Y"))
                            isAutoAssign = true;
                        else
                            isAutoAssign = false;
                        break;
                    case "allowFailChecklistItems":
                        if (json.getString(key).equals("Y"))
                            allowFailChecklistItems = true;
                        else
                            allowFailChecklistItems = false;
                        break;
                    case "flowEnabledFlag":
                        if (json.getString(key).equals("Y"))
                            flowEnabledFlag = true;
                        else
                            flowEnabledFlag = false;
                        break;
                    case "hasFlowFlag":
                        if (json.getString(key).equals("Y"))
                            hasFlowFlag = true;
                        else
                            hasFlowFlag = false;
                        break;
                    case "inspectionEditable":
                        if (json.getString(key).equals("Y"))
                            inspectionEditable = true;
                        else
                            inspectionEditable = false;
                        break;
                    case "allowMultiInspections":
                        if (json.getString(key).equals("Y"))
                            allowMultiInspections = true;
                        else
                            allowMultiInspections = false;
                        break;
                    case "hasNextInspectionAdvance":
                        if (json.getString(key).equals("Y"))
                            hasNextInspectionAdvance = true;
                        else
                            hasNextInspectionAdvance = false;
                        break;
                    case "guideGroup":
                        // The guide group is built from the nested object by the Group
                        // constructor; without the key it stays null, so getGuideGroup callers
                        // must allow for null.
                        guideGroup = new Group(json.getJSONObject(key));
                        break;
                }
            }
        } catch (JSONException e) {
        }
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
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

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getTotalScoreOption() {
        return totalScoreOption;
    }

    public void setTotalScoreOption(String totalScoreOption) {
        this.totalScoreOption = totalScoreOption;
    }

    public String getResultGroup() {
        return resultGroup;
    }

    public void setResultGroup(String resultGroup) {
        this.resultGroup = resultGroup;
    }

    public int getPriority() {
        return priority;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    /**
     * Reports the parsed "isRequired" flag, or false when the key was absent or held anything but
     * "Y".
     */
    public boolean isRequired() {
        return isRequired;
    }

    /**
     * Setters overwrite parsed values directly; nothing ties them back to the source JSON.
     */
    public void setRequired(boolean required) {
        isRequired = required;
    }

    public boolean isPublicVisible() {
        return publicVisible;
    }

    public void setPublicVisible(boolean publicVisible) {
        this.publicVisible = publicVisible;
    }

    public boolean isAutoAssign() {
        return isAutoAssign;
    }

    public void setAutoAssign(boolean autoAssign) {
        isAutoAssign = autoAssign;
    }

    public boolean isAllowFailChecklistItems() {
        return allowFailChecklistItems;
    }

    public void setAllowFailChecklistItems(boolean allowFailChecklistItems) {
        this.allowFailChecklistItems = allowFailChecklistItems;
    }

    public boolean isFlowEnabledFlag() {
        return flowEnabledFlag;
    }

    public void setFlowEnabledFlag(boolean flowEnabledFlag) {
        this.flowEnabledFlag = flowEnabledFlag;
    }

    public boolean isHasFlowFlag() {
        return hasFlowFlag;
    }

    public void setHasFlowFlag(boolean hasFlowFlag) {
        this.hasFlowFlag = hasFlowFlag;
    }

    public boolean isInspectionEditable() {
        return inspectionEditable;
    }

    public void setInspectionEditable(boolean inspectionEditable) {
        this.inspectionEditable = inspectionEditable;
    }

    public boolean isAllowMultiInspections() {
        return allowMultiInspections;
    }

    public void setAllowMultiInspections(boolean allowMultiInspections) {
        this.allowMultiInspections = allowMultiInspections;
    }

    public boolean isHasNextInspectionAdvance() {
        return hasNextInspectionAdvance;
    }

    public void setHasNextInspectionAdvance(boolean hasNextInspectionAdvance) {
        this.hasNextInspectionAdvance = hasNextInspectionAdvance;
    }

    public Group getGuideGroup() {
        return guideGroup;
    }

    /**
     * Replaces the parsed guide group; null is accepted and then returned by getGuideGroup.
     */
    public void setGuideGroup(Group guideGroup) {
        this.guideGroup = guideGroup;
    }

    public String getLastScheduledDate() {
        return lastScheduledDate;
    }

    /**
     * Passing null replaces the empty default with null, so getLastScheduledDate can then return
     * null.
     */
    public void setLastScheduledDate(String lastScheduledDate) {
        this.lastScheduledDate = lastScheduledDate;
    }

    public String getInspectionID() {
        return inspectionID;
    }

    /**
     * As with setLastScheduledDate, null replaces the empty default.
     */
    public void setInspectionID(String inspectionID) {
        this.inspectionID = inspectionID;
    }
}
