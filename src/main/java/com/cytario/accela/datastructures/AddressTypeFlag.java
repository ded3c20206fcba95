/*
 * Holds the text and value pair of an address's type flag, read from a JSON object.
 */
package com.cytario.accela.datastructures;

import java.io.Serializable;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class AddressTypeFlag implements Cloneable, Serializable {
 String text;
 String value;
    /**
     * Copies only the text and value keys and ignores others; a read error stops the loop and
     * leaves any unread field null.
     */
    public AddressTypeFlag(JSONObject jsonObject) {
        Iterator<String > iterator = jsonObject.keys();
        String key;

        try {
            while (iterator.hasNext()) {
                key = iterator.next();
                switch (key){
                    case "text":
                        this.text = jsonObject.getString("text");
                        break;
                    case "value":
                        this.value = jsonObject.getString("value");
                        break;
                }
            }
        }catch (JSONException e){

        }
    }
}
