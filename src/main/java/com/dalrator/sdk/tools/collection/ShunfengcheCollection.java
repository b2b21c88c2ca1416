/*
 * Models one collection entry as a key, a value and an operation. It turns a list of entries into
 * the JSON array text that CollectionOperator.sendRequest sends, and parses a reply array back
 * into entries. The two factory methods fix the key to one of the two constants, and the
 * is…Collection checks compare the key against them. Parsed entries carry a null operation.
 */
package com.dalrator.sdk.tools.collection;

import com.dalrator.sdk.tools.AyLog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * One entry of a user's collection on the server: a key, its value and the operation to do.
 */
public class ShunfengcheCollection {
	static final String LAZYBOSS_BOOTH_FAVORITE = "lazyboss_booth_favorite";
	static final String SAPE_ATTRS = "sape_attrs";
	private String key, value, operation;

	ShunfengcheCollection(String key, String value, String operation) {
		this.key = key;
		this.value = value;
		this.operation = operation;
	}

	public static ShunfengcheCollection getLazyBossBoothFavoriteCollection(String ids, String operation) {
		return new ShunfengcheCollection(LAZYBOSS_BOOTH_FAVORITE, ids, operation);
	}

	public static ShunfengcheCollection getSAPECollection(String value, String operation) {
		return new ShunfengcheCollection(SAPE_ATTRS, value, operation);
	}

	/**
	 * The list is raw, so an element that is not a ShunfengcheCollection throws
	 * ClassCastException. Each entry becomes an object with key, value and operation, e.g.
	 * [{"key":"sape_attrs","value":"a","operation":"add"}].
	 */
	public static String getEntity(List collections) {
		JSONArray array = new JSONArray();
		for (Object object : collections) {
			ShunfengcheCollection c = (ShunfengcheCollection) object;
			Map<String, String> entry = new HashMap<String, String>();
			entry.put("key", c.key);
			entry.put("value", c.value);
			entry.put("operation", c.operation);
			array.put(new JSONObject(entry));
		}
		return array.toString();
	}

	/**
	 * The entries of a reply, a JSON array of {"key", "value"}; none when unreadable.
	 */
	public static List getShunfengcheCollections(String json) {
		List collections = new ArrayList();
		try {
			JSONArray array = new JSONArray(json);
			for (int i = 0; i < array.length(); i++) {
				JSONObject c = array.getJSONObject(i);
				// optString gives "" for a missing key or value. Any operation in the reply is not
				// read.
				collections.add(new ShunfengcheCollection(c.optString("key"), c.optString("value"), null));
			}
		} catch (JSONException e) {
			// On a parse error, the entries read before it stay in the returned list.
			AyLog.d("ShunfengcheCollection", "unreadable collections: " + e);
		}
		return collections;
	}

	public String getValue() {
		return value;
	}

	public boolean isLazyBossBoothFavoriteCollection() {
		return LAZYBOSS_BOOTH_FAVORITE.equals(key);
	}

	public boolean isSAPEAttrsCollection() {
		return SAPE_ATTRS.equals(key);
	}
}
