/*
 * Holds a value and display text read from a JSON object, with the same key handling as
 * TimeAccountingType: only "value" and "text" are read and other keys are ignored.
 */
package com.cytario.accela.datastructures;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class Type extends AccelaDataStructure {

    private String value;
    private String text;


    public Type(JSONObject jsonObject){
        // A null jsonObject throws here, outside the try; a JSONException in the loop ends reading
        // with the fields set so far.
        Iterator<String> iterator = jsonObject.keys();
        try{
            while(iterator.hasNext()) {
                String key = iterator.next();

                switch (key) {
                    case "value":
                        value = jsonObject.getString(key);
                        break;
                    case "text":
                        text = jsonObject.getString(key);
                        break;
                }
            }
        }catch(JSONException ex){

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
