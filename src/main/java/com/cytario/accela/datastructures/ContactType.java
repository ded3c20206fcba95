/*
 * Holds the value/text pair of a contact type read from JSON. Contact parses it from its "type"
 * key and writes both parts back in its payload.
 */
package com.cytario.accela.datastructures;

import java.io.Serializable;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

/*
 * Java data model to provide the value/text pair describing a contact's type
 */
public class ContactType implements Cloneable, Serializable  {
	public ContactType(JSONObject jsonObject){
		Iterator<?> keys = jsonObject.keys();

		// One try wraps the whole loop, so a getString failure stops reading any keys after it.
		// Fields not reached keep "".
		try {
			while (keys.hasNext()) {
				String key = (String) keys.next();
				switch (key) {
					case "value":
						this.value = jsonObject.getString(key);
						break;
					case "text":
						this.text = jsonObject.getString(key);
						break;
				}
			}
		}
		catch (JSONException e) {
		}
	}

	private String value = "";
	private String text = "";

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
