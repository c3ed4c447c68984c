package com.weltetia.app.tv.utils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A JSONArray whose objects are JSONObjectProxy.
 */
public class JSONArrayPoxy extends JSONArray {

	/**
	 * Copies the values of jsonArray, turning nested objects and arrays into proxies.
	 */
	public JSONArrayPoxy(JSONArray jsonArray) {
		for (int i = 0; i < jsonArray.length(); i++) {
			put(JSONObjectProxy.toProxy(jsonArray.opt(i)));
		}
	}

	@Override
	public JSONObjectProxy getJSONObject(int index) throws JSONException {
		return (JSONObjectProxy) JSONObjectProxy.toProxy(super.getJSONObject(index));
	}

	public JSONObjectProxy getJSONObjectOrNull(int index) {
		Object value = opt(index);
		return value instanceof JSONObject ? (JSONObjectProxy) JSONObjectProxy.toProxy(value) : null;
	}
}
