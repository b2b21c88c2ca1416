/*
 * A module page for one order, titled with the invoice number of the static orderClass, which has
 * to be set before setAndStart.
 */
package com.dalrator.sdk.ui.module.subsidy.order;

import android.content.Context;

import com.dalrator.sdk.engine.levelhandler.AyTransaction;
import com.dalrator.sdk.ui.module.base.SpotliveModule;
import com.dalrator.sdk.ui.module.suyun.order.OrderResponseItem;

public class SubsidyOrderDetails extends SpotliveModule {
	public static OrderResponseItem orderClass;

	public SubsidyOrderDetails(Context context) {
		super(context);
	}

	@Override
	public void setAndStart(AyTransaction transaction) {
		super.setAndStart(transaction);
		setAyTitle(orderClass.invoiceNumber);
	}
}
