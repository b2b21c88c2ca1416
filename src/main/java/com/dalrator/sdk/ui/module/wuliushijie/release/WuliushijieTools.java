package com.dalrator.sdk.ui.module.wuliushijie.release;

import com.dalrator.sdk.engine.SpotLiveEngine;

public class WuliushijieTools {

	// 物流世界货主版
	public static boolean isHuozhuOnWuliushijie() {
		return SpotLiveEngine.SecretKey.equals("YOUR_HUOZHU_APP_KEY");
	}

	// 物流世界司机版
	public static boolean isSijiOnWuliushijie() {
		return SpotLiveEngine.SecretKey.equals("YOUR_SIJI_APP_KEY");
	}
}
