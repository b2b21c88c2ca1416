/*
 * Wraps the goods and addresses of an order into an OrderSubmitItem for submission.
 */
package com.dalrator.sdk.ui.module.subsidy;

import com.dalrator.sdk.ui.module.suyun.order.OrderSubmitItem;

import java.util.List;

public class MakeProductOrderTask {

	public static OrderSubmitItem getOrderSubmitItem(List goods, List addresses) {
		return new OrderSubmitItem(goods, addresses);
	}
}
