/*
 * Parses a product from one flat JSON object into a nested shape. The price goes into a
 * MerchantsPricing, quantity and unit go into the inventory's default entry, and each attribute
 * set goes into the inventory's list. getMerchantsProducts maps an array and treats a null array
 * as none; getMerchantsProductsFromStr parses text first. Pricing, inventory and images are
 * non-null after construction, but the default price is null when the JSON has no "price".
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
 * A product as the server describes it: names, price, stock, pictures and attribute sets.
 */
public class MerchantsProduct implements Serializable {

	/** The stock: its default entry and the attribute sets. */
	public static class Inventory implements Serializable {
		/**
		 * Created up front so the constructor can fill quantity and unit without a null check.
		 */
		InventoryEntry defaultInventory = new InventoryEntry();
		List<MerchantsAttributes> attributes = new ArrayList<MerchantsAttributes>();

		public InventoryEntry getDefaultInventory() {
			return defaultInventory;
		}

		public List getAttributesList() {
			return attributes;
		}
	}

	public static class InventoryEntry implements Serializable {
		public int quantity;
		public String quantityUnit;
	}

	private String id, name, description, shortDescription, brand, categoryName;
	private long categoryId;
	private MerchantsPricing pricing = new MerchantsPricing();
	private Inventory inventory = new Inventory();
	private List<MerchantsImage> images;

	MerchantsProduct(JSONObject json) {
		id = json.optString("id");
		name = json.optString("name");
		description = json.optString("description");
		shortDescription = json.optString("shortDescription");
		brand = json.optString("brand");
		// optLong gives 0 when categoryId is absent.
		categoryId = json.optLong("categoryId");
		categoryName = json.optString("categoryName");
		// Uses has() so a missing price leaves defaultPrice null rather than holding "". This lets
		// callers tell "no price" apart from an empty one.
		if (json.has("price")) {
			pricing.defaultPrice = new MerchantsBasePrice();
			pricing.defaultPrice.price = json.optString("price");
		}
		// optInt gives 0 for a missing or non-numeric quantity; "5" as text becomes 5, but "five"
		// becomes 0.
		inventory.defaultInventory.quantity = json.optInt("quantity");
		inventory.defaultInventory.quantityUnit = json.optString("quantityUnit");
		JSONArray sets = json.optJSONArray("attributes");
		for (int i = 0; sets != null && i < sets.length(); i++) {
			inventory.attributes.add(new MerchantsAttributes(sets.optJSONObject(i)));
		}
		images = MerchantsImage.getImages(json.optJSONArray("images"));
	}

	static List getMerchantsProducts(JSONArray array) {
		List products = new ArrayList();
		for (int i = 0; array != null && i < array.length(); i++) {
			products.add(new MerchantsProduct(array.optJSONObject(i)));
		}
		return products;
	}

	/**
	 * The products of a JSON array text; none for null or unreadable text.
	 */
	public static List getMerchantsProductsFromStr(String json) {
		try {
			// Null text gives an empty list; empty or malformed text throws JSONException and is
			// caught below.
			return getMerchantsProducts(json == null ? null : new JSONArray(json));
		} catch (JSONException e) {
			AyLog.d("MerchantsProduct", "unreadable products: " + e);
			return new ArrayList();
		}
	}

	public String getId() { return id; }
	public String getName() { return name; }
	public String getDescription() { return description; }
	public String getShortDescription() { return shortDescription; }
	public String getBrand() { return brand; }
	public String getCloudCategoryName() { return categoryName; }
	public long getCloudCategoryId() { return categoryId; }
	public MerchantsPricing getPricing() { return pricing; }
	public Inventory getInventory() { return inventory; }
	public List getProductImgs() { return images; }

	public MerchantsImage getFirstImg() {
		// null when the product has no images.
		return images.isEmpty() ? null : images.get(0);
	}
}
