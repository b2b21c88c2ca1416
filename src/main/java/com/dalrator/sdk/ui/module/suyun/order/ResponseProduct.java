package com.dalrator.sdk.ui.module.suyun.order;

import com.dalrator.sdk.tools.merchants.MerchantsImage;

import org.json.JSONObject;

import java.io.Serializable;

/**
 * One product of an order.
 */
public class ResponseProduct implements Serializable {

	/** The product as the order keeps it: its booth and its picture. */
	public static class OrderProduct implements Serializable {
		String boothId;
		private MerchantsImage productImg;

		public MerchantsImage getProductImg() {
			return productImg;
		}
	}

	public OrderProduct product = new OrderProduct();

	ResponseProduct(JSONObject json) {
		product.boothId = json.optString("boothId");
		product.productImg = new MerchantsImage(json.optJSONObject("image"));
	}
}
