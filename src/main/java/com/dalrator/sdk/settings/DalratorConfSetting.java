/*
 * Global settings read across the SDK: the home level id, title bar sizes and colours, drawable
 * ids, and the request paths used with the server address. All fields are mutable statics.
 */
package com.dalrator.sdk.settings;

import android.content.res.Resources;
import android.graphics.Color;

import com.dalrator.sdk.R;

public class DalratorConfSetting {
	/** The backend's address; every request goes to this plus one of the paths below. */
	public static String server = System.getProperty("dalrator.server", "http://localhost:8080");
	/**
	 * start loads and shows this level first.
	 */
	public static long HomePageId = 1;
	/**
	 * getShowItems leaves out items of this type.
	 */
	public static String type_background = "99";
	public static boolean viewOnHomePage = false;
	public static int map_state = 1;
	public static int window_title_txtsize = 18;
	/**
	 * 48 dp turned into pixels with the system display density when the class loads. At density
	 * 3.0 this gives 144.
	 */
	public static int title_height = (int) (48 * Resources.getSystem().getDisplayMetrics().density);
	public static int app_title_layout_color = 0xFFF5F5F5;
	public static int app_title_color = Color.DKGRAY;
	public static int app_menu_icon = R.drawable.menu_icon;
	public static int app_back_icon = R.drawable.back_icon;
	public static int app_search_icon = R.drawable.search_icon_gray;

	/**
	 * The fallback drawable given to image views, e.g. in the merchant picture dialog.
	 */
	public static int defaultFallbackResource = R.drawable.no_image_icone;
	public static int backGroundImageSize = 640;

	public static String CR_bid_products = "/products/bid";
	public static String CR_get_All_Booths = "/booths/mine";
	public static String CR_get_All_category = "/categories/mine";
	public static String CR_Release_the_Booth = "/booth/release";
	public static String CR_Modify_Booth_Pic = "/image/replace";
	public static String CR_Release_the_Category = "/category/release";
	public static String CR_Release_the_product = "/product/release";
	public static String CR_Get_New_Orders = "/orders";
	public static String CR_New_Goods_OrderNumber_Zhifubao = "/order/new";
}
