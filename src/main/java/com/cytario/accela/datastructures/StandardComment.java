/*
 * Wraps one canned comment parsed from a JSONObject. It also carries two fields set locally
 * through the setters after parsing: a list position and a favourite flag.
 */
package com.cytario.accela.datastructures;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One standard (canned) comment. The comment is read from "text" (or "comment"). localId is the
 * position in the loaded list and favourite a local mark; neither comes from the server.
 */
public class StandardComment extends AccelaDataStructure {

    private String comment;
    /**
     * Defaults to 0 until setLocalId runs, so an unset comment looks like the first in the list.
     */
    private int localId;
    private boolean favourite;

    public StandardComment(JSONObject jsonObject) {
        Iterator<String> iterator = jsonObject.keys();
        try {
            while (iterator.hasNext()) {
                String key = iterator.next();

                switch (key) {
                    case "text":
                    case "comment":
                        // If both "text" and "comment" are present, the key the iterator reaches
                        // last wins.
                        comment = jsonObject.getString(key);
                        break;
                }
            }
        } catch (JSONException ex) {

        }
    }

    public String getComment() {
        return comment;
    }

    public int getLocalId() {
        return localId;
    }

    public void setLocalId(int localId) {
        this.localId = localId;
    }

    public boolean isFavourite() {
        return favourite;
    }

    public void setFavourite(boolean favourite) {
        this.favourite = favourite;
    }
}
