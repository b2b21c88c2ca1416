package com.dalrator.apps;

import android.graphics.Color;

import com.dalrator.apps.a.a;

public class AyColorSetList {
	public static int COLOR_WINDOW_TITLE_BACKGROUND_YANGCHE = 0xFF1976D2;
	public static int COLOR_WINDOW_TITLE_BACKGROUND_KUAIGOU = a.u;
	public static int COLOR_WINDOW_TITLE_BACKGROUND_YUEFAN = 0xFF6A1B9A;
	public static int COLOR_WINDOW_TITLE_BACKGROUND_FENGYI = 0xFF00796B;
	public static int COLOR_WINDOW_TITLE_TEXT_GENERAL = a.l;
	public static int COLOR_THEME_SECONDARY = a.m;
	public static int AYBUTTON_TEXT_WHITE_COLOR = Color.WHITE;
}
