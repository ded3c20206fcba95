/*
 * Holds one staff user in two ways. It can be filled from a JSONObject whose known keys are copied
 * into matching string fields, or, when built with null, entirely through the setters. Both ways
 * feed the same getters. A reader may therefore find a value and text pair, a set of names, or
 * both, depending on where the object came from.
 */
package com.cytario.accela.datastructures;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A staff user: a department-staff entry (id and names) or a condition's "appliedbyUser" (text
 * and value pair). A field stays null when its key is absent, and other keys are ignored.
 */
public class Staff extends AccelaDataStructure {
    private String text;
    private String value;
    private String id;
    private String firstName;
    private String middleName;
    private String lastName;
    private String fullName;

    /**
     * A null obj leaves every field null, for callers that fill the fields with the setters.
     */
    public Staff(JSONObject obj) {
        if (obj == null) {
            return;
        }
        // Keys arrive in the JSONObject's own order, so which fields a failed read leaves null
        // depends on that order, not on the order of the cases below.
        Iterator<String> keys = obj.keys();

        // If getString throws, the loop stops silently, and fields for keys not yet visited stay
        // null.
        try{
            while(keys.hasNext()) {
                String key = keys.next();

                // For {"value":"u1","text":"User One"} only value and text are set; id and the
                // four name fields stay null.
                switch (key) {
                    case "value":
                        value = obj.getString(key);
                        break;
                    case "text":
                        text = obj.getString(key);
                        break;
                    case "id":
                        id = obj.getString(key);
                        break;
                    case "firstName":
                        firstName = obj.getString(key);
                        break;
                    case "middleName":
                        middleName = obj.getString(key);
                        break;
                    case "lastName":
                        lastName = obj.getString(key);
                        break;
                    case "fullName":
                        // Taken as given, not built from the first, middle and last names, so it
                        // may disagree with them.
                        fullName = obj.getString(key);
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

    /**
     * Setters overwrite whatever the JSON gave, and nothing keeps fullName in step with the name
     * parts.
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

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getMiddleName() {
        return middleName;
    }

    public void setMiddleName(String middleName) {
        this.middleName = middleName;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public String getFullName() {
        return fullName;
    }

    public void setFullName(String fullName) {
        this.fullName = fullName;
    }
}
