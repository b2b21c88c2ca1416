package com.dalrator.sdk.pay;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The shopping cart: goods by product id.
 */
public class ShoppingPeople {
	public static ShoppingPeople shoppingPeople = new ShoppingPeople();
	final Map<String, Goods> goods = new LinkedHashMap<String, Goods>();

	/**
	 * Puts the goods in with their number, or takes them out when the number is 0.
	 */
	public void addFastGoodsToShoppingCart(Goods item) {
		if (item.num > 0) {
			goods.put(item.product.getId(), item);
		} else {
			goods.remove(item.product.getId());
		}
	}

	int getGoodsCount() {
		int count = 0;
		for (Goods item : goods.values()) {
			count += item.num;
		}
		return count;
	}
}
