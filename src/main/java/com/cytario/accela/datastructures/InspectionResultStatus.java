/*
 * Reads one possible inspection result from a JSON object: its display order, group, result type,
 * and a nested result object parsed by the Result constructor. Keys other than these four are
 * ignored.
 */
package com.cytario.accela.datastructures;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class InspectionResultStatus extends AccelaDataStructure {
    /**
     * Zero when the "displayOrder" key is missing; a value getInt cannot read as a number raises
     * the JSONException that ends the parse.
     */
    private int displayOrder;
    private String group;
    private String resultType;
    private Result result;

    public InspectionResultStatus(JSONObject json) {
        Iterator<String> it = json.keys();
        try {
            while (it.hasNext()) {
                String key = it.next();
                switch (key) {
                    case "displayOrder":
                        displayOrder = json.getInt(key);
                        break;
                    case "group":
                        group = json.getString(key);
                        break;
                    case "result":
                        // Without a "result" key this stays null, so getResult callers must allow
                        // for null.
                        result = new Result(json.getJSONObject(key));
                        break;
                    case "resultType":
                        resultType = json.getString(key);
                        break;
                }
            }
        } catch (JSONException e) {
        }
    }

    public int getDisplayOrder() {
        return displayOrder;
    }

    public void setDisplayOrder(int displayOrder) {
        this.displayOrder = displayOrder;
    }

    public String getGroup() {
        return group;
    }

    public void setGroup(String group) {
        this.group = group;
    }

    public String getResultType() {
        return resultType;
    }

    public void setResultType(String resultType) {
        this.resultType = resultType;
    }

    public Result getResult() {
        return result;
    }

    public void setResult(Result result) {
        this.result = result;
    }
}
