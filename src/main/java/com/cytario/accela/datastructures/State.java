/*
 * Keeps a value/text pair. Professional builds one from its "state" key, and the no-argument
 * constructor gives an empty instance to fill through the setters. Only "value" and "text" are
 * copied from JSON.
 */
package com.cytario.accela.datastructures;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class State extends AccelaDataStructure {

    private String value;

    private String text;

    public State() {

    }

    /**
     * A JSONException from getString ends the loop early, so any field whose key comes later in
     * data.keys() order stays null.
     */
    public State(JSONObject data) {

        Iterator iter = data.keys();

        try {

            while (iter.hasNext()) {

                String key = (String) iter.next();

                switch (key) {

                    case "value":

                        this.value = data.getString(key);

                        break;

                    case "text":

                        this.text = data.getString(key);

                        break;
                }
            }

        } catch (JSONException je) {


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
