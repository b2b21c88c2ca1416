package com.dalrator.sdk.ui.module.suyun.order;

import com.dalrator.sdk.tools.AyLog;
import com.dalrator.sdk.tools.merchants.Merchants;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * An order as the server lists it. For a merchant's list, boothId is the booth it was made for.
 */
public class OrderResponseItem implements Serializable {
	public String orderSerialNumber, invoiceNumber, totalDue, boothId;
	public long orderDate;
	public int paymentStatus, serviceStatus, shippingStatus;
	public boolean isBuyer;
	public Merchants merchants;
	List<ResponseProduct> products = new ArrayList<ResponseProduct>();

	/**
	 * The orders of a reply, a JSON array; none when unreadable.
	 */
	public static List getResponseOrders(String json) {
		List orders = new ArrayList();
		try {
			JSONArray array = new JSONArray(json);
			for (int i = 0; i < array.length(); i++) {
				JSONObject o = array.getJSONObject(i);
				OrderResponseItem order = new OrderResponseItem();
				order.orderSerialNumber = o.optString("orderSerialNumber");
				order.invoiceNumber = o.optString("invoiceNumber");
				order.totalDue = o.optString("totalDue");
				order.boothId = o.optString("boothId");
				order.orderDate = o.optLong("orderDate");
				order.paymentStatus = o.optInt("paymentStatus");
				order.serviceStatus = o.optInt("serviceStatus");
				order.shippingStatus = o.optInt("shippingStatus");
				if (o.optJSONObject("merchants") != null) {
					order.merchants = Merchants.getMerchants(o.optJSONObject("merchants"));
				}
				JSONArray products = o.optJSONArray("products");
				for (int j = 0; products != null && j < products.length(); j++) {
					order.products.add(new ResponseProduct(products.getJSONObject(j)));
				}
				orders.add(order);
			}
		} catch (JSONException e) {
			AyLog.d("OrderResponseItem", "unreadable orders: " + e);
		}
		return orders;
	}

	/**
	 * A buyer sees all of the order's products, a merchant those of the booth.
	 */
	public List getCurrentBoothProduct(boolean isBuyer) {
		List<ResponseProduct> shown = new ArrayList<ResponseProduct>();
		for (ResponseProduct product : products) {
			if (isBuyer || product.product.boothId.equals(boothId)) {
				shown.add(product);
			}
		}
		return shown;
	}
}
