package com.dalrator.apps.a;

/**
 * Colours shared by the modules.
 */
public class a {
	public static int l = 0xFFFFFFFF;// 白色：背景、彩色标题栏上的文字
	public static int m = 0xFFFFCC80;// 辅助色：按钮按下、选中行、标签下划线
	public static int c = 0xFFD32F2F;// 物流世界货主
	public static int d = 0xFFEF6C00;// 物流世界司机
	public static int u = 0xFFC62828;// 快购标题栏
	public static int o = 0xFF1565C0;// 链接
	public static int e = 0xFFE64A19;// 价格
	public static int i = 0xFF757575;// 地址、距离
	public static int k = 0xFFF57C00;// 订单状态
	public static int t = 0xFF333333;// 商家文字
	public static int v = 0xFF2E7D32;// 按钮、标题
}
