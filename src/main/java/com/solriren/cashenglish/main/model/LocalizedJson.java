/*
 * Parses a JSON reply once and returns the array stored under a language key, falling back to "en"
 * when that key is absent; if parsing failed, json stays null and the lookup returns null.
 */
package com.solriren.cashenglish.main.model;

import org.json.JSONArray;
import org.json.JSONObject;

public class LocalizedJson {
	private JSONObject json;

	public LocalizedJson(String jsonHttpResult) {
		try {
			json = new JSONObject(jsonHttpResult);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public JSONArray getLocalizedArray(String language) {
		JSONArray langArray = null;
		try {
			if (json != null) {
				if (json.has(language))
					langArray = json.getJSONArray(language);
				else
					langArray = json.getJSONArray("en");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return langArray;
	}

}
