package com.dalrator.sdk.tools.merchants;

import java.io.Serializable;

/**
 * Wraps the default price, which stays null unless the product JSON had a "price" field.
 */
public class MerchantsPricing implements Serializable {
	MerchantsBasePrice defaultPrice;

	public MerchantsBasePrice getDefaultPrice() {
		return defaultPrice;
	}
}
