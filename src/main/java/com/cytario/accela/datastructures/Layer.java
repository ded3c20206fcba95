/*
 * Holds a Layer's id, name and default visibility as read from a JSON object, and implements
 * Serializable so instances can pass through Java object serialization.
 */
package com.cytario.accela.datastructures;

import java.io.Serializable;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class Layer implements Serializable {
    /**
     * Fixed so that serialized layers still read back after compatible class changes; changing it
     * makes earlier serialized forms unreadable.
     */
    private static final long serialVersionUID = 1L;
    /**
     * Stays -1 when no "id" key is present; the value is read with getInt and widened to long.
     */
    private long id = -1;
    private String name = "";
    private boolean defaultVisibility = false;

    public Layer() {
    }

    public Layer(JSONObject json) {
        Iterator<String> it = json.keys();
        try {
            while (it.hasNext()) {
                String key = it.next();
                switch (key) {
                    case "id":
                        id = json.getInt(key);
                        break;
                    case "name":
                        name = json.getString(key);
                        break;
                    case "defaultVisibility":
                        // getBoolean accepts true/false or the strings "true"/"false"; anything
                        // else throws and ends the loop, leaving name "" if it was not yet read.
                        defaultVisibility = json.getBoolean(key);
                        break;
                }
            }
        } catch (JSONException e) {
        }
    }

    public boolean isDefaultVisibility() {
        return defaultVisibility;
    }

    public void setDefaultVisibility(boolean defaultVisibility) {
        this.defaultVisibility = defaultVisibility;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }
}
