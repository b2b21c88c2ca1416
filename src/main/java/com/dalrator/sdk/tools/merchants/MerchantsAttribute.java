package com.dalrator.sdk.tools.merchants;

import org.json.JSONObject;

import java.io.Serializable;

/**
 * One attribute of a product, e.g. a size: its id, label, value and input type.
 */
public class MerchantsAttribute implements Serializable {
	public String attrId, label, valueName, type;

	MerchantsAttribute(JSONObject json) {
		attrId = json.optString("attrId");
		label = json.optString("label");
		valueName = json.optString("valueName");
		type = json.optString("type");
	}
}
