/*
 * Reads the id, customId and value strings of a record id block from a JSONObject into fields with
 * no setters, so nothing changes them after construction.
 */
package com.cytario.accela.datastructures;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The "recordId" block of a record: id is the key used in API calls, customId the record number
 * shown in lists. A JSONException stops reading, so any field not yet reached stays null.
 */
public class RecordID extends AccelaDataStructure {

    private String id;
    private String customId;
    private String value;

    public RecordID(JSONObject jsonObject) {
        Iterator<String> iterator = jsonObject.keys();
        try {
            while (iterator.hasNext()) {
                String key = iterator.next();

                // Only these three keys are read. Given {"id":"A","customId":"B"}, value stays
                // null, and any other key is skipped by the switch.
                switch (key) {
                    case "id":
                        id = jsonObject.getString(key);
                        break;
                    case "customId":
                        customId = jsonObject.getString(key);
                        break;
                    case "value":
                        value = jsonObject.getString(key);
                        break;
                }
            }
        } catch (JSONException ex) {

        }
    }

    public String getId() {
        return id;
    }

    public String getCustomId() {
        return customId;
    }

    public String getValue() {
        return value;
    }
}
