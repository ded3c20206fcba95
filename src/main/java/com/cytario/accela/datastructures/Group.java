/*
 * Reuses Type's JSON parsing unchanged, as a separate type for groups.
 */
package com.cytario.accela.datastructures;

import org.json.JSONObject;

/**
 * A group reference ({value, text}), read like Type.
 */
public class Group extends Type {

    public Group(JSONObject jsonObject) {
        super(jsonObject);
    }
}
