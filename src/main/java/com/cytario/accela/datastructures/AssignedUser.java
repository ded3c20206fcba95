/*
 * Holds one text/value pair of strings taken from a JSON object; after construction either string
 * can be read or replaced through its getter and setter.
 */
package com.cytario.accela.datastructures;

import java.io.Serializable;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class AssignedUser implements Serializable {
    private String text;
    private String value;

    //Public Constructor
    public AssignedUser(JSONObject obj) {
        Iterator<String> keys = obj.keys();

        try{
            while(keys.hasNext()) {
                String key = keys.next();

                // Only the "value" and "text" keys are copied, and any other key is ignored. A
                // missing key leaves its field null. If getString throws, the loop stops at that
                // key and the fields already set are kept.
                switch (key) {
                    case "value":
                        value = obj.getString(key);
                        break;
                    case "text":
                        text = obj.getString(key);
                        break;
                }
            }
        }
        catch (JSONException e){

        }
    }

    public String getValue() {
        return value;
    }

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
