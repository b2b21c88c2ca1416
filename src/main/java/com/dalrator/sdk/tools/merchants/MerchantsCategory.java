/*
 * Parses booth categories from JSON, each with an id, a name and its products parsed by
 * MerchantsProduct. getMerchantsCategories walks an array and treats a null array as none.
 * getMerchantsCategoriesFromStr parses text first and maps null text to that same empty case.
 */
package com.dalrator.sdk.tools.merchants;

import com.dalrator.sdk.tools.AyLog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A category of a booth with its products.
 */
public class MerchantsCategory implements Serializable {
	private String id, name;
	private List products;

	public static MerchantsCategory getMerchantsCategory(JSONObject json) {
		MerchantsCategory category = new MerchantsCategory();
		category.id = json.optString("id");
		category.name = json.optString("name");
		category.products = MerchantsProduct.getMerchantsProducts(json.optJSONArray("products"));
		return category;
	}

	static List getMerchantsCategories(JSONArray array) {
		List categories = new ArrayList();
		for (int i = 0; array != null && i < array.length(); i++) {
			categories.add(getMerchantsCategory(array.optJSONObject(i)));
		}
		return categories;
	}

	/**
	 * The categories of a JSON array text; none for null or unreadable text.
	 */
	public static List getMerchantsCategoriesFromStr(String json) {
		try {
			// Null text skips parsing and yields an empty list. "" or malformed text makes new
			// JSONArray throw JSONException, which the catch handles.
			return getMerchantsCategories(json == null ? null : new JSONArray(json));
		} catch (JSONException e) {
			AyLog.d("MerchantsCategory", "unreadable categories: " + e);
			// A fresh empty list on failure, so callers get no null here.
			return new ArrayList();
		}
	}

	public String getId() { return id; }
	public String getName() { return name; }
	public List getAllProducts() { return products; }
}
