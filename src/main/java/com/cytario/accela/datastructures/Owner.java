/*
 * Parses an owner's full name, address and status from a JSONObject, building nested Address and
 * Status objects from the matching sub-objects.
 */
package com.cytario.accela.datastructures;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An owner of a record, from one element of the record's "owners" array. The address comes from
 * "mailAddress" (Accela's key) or "address". A JSONException stops reading, so any field not yet
 * reached stays null.
 */
public class Owner extends AccelaDataStructure {

    private String fullName;
    private Address address;
    private Status status;

    public Owner(JSONObject jsonObject) {
        Iterator<String> iterator = jsonObject.keys();
        try {
            while (iterator.hasNext()) {
                String key = iterator.next();

                switch (key) {
                    case "fullName":
                        fullName = jsonObject.getString(key);
                        break;
                    case "address":
                    case "mailAddress":
                        // If both "address" and "mailAddress" are present, the one the iterator
                        // reaches last wins. getJSONObject throws when the value is not an object,
                        // which ends the parse.
                        address = new Address(jsonObject.getJSONObject(key));
                        break;
                    case "status":
                        // A non-object "status" likewise throws and stops reading, leaving later
                        // keys unread.
                        status = new Status(jsonObject.getJSONObject(key));
                        break;
                }
            }
        } catch (JSONException ex) {

        }
    }

    public String getFullName() {
        return fullName;
    }

    public Address getAddress() {
        return address;
    }

    public Status getStatus() {
        return status;
    }
}
