/*
 * A module page for one product, titled with the name of the static currentProduct.
 */
package com.dalrator.sdk.ui.module.subsidy;

import android.content.Context;

import com.dalrator.sdk.engine.levelhandler.AyTransaction;
import com.dalrator.sdk.pay.Goods;
import com.dalrator.sdk.tools.merchants.MerchantsProduct;
import com.dalrator.sdk.ui.module.base.SpotliveModule;

public class MerchantsGoodsDetailsModule extends SpotliveModule {
	/**
	 * Must be set before setAndStart runs, since the title is read from it there.
	 */
	public static MerchantsProduct currentProduct;

	public MerchantsGoodsDetailsModule(Context context) {
		super(context);
	}

	/**
	 * The options argument is not read, and the goods start with num 0.
	 */
	public static Goods getGoodsFromMerchantsGoods(MerchantsProduct product, Object options) {
		return new Goods(product);
	}

	@Override
	public void setAndStart(AyTransaction transaction) {
		super.setAndStart(transaction);
		setAyTitle(currentProduct.getName());
	}
}
