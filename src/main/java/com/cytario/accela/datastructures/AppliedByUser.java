package com.cytario.accela.datastructures;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds a text and value pair read from JSON. A field stays null when its key is absent, and keys
 * other than "value" and "text" are ignored.
 */
public class AppliedByUser extends AccelaDataStructure {
    private String text;
    private String value;

    //Public Constructor
    public AppliedByUser(JSONObject obj) {
        Iterator<String> keys = obj.keys();

        // If getString throws, the loop stops silently, and fields for keys not yet visited stay
        // null.
        try{
            while(keys.hasNext()) {
                String key = keys.next();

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
