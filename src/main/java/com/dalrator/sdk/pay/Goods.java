package com.dalrator.sdk.pay;

import com.dalrator.sdk.tools.merchants.MerchantsProduct;

/**
 * A product with the number of it that is bought.
 */
public class Goods {
	public final MerchantsProduct product;
	public int num;

	public Goods(MerchantsProduct product) {
		this.product = product;
	}

	public void setGoodsNum(int num) {
		this.num = num;
	}
}
