package com.dalrator.sdk.engine;

import org.json.JSONObject;

import java.io.Serializable;

/**
 * Where a product's page lives: the level id and the module type that shows it.
 */
public class TransactionEntry implements Serializable {
	private final int id;
	final int type;

	public TransactionEntry(JSONObject json) {
		id = json == null ? 0 : json.optInt("id");
		type = json == null ? 0 : json.optInt("type");
	}

	public int getId() {
		return id;
	}
}
