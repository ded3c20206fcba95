/*
 * Holds a value/text pair read from a JSON object; only the "value" and "text" keys are used, and
 * other keys are ignored.
 */
package com.cytario.accela.datastructures;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class Direction extends AccelaDataStructure {
    private String value;
    private String text;

    /**
     * Leaves value and text null for the setters to fill.
     */
    public Direction() {
    }

    public Direction(JSONObject json) {
        Iterator<String> it = json.keys();
        // A JSONException stops the loop, keeping whichever member was read before it.
        try {
            while (it.hasNext()) {
                String key = it.next();
                switch (key) {
                    case "value":
                        value = json.getString(key);
                        break;
                    case "text":
                        text = json.getString(key);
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

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }
}
