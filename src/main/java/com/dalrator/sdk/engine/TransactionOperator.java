package com.dalrator.sdk.engine;

import android.content.Context;

import com.dalrator.sdk.tools.merchants.Product;

public class TransactionOperator {

	/**
	 * Opens the level of a product's page with the module of its type, titled with the product's
	 * name. The flags describe how the page is opened; this host always opens a new screen.
	 */
	public static void startTransaction(Context context, TransactionEntry entry, String levelName,
										boolean collectionWithSignIn, boolean b1, Product product, boolean b2,
										boolean b3, boolean outThisActivity, Object extra, int flag,
										boolean b4, boolean b5, boolean b6) {
		MousekeTools.displayNextUi(0L, (long) entry.getId(), entry.type, product.name, 0L,
				SpotLiveEngine.userInfo, context);
	}
}
