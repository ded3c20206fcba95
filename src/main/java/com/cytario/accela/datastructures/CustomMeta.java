/*
 * Holds one custom form's metadata: its id, its raw and display text, its display order and its
 * field definitions. The constructor derives displayText from text as it reads it. It sorts the
 * field list in ascending display order right after filling it, so getArrayFields and
 * getCustomFieldMetaByID see the sorted list.
 */
package com.cytario.accela.datastructures;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/*
 * Java data model to provide the custom form metadata and its field definitions, sorted by display order
 */

public class CustomMeta extends AccelaDataStructure {

	public CustomMeta(JSONObject jsonObject) {
		Iterator<?> keys = jsonObject.keys();

		// One try wraps the loop, so a JSONException in any key stops reading the remaining keys.
		// That includes one bad element of "fields", which also leaves the fields added before it
		// unsorted.
		try {
			while (keys.hasNext()) {
				String key = (String) keys.next();
				switch (key) {
					case "id":
						this.id = jsonObject.getString(key);
						break;
					case "text":
						this.text = jsonObject.getString(key);
						try{
							// Keeps only the part between the first and second "-", so "ab-cd-ef"
							// gives "cd". With no "-", index 1 does not exist and the catch runs,
							// so "Permit" becomes "Permit exc".
							this.displayText = this.text.split("-")[1];
							// replaceAll takes a regular expression, where the dot matches any
							// character. ".c" turns any character followed by "c" into a space,
							// and ".3" turns any character followed by "3" into "-".
							this.displayText = this.displayText.replaceAll(".c"," ");
							this.displayText = this.displayText.replaceAll(".3","-");
						}catch (Exception e){
							this.displayText = this.text + " exc";
						}
						break;
					case "displayOrder":
						this.displayOrder = jsonObject.getInt(key);
						break;
					case "fields":
						JSONArray jsonArrayFields = jsonObject.getJSONArray(key);
						for (int i = 0; i < jsonArrayFields.length(); i++) {
							JSONObject jObjCustomFieldMeta = jsonArrayFields.getJSONObject(i);
							CustomFieldMeta customFieldMeta = new CustomFieldMeta(jObjCustomFieldMeta);
							arrayFields.add(customFieldMeta);
						}

						// Collections.sort is stable, so fields with the same display order keep
						// their order from the array.
						sortCustomFormFieldMetaByDisplayOrder(arrayFields, true);

						break;
				}
			}
		}
		catch (JSONException e) {
		}
	}

	/**
	 * Sorts the given list in place. Integer.compare is used rather than subtraction, so very
	 * large or negative orders cannot overflow and flip the result.
	 */
	public void sortCustomFormFieldMetaByDisplayOrder(final ArrayList<CustomFieldMeta> list,
	                                                  final boolean ascending) {
		Collections.sort(list, new Comparator<CustomFieldMeta>() {
			@Override
			public int compare(CustomFieldMeta arg0, CustomFieldMeta arg1) {
				if (ascending) {
					return Integer.compare(arg0.getDisplayOrder(), arg1.getDisplayOrder());
				}
				return Integer.compare(arg1.getDisplayOrder(), arg0.getDisplayOrder());
			}
		});
	}
	/**
	 * Returns the first field whose id equals fieldID. It returns null for a null or empty list or
	 * when nothing matches.
	 */
	public CustomFieldMeta getCustomFieldMetaByID(String fieldID) {
		if (this.arrayFields == null || this.arrayFields.size() <= 0)
			return null;

		for (CustomFieldMeta cfm : this.arrayFields) {

			if (cfm.getId().equals(fieldID))
				return cfm;
		}
		return null;
	}
	private String id;
	private String text;
	private String displayText;
	private int displayOrder;
	/**
	 * Initialised here so the constructor can add to it. A JSON object without "fields" still
	 * yields an empty list.
	 */
	private ArrayList<CustomFieldMeta> arrayFields = new ArrayList<>();

	public String getDisplayText() {
		return displayText;
	}

	public void setDisplayText(String displayText) {
		this.displayText = displayText;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public int getDisplayOrder() {
		return displayOrder;
	}

	public void setDisplayOrder(int displayOrder) {
		this.displayOrder = displayOrder;
	}

	public ArrayList<CustomFieldMeta> getArrayFields() {
		return arrayFields;
	}

	public void setArrayFields(ArrayList<CustomFieldMeta> arrayFields) {
		this.arrayFields = arrayFields;
	}
}
