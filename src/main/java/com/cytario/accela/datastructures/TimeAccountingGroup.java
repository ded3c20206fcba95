/*
 * Holds a time-accounting group: a value, a display text and a list of the types that belong to
 * it. The JSON constructor fills only value and text; the type list is attached later through
 * setArrayTimeAccountingTypes and searched by getTimeAccountingTypeByText.
 */
package com.cytario.accela.datastructures;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONObject;

public class TimeAccountingGroup implements Cloneable, Serializable {

    private String value;
    private String text;
    private ArrayList<TimeAccountingType> arrayTimeAccountingTypes;


    public TimeAccountingGroup(){

    }

    /**
     * The whole loop sits in one try catching Exception, so a null jsonObject or a failing
     * getString leaves the remaining fields unset without throwing.
     */
    public TimeAccountingGroup(JSONObject jsonObject){
        try{
            Iterator<String> iterator = jsonObject.keys();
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
        }catch(Exception ex){
        }
    }

    /**
     * Returns the first type whose text equals strText exactly, or null when the list is null,
     * empty or has no match; every listed type needs non-null text, since getText() is
     * dereferenced.
     */
    public TimeAccountingType getTimeAccountingTypeByText(String strText){

        if(arrayTimeAccountingTypes != null && arrayTimeAccountingTypes.size() > 0) {
            for (int i = 0; i < arrayTimeAccountingTypes.size(); i++) {
                if (arrayTimeAccountingTypes.get(i).getText().equals(strText)) {
                    return arrayTimeAccountingTypes.get(i);
                }
            }
        }

        return null;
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

    public ArrayList<TimeAccountingType> getArrayTimeAccountingTypes() {
        return arrayTimeAccountingTypes;
    }

    public void setArrayTimeAccountingTypes(ArrayList<TimeAccountingType> arrayTimeAccountingTypes) {
        // Stores the caller's list itself, so later changes to that list show up in lookups.
        this.arrayTimeAccountingTypes = arrayTimeAccountingTypes;
    }
}
