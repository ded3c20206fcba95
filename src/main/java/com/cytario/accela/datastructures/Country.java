/*
 * Holds a value/text pair read from a JSON object and ignores every other key.
 */
package com.cytario.accela.datastructures;

import java.io.Serializable;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class Country  implements Cloneable, Serializable {
	public Country(JSONObject jsonObject){
		Iterator<?> keys = jsonObject.keys();

		// One try wraps the loop, so a getString failure ends reading for any later keys.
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

	/**
	 * Unlike ContactType, these default to null, so a missing key leaves null rather than "".
	 */
	private String value;
	private String text;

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
