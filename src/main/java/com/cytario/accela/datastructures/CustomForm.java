/*
 * Holds a custom form's id and its fields as a flat list built from a JSON object. getPayload
 * turns them back into JSON, writing each field's user-provided value under the field's id.
 * getCustomFormFieldByID finds a single field in that list by its id.
 */
package com.cytario.accela.datastructures;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class CustomForm extends AccelaDataStructure {

    private String id;
    private ArrayList<CustomFormField> arrayCustomFormField;

    /**
     * Leaves the field list null. getCustomFormFieldByID copes with that. In getPayload the loop's
     * size() call throws inside the try, so the payload holds only "id" unless
     * setArrayCustomFormField is called first.
     */
    public CustomForm(String id){
        this.id = id;
    }

    public CustomForm(JSONObject jsonObject){

        this.arrayCustomFormField = new ArrayList<>();

        //every key other than "id" is treated as a custom form field
        Iterator<?> keys = jsonObject.keys();
        // One try wraps the loop, so a failing getString stops reading the keys after it. Fields
        // added before the failure stay in the list.
        try {
            while (keys.hasNext()) {
                String key = (String) keys.next();
                switch (key) {
                    case "id":
                        this.id = jsonObject.getString(key);
                        break;
                    default:
                        CustomFormField customFormField = new CustomFormField(key, jsonObject.getString(key));
                        this.arrayCustomFormField.add(customFormField);
                        break;
                }
            }
        }
        catch (JSONException e) {
        }
    }


    public JSONObject getPayload(){
        JSONObject jObj = new JSONObject();
        try {
            jObj.put("id", getId());

            for(int i =0; i< arrayCustomFormField.size(); i++){
                CustomFormField customFormField = arrayCustomFormField.get(i);

                String value = customFormField.getUserProvidedValue();

                // A null user value is sent as "" so every field id still appears in the payload.
                if(value == null)
                    value = "";

                jObj.put(customFormField.getId() , value);
            }
        }
        catch (Exception e){

        }

        return jObj;
    }

    /**
     * Linear search that returns the first field whose id equals fieldID. It returns null when
     * there is no match or the list is null.
     */
    public CustomFormField getCustomFormFieldByID(String fieldID) {
        if (this.arrayCustomFormField == null)
            return null;
        for (int i = 0; i < this.arrayCustomFormField.size(); i++) {

            if (this.arrayCustomFormField.get(i).getId().equals(fieldID))
                return this.arrayCustomFormField.get(i);
        }
        return null;
    }

    public String getId() {
        return id;
    }

    public ArrayList<CustomFormField> getArrayCustomFormField() {
        return arrayCustomFormField;
    }

    public void setArrayCustomFormField(ArrayList<CustomFormField> arrayCustomFormField) {
        this.arrayCustomFormField = arrayCustomFormField;
    }
}
