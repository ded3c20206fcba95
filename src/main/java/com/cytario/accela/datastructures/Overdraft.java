/*
 * Reads a JSON object into a text string and a boolean flag, turning the "value" key into the flag
 * rather than keeping it as a string.
 */
package com.cytario.accela.datastructures;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class Overdraft extends AccelaDataStructure {

    private String text;

    private boolean isOverDraft;

    /**
     * Only the exact string "Y" sets the flag. "N", "y" or any other string gives false, and a
     * missing "value" key leaves the default false. A JSONException from getString ends the loop
     * and leaves unvisited fields unset.
     */
    public Overdraft(JSONObject data) {

        Iterator iter = data.keys();

        try {

            while (iter.hasNext()) {

                String key = (String) iter.next();

                switch (key) {

                    case "value":

                        if (data.getString(key).equals("Y"))

                            this.isOverDraft = true;
                        else
                            this.isOverDraft = false;

                        break;

                    case "text":

                        this.text = data.getString(key);

                        break;
                }
            }

        } catch (JSONException je) {
        }
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public boolean isOverDraft() {
        return isOverDraft;
    }

    public void setOverDraft(boolean overDraft) {
        isOverDraft = overDraft;
    }
}
