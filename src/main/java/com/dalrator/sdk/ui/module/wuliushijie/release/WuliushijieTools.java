package com.dalrator.sdk.ui.module.wuliushijie.release;

import com.dalrator.sdk.engine.SpotLiveEngine;
import com.dalrator.sdk.tools.merchants.MerchantsAttribute;
import com.dalrator.sdk.tools.merchants.MerchantsAttributes;
import com.dalrator.sdk.tools.merchants.MerchantsProduct;

public class WuliushijieTools {

	// 物流世界货主版
	public static boolean isHuozhuOnWuliushijie() {
		return SpotLiveEngine.SecretKey.equals("YOUR_HUOZHU_APP_KEY");
	}

	// 物流世界司机版
	public static boolean isSijiOnWuliushijie() {
		return SpotLiveEngine.SecretKey.equals("YOUR_SIJI_APP_KEY");
	}

	/**
	 * The value of the attribute code in the product's attribute set setName; "" when it has none.
	 */
	public static String getResultOfAttr(MerchantsProduct product, String setName, String code) {
		for (Object set : product.getInventory().getAttributesList()) {
			if (((MerchantsAttributes) set).name.equals(setName)) {
				for (Object attr : ((MerchantsAttributes) set).getAttributeList()) {
					if (((MerchantsAttribute) attr).attrId.equals(code)) {
						return ((MerchantsAttribute) attr).valueName;
					}
				}
			}
		}
		return "";
	}

	/**
	 * A new stock keeping unit code.
	 */
	public static String getSku() {
		return "SKU" + System.currentTimeMillis();
	}
}
