/*
 * Parses one field's metadata from a JSONObject by walking its keys and picking out the known
 * ones. It then turns the parsed options into the plain list of values a dropdown needs. The
 * constructor is the only writer; the getters just read what it stored.
 */
package com.cytario.accela.datastructures;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Metadata of one custom form or table field, from one element of the meta "fields" array.
 * fieldType is one of "Text", "Number", "TextArea", "Date", "CheckBox", "DropdownList"; only the
 * exact string "Y" in "isRequired" makes the field required. A JSONException stops reading, so any
 * field not yet reached keeps its default.
 */
public class CustomFieldMeta extends AccelaDataStructure {

    private String id;
    private String text;
    private String fieldType;
    private boolean isRequired;
    private int displayOrder;
    /**
     * Starts empty, so a field with no "options" key yields an empty option list rather than null.
     */
    private ArrayList<Options> arrayOptions = new ArrayList<>();

    public CustomFieldMeta(JSONObject jsonObject) {
        // Keys come in the JSONObject's own order, which need not match the JSON text, so which
        // fields a parse error leaves unset depends on that order.
        Iterator<String> iterator = jsonObject.keys();
        try {
            while (iterator.hasNext()) {
                String key = iterator.next();

                switch (key) {
                    case "id":
                        id = jsonObject.getString(key);
                        break;
                    case "text":
                        text = jsonObject.getString(key);
                        break;
                    case "fieldType":
                        fieldType = jsonObject.getString(key);
                        break;
                    case "isRequired":
                        // Compares case-sensitively, so "y" or "N" leave the field not required.
                        isRequired = jsonObject.getString(key).equals("Y");
                        break;
                    case "displayOrder":
                        displayOrder = jsonObject.getInt(key);
                        break;
                    case "options":
                        JSONArray jsonArrayOptions = jsonObject.getJSONArray(key);
                        for (int i = 0; i < jsonArrayOptions.length(); i++) {
                            // An option that fails to parse ends the whole constructor: options
                            // already added stay, and later options and keys are dropped.
                            arrayOptions.add(new Options(jsonArrayOptions.getJSONObject(i)));
                        }
                        break;
                }
            }
        } catch (JSONException ex) {

        }
    }

    public String getId() {
        return id;
    }

    public String getText() {
        return text;
    }

    public String getFieldType() {
        return fieldType;
    }

    public boolean isRequired() {
        return isRequired;
    }

    public int getDisplayOrder() {
        return displayOrder;
    }

    /**
     * The option values, in JSON order; the chosen one is stored as the field's value.
     */
    public ArrayList<String> getArrayOptionsStringList() {
        // Builds a fresh list on each call, so callers can change it without touching
        // arrayOptions; no options give an empty list.
        ArrayList<String> arrayOptionsStringList = new ArrayList<>();
        for (Options options : arrayOptions) {
            arrayOptionsStringList.add(options.getValue());
        }
        return arrayOptionsStringList;
    }
}
