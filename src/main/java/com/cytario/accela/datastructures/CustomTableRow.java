/*
 * Models one custom table row as a list of id/value fields, built either blank from field metadata
 * or from a server JSON object. getPayload turns the row into an add or update request. The status
 * field decides which request shape is produced, and fields contribute only their user-provided
 * values.
 */
package com.cytario.accela.datastructures;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class CustomTableRow extends AccelaDataStructure {
    private String id;
    private String createdDate;
    private String status;
    private ArrayList<CustomTableField> arrayCustomTableField;

    /**
     * A new row gets an empty id, status "add" and one empty field per metadata entry, in the
     * metadata's order.
     */
    public CustomTableRow(ArrayList<CustomFieldMeta> arrayCustomFieldMeta) {
        this.id = "";
        this.status = "add";
        arrayCustomTableField = new ArrayList<CustomTableField>();
        for (int i = 0; i < arrayCustomFieldMeta.size(); i++) {
            CustomTableField ctf = new CustomTableField(arrayCustomFieldMeta.get(i).getId(), "");
            arrayCustomTableField.add(ctf);
        }
    }

    /**
     * A parsed row leaves status null, so getPayload later treats it as an update; every key other
     * than "id" must hold an object mapping field id to string value, and a JSONException keeps
     * whatever was read before it.
     */
    public CustomTableRow(JSONObject json) {
        arrayCustomTableField = new ArrayList<CustomTableField>();
        Iterator<String> it = json.keys();
        try {
            while (it.hasNext()) {
                String key = it.next();
                switch (key) {
                    case "id":
                        id = json.getString(key);
                        break;
                    default:
                        JSONObject customTableFields = json.getJSONObject(key);
                        Iterator<String> fieldID = customTableFields.keys();
                        while (fieldID.hasNext()) {
                            String k = fieldID.next();
                            CustomTableField ctf = new CustomTableField(k, customTableFields.getString(k));
                            arrayCustomTableField.add(ctf);
                        }
                        break;
                }
            }
        } catch (JSONException e) {
        }
    }

    public JSONObject getPayload() {
        try {
            JSONObject fields = new JSONObject();
            for (int i = 0; i < arrayCustomTableField.size(); i++)
                fields.put(arrayCustomTableField.get(i).getId(), arrayCustomTableField.get(i).getUserProvidedValue());

            JSONObject jo = new JSONObject();
            // Rows with status "add" send only the action and fields, with no id.
            if ("add".equals(status)) {
                if (status.equals("add")) {
                    jo.put("action", "add");
                }
            } else {
                // A null or empty status becomes "update" and is written back, so getStatus
                // returns "update" afterwards; a row with id "5" then gives
                // {"id":"5","action":"update","fields":{...}}.
                if (status == null || status.equals(""))
                    status = "update";
                jo.put("id", getId());
                jo.put("action", status);
            }

            jo.put("fields", fields);
            return jo;
        } catch (Exception e) {
            return null;
        }
    }

    public String getId() {
        return id;
    }

    public String getCreatedDate() {
        return createdDate;
    }

    public void setCreatedDate(String createdDate) {
        this.createdDate = createdDate;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public ArrayList<CustomTableField> getArrayCustomTableField() {
        return arrayCustomTableField;
    }

    public void setArrayCustomTableField(ArrayList<CustomTableField> arrayCustomTableField) {
        this.arrayCustomTableField = arrayCustomTableField;
    }

    /**
     * Returns the first field whose id equals gotId, or null when there is no match or the list is
     * null; every stored field id must be non-null because equals is called on it.
     */
    public CustomTableField getCustomTableFieldbyId(String gotId) {
        if (arrayCustomTableField == null) return null;
        for (int i = 0; i < arrayCustomTableField.size(); i++) {
            if (arrayCustomTableField.get(i).getId().equals(gotId))
                return arrayCustomTableField.get(i);
        }
        return null;
    }
}
