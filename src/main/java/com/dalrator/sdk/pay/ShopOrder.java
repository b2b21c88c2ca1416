package com.dalrator.sdk.pay;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class ShopOrder {

	/**
	 * An order time (milliseconds) as "yyyy-MM-dd HH:mm".
	 */
	public static String getStrTime(long time) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(new Date(time));
	}
}
