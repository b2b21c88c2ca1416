/*
 * Builds a booth from server JSON. getMerchants(JSONObject) copies the scalar fields and hands
 * images, categories, addresses and products to the sibling classes' parsers, and
 * getMerchants(String) applies it to each element of an array text. getMerchantsByRandomPriority
 * orders a copy so higher priority comes first and ties are shuffled. For a booth built by
 * getMerchants, missing fields become "" or 0 and missing arrays become empty lists, so its list
 * getters return non-null lists.
 */
package com.dalrator.sdk.tools.merchants;

import com.dalrator.sdk.tools.AyLog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * A merchant's booth as the server describes it.
 */
public class Merchants implements Serializable {
	private String id, name, description, metaKeywords, label;
	private int priority;
	private List<MerchantsImage> images;
	private List<MerchantsAddress> addresses = new ArrayList<MerchantsAddress>();
	private List categories;
	private List<Product> products = new ArrayList<Product>();

	public static Merchants getMerchants(JSONObject json) {
		Merchants merchants = new Merchants();
		merchants.id = json.optString("id");
		merchants.name = json.optString("name");
		merchants.description = json.optString("description");
		merchants.metaKeywords = json.optString("metaKeywords");
		merchants.label = json.optString("label");
		merchants.priority = json.optInt("priority");
		merchants.images = MerchantsImage.getImages(json.optJSONArray("images"));
		JSONArray array = json.optJSONArray("addresses");
		// Putting array != null in the loop condition means a missing "addresses" leaves the list
		// empty instead of failing.
		for (int i = 0; array != null && i < array.length(); i++) {
			merchants.addresses.add(new MerchantsAddress(array.optJSONObject(i)));
		}
		merchants.categories = MerchantsCategory.getMerchantsCategories(json.optJSONArray("categories"));
		array = json.optJSONArray("products");
		for (int i = 0; array != null && i < array.length(); i++) {
			merchants.products.add(new Product(array.optJSONObject(i)));
		}
		return merchants;
	}

	/**
	 * The merchants of a JSON array text; none for empty or unreadable text.
	 */
	public static List getMerchants(String json) {
		List merchants = new ArrayList();
		try {
			JSONArray array = new JSONArray(json);
			for (int i = 0; i < array.length(); i++) {
				// getJSONObject throws on a non-object element, which ends the loop; booths parsed
				// before it stay in the list.
				merchants.add(getMerchants(array.getJSONObject(i)));
			}
		} catch (JSONException e) {
			AyLog.d("Merchants", "unreadable merchants: " + e);
		}
		return merchants;
	}

	/**
	 * Higher priority first; merchants of equal priority in a random order.
	 */
	public static List getMerchantsByRandomPriority(List merchants) {
		// Copies the input so the caller's list keeps its order. Each element must be a Merchants,
		// or the comparator throws ClassCastException.
		List<Merchants> sorted = new ArrayList<Merchants>(merchants);
		// Shuffling first gives random ties because Collections.sort is stable: equal priorities
		// keep the shuffled order. For example, priorities [1,3,1] become [3,1,1], with the two 1s
		// in either order.
		Collections.shuffle(sorted);
		Collections.sort(sorted, new Comparator<Merchants>() {
			public int compare(Merchants a, Merchants b) {
				// b minus a gives descending order; e.g. a=1 and b=3 yields 2, so b sorts first.
				return b.priority - a.priority;
			}
		});
		return sorted;
	}

	public String getId() { return id; }
	public String getName() { return name; }
	public String getDescription() { return description; }
	public String getMetaKeywords() { return metaKeywords; }
	public String getLable() { return label; }
	public List getImages() { return images; }
	public List getAddressesList() { return addresses; }
	public List getCategories() { return categories; }
	public List getAllCloudProducts() { return products; }

	public MerchantsAddress getFirstAddress() {
		// null when the booth has no addresses.
		return addresses.isEmpty() ? null : addresses.get(0);
	}

	public MerchantsImage getFirstImg() {
		// null when the booth has no images.
		return images.isEmpty() ? null : images.get(0);
	}
}
