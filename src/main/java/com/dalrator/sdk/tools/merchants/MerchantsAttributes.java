/*
 * Parses one named attribute set from JSON, turning each element of its "attributes" array into a
 * MerchantsAttribute. A missing array leaves the list empty.
 */
package com.dalrator.sdk.tools.merchants;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * One attribute set of a product (e.g. "MStreeAttributes") with its attributes.
 */
public class MerchantsAttributes implements Serializable {
	public String name;
	private List<MerchantsAttribute> attributes = new ArrayList<MerchantsAttribute>();

	MerchantsAttributes(JSONObject json) {
		name = json.optString("name");
		JSONArray array = json.optJSONArray("attributes");
		for (int i = 0; array != null && i < array.length(); i++) {
			attributes.add(new MerchantsAttribute(array.optJSONObject(i)));
		}
	}

	/**
	 * Returns the live list, not a copy, so the caller's changes show in this set.
	 */
	public List getAttributeList() {
		return attributes;
	}
}
