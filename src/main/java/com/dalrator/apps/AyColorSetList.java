/*
 * Holds ARGB colour ints that views across the modules read for title bars, text, prices, links
 * and theme accents. Each field is public, static and not final, so a value changed by any code is
 * what every later reader gets.
 */
package com.dalrator.apps;

import android.graphics.Color;

/**
 * Colours shared by the modules.
 */
public class AyColorSetList {
	/**
	 * The 0xFF top byte makes each hex literal fully opaque, and Color.WHITE is opaque as well.
	 */
	public static int COLOR_WINDOW_TITLE_BACKGROUND_YANGCHE = 0xFF1976D2;
	public static int COLOR_WINDOW_TITLE_BACKGROUND_KUAIGOU = 0xFFC62828;// 快购标题栏
	public static int COLOR_WINDOW_TITLE_BACKGROUND_YUEFAN = 0xFF6A1B9A;
	public static int COLOR_WINDOW_TITLE_BACKGROUND_FENGYI = 0xFF00796B;
	public static int COLOR_WINDOW_TITLE_TEXT_GENERAL = Color.WHITE;
	public static int COLOR_THEME_SECONDARY = 0xFFFFCC80;// 辅助色：按钮按下、选中行、标签下划线
	public static int AYBUTTON_TEXT_WHITE_COLOR = Color.WHITE;
	public static int COLOR_WULIUSHIJIE_HUOZHU = 0xFFD32F2F;// 物流世界货主
	public static int COLOR_WULIUSHIJIE_SIJI = 0xFFEF6C00;// 物流世界司机
	public static int COLOR_LINK = 0xFF1565C0;// 链接
	public static int COLOR_PRICE = 0xFFE64A19;// 价格
	public static int COLOR_ADDRESS = 0xFF757575;// 地址、距离
	public static int COLOR_ORDER_STATUS = 0xFFF57C00;// 订单状态
	public static int COLOR_MERCHANT_TEXT = 0xFF333333;// 商家文字
	public static int COLOR_THEME_PRIMARY = 0xFF2E7D32;// 按钮、标题
}
