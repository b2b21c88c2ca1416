/*
 * Holds a product's price as the server's text; MerchantsProduct fills it.
 */
package com.dalrator.sdk.tools.merchants;

import java.io.Serializable;

public class MerchantsBasePrice implements Serializable {
	public String price;
}
