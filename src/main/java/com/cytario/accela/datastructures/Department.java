/*
 * Parses a text and value pair from a JSONObject by scanning its keys. Both are kept as mutable
 * strings that the setters may overwrite later.
 */
package com.cytario.accela.datastructures;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Text/value pair. It extends AccelaDataStructure, so clone(Context) can deep-copy it.
 */
public class Department extends AccelaDataStructure{
    private String text;
    private String value;

    /**
     * Only the "text" and "value" keys are read, and other keys are ignored. A missing key leaves
     * its field null, and a parse error leaves the remaining fields unset.
     */
    public Department(JSONObject jsonObject) {
        Iterator<String > iterator = jsonObject.keys();
        String key;

        try {
            while (iterator.hasNext()) {
                key = iterator.next();
                switch (key){
                    case "text":
                        // Reads with the literal key rather than the loop variable; both are the
                        // same string, since this case only matches "text".
                        this.text = jsonObject.getString("text");
                        break;
                    case "value":
                        this.value = jsonObject.getString("value");
                        break;
                }
            }
        }catch (JSONException e){

        }
    }

    public String getValue() {
        return value;
    }

    /**
     * Overwrites whatever the JSON supplied; nothing keeps value and text in step.
     */
    public void setValue(String value) {
        this.value = value;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }
}
