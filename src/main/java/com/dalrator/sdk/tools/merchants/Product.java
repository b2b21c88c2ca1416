package com.dalrator.sdk.tools.merchants;

import com.dalrator.sdk.engine.TransactionEntry;

import org.json.JSONObject;

import java.io.Serializable;

/**
 * A product of a merchant's page in the app: its name and the level that shows it.
 */
public class Product implements Serializable {
	public String name;
	private TransactionEntry entry;

	Product(JSONObject json) {
		name = json.optString("name");
		entry = new TransactionEntry(json.optJSONObject("entry"));
	}

	public TransactionEntry getTransactionEntry() {
		return entry;
	}
}
