package com.dalrator.sdk.ui.module.suyun.order;

import com.dalrator.sdk.pay.Goods;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * An order to submit: the goods, the addresses and the order's options.
 */
public class OrderSubmitItem {
	private final List goods;
	private final List addresses;
	private JSONObject options = new JSONObject();

	public OrderSubmitItem(List goods, List addresses) {
		this.goods = goods;
		this.addresses = addresses;
	}

	public void setOptions(JSONObject options) {
		this.options = options;
	}

	/**
	 * The order as the server takes it: {"goods": [{"productId", "num"}], "addresses":
	 * [{"firstname", "phone", "street"}], "options": {...}}.
	 */
	public String toJson() {
		JSONArray goodsJson = new JSONArray();
		for (Object object : goods) {
			Map<String, Object> one = new HashMap<String, Object>();
			one.put("productId", ((Goods) object).product.getId());
			one.put("num", ((Goods) object).num);
			goodsJson.put(new JSONObject(one));
		}
		JSONArray addressesJson = new JSONArray();
		for (Object object : addresses == null ? List.of() : addresses) {
			SuyunSingleAddressInfo address = (SuyunSingleAddressInfo) object;
			Map<String, Object> one = new HashMap<String, Object>();
			one.put("firstname", address.firstname);
			one.put("phone", address.phone);
			one.put("street", address.street);
			addressesJson.put(new JSONObject(one));
		}
		Map<String, Object> order = new HashMap<String, Object>();
		order.put("goods", goodsJson);
		order.put("addresses", addressesJson);
		order.put("options", options);
		return new JSONObject(order).toString();
	}
}
