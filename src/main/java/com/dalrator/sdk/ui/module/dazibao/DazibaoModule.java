package com.dalrator.sdk.ui.module.dazibao;

import android.content.Context;

import com.dalrator.sdk.ui.module.base.SpotliveModule;

/**
 * The 大字报 module; its request codes are used by every screen that starts a picker.
 */
public class DazibaoModule extends SpotliveModule {
	public static int RESULT_TAKE_PHOTO = 1;
	public static int RESULT_LOAD_IMAGE = 2;
	public static int RESULT_CropImage = 3;
	public static int RESULT_MM_choose_city = 4;
	public static int RESULT_MM_choose_location = 5;
	public static int RESULT_MM_choose_kind = 6;
	public static int RESULT_LazyBoss_choose_kind = 7;
	public static int RESULT_LazyBoss_choose_city = 8;
	public static int RESULT_Suyun_Time = 9;
	public static int RESULT_Common_Route = 10;

	public DazibaoModule(Context context) {
		super(context);
	}
}
