package com.weltetia.app.tv.utils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Iterator;

/**
 * A JSONObject whose nested objects and arrays are proxies as well. The OrNull getters give null
 * where the key is missing or holds a value of another type.
 */
public class JSONObjectProxy extends JSONObject {

	public JSONObjectProxy() {
	}

	/**
	 * Copies the mappings of jsonObject, turning nested objects and arrays into proxies.
	 */
	public JSONObjectProxy(JSONObject jsonObject) {
		Iterator<String> keys = jsonObject.keys();
		while (keys.hasNext()) {
			String key = keys.next();
			try {
				put(key, toProxy(jsonObject.opt(key)));
			} catch (JSONException e) {
				// Not reached: the key and value come from a valid JSONObject.
			}
		}
	}

	static Object toProxy(Object value) {
		if (value instanceof JSONObject && !(value instanceof JSONObjectProxy)) {
			return new JSONObjectProxy((JSONObject) value);
		}
		if (value instanceof JSONArray && !(value instanceof JSONArrayPoxy)) {
			return new JSONArrayPoxy((JSONArray) value);
		}
		return value;
	}

	@Override
	public JSONArrayPoxy getJSONArray(String name) throws JSONException {
		return (JSONArrayPoxy) toProxy(super.getJSONArray(name));
	}

	public JSONArrayPoxy getJSONArrayOrNull(String name) {
		Object value = opt(name);
		return value instanceof JSONArray ? (JSONArrayPoxy) toProxy(value) : null;
	}

	public JSONObjectProxy getJSONObjectOrNull(String name) {
		Object value = opt(name);
		return value instanceof JSONObject ? (JSONObjectProxy) toProxy(value) : null;
	}

	public String getStringOrNull(String name) {
		Object value = opt(name);
		return value instanceof String ? (String) value : null;
	}

	public Boolean getBooleanOrNull(String name) {
		Object value = opt(name);
		return value instanceof Boolean ? (Boolean) value : null;
	}

	public Integer getIntOrNull(String name) {
		Object value = opt(name);
		return value instanceof Number ? Integer.valueOf(((Number) value).intValue()) : null;
	}
}
