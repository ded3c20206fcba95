/*
 * Parses a record type's id and value strings from a JSONObject into fields with no setters,
 * ignoring every other key.
 */
package com.cytario.accela.datastructures;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads only "id" and "value". A JSONException stops reading, so any field not yet reached stays
 * null.
 */
public class RecordType extends AccelaDataStructure {

    private String id;
    private String value;

    public RecordType(JSONObject jsonObject) {
        Iterator<String> iterator = jsonObject.keys();
        try {
            while (iterator.hasNext()) {
                String key = iterator.next();

                // For {"id":"x","value":"y","alias":"z"} the switch keeps x and y and skips alias.
                switch (key) {
                    case "id":
                        id = jsonObject.getString(key);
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

    public String getValue() {
        return value;
    }
}
