/*
 * Holds JSONObjectProxy values in one static map keyed by string, with every access synchronized
 * on this class. Entries are held strongly and nothing here removes them.
 */
package com.weltetia.app.tv.cache;

import com.weltetia.app.tv.utils.JSONObjectProxy;

import java.util.HashMap;

public class JsonCache {
	protected static HashMap<String, JSONObjectProxy> jsonCache = new HashMap<String, JSONObjectProxy>();
	
	public synchronized static boolean containsKey(Object key) {
        return jsonCache.containsKey(key);
    }

	public synchronized static JSONObjectProxy get(String key) {
        return jsonCache.get(key);
    }

	public synchronized static void put(String key, JSONObjectProxy value) {
		jsonCache.put(key, value);
    }
}
