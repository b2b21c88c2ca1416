/*
 * Tells which branded app the build runs as by comparing the configured app key with one fixed key
 * per app. Every currentAppIs check except the logistics one goes through is. The listed keys all
 * differ, so for a given SecretKey at most one of those checks is true. The logistics check
 * ignores the key and instead asks WuliushijieTools about its two roles.
 */
package com.dalrator.sdk.engine;

import com.dalrator.sdk.ui.module.wuliushijie.release.WuliushijieTools;

/**
 * Which app this build runs as, decided by the configured app key (SpotLiveEngine.SecretKey).
 */
public class CurrentApp {

	/**
	 * The match is exact and case-sensitive. It is called on SecretKey, so a null SecretKey throws
	 * NullPointerException, while a null key simply gives false.
	 */
	static boolean is(String key) {
		return SpotLiveEngine.SecretKey.equals(key);
	}

	/**
	 * This check does not look at SecretKey. It is true when WuliushijieTools reports either its
	 * huozhu role or its siji role.
	 */
	public static boolean currentAppIsWuliushijie() {
		return WuliushijieTools.isHuozhuOnWuliushijie() || WuliushijieTools.isSijiOnWuliushijie();
	}

	/**
	 * Each check compares against its own key. With the default key SpotLiveEngine falls back to
	 * when no property is set, only currentAppIsLanzhuanggui is true.
	 */
	public static boolean currentAppIsShunfengche() { return is("YOUR_SHUNFENGCHE_APP_KEY"); }
	public static boolean currentAppIsYangche() { return is("YOUR_YANGCHE_APP_KEY"); }
	public static boolean currentAppIsLanzhuanggui() { return is("YOUR_LANZHUANGGUI_APP_KEY"); }
	public static boolean currentAppIsLanzhuanggui_booth() { return is("YOUR_LANZHUANGGUI_BOOTH_APP_KEY"); }
	public static boolean currentAppIsKuaigou() { return is("YOUR_KUAIGOU_APP_KEY"); }
	public static boolean currentAppIsQrcode() { return is("YOUR_QRCODE_APP_KEY"); }
	public static boolean currentAppIsBihuashijie() { return is("YOUR_BIHUASHIJIE_APP_KEY"); }
	public static boolean currentAppIsDeyiruye() { return is("YOUR_DEYIRUYE_APP_KEY"); }
	public static boolean currentAppIsyourongbao() { return is("YOUR_YOURONGBAO_APP_KEY"); }
	public static boolean currentAppIsYuanfang() { return is("YOUR_YUANFANG_APP_KEY"); }
	public static boolean currentAppIsChikuang() { return is("YOUR_CHIKUANG_APP_KEY"); }
	public static boolean currentAppIsAizaizhe() { return is("YOUR_AIZAIZHE_APP_KEY"); }
	public static boolean currentAppIsXiaoxiongyang() { return is("YOUR_XIAOXIONGYANG_APP_KEY"); }
	public static boolean currentAppIsMiaomu() { return is("YOUR_MIAOMU_APP_KEY"); }
	public static boolean currentAppIsQipei() { return is("YOUR_QIPEI_APP_KEY"); }
	public static boolean currentAppIsXiongdiGuoye() { return is("YOUR_XIONGDIGUOYE_APP_KEY"); }
	public static boolean currentAppIsYinshuangjie() { return is("YOUR_YINSHUANGJIE_APP_KEY"); }
	public static boolean currentAppIsXinlongjiashengxian() { return is("YOUR_XINLONGJIASHENGXIAN_APP_KEY"); }
	public static boolean currentAppIsHunqingji() { return is("YOUR_HUNQINGJI_APP_KEY"); }
	public static boolean currentAppIsMeimei() { return is("YOUR_MEIMEI_APP_KEY"); }
	public static boolean currentAppIsXinshijie() { return is("YOUR_XINSHIJIE_APP_KEY"); }
	public static boolean currentAppIsFanxishengxian() { return is("YOUR_FANXISHENGXIAN_APP_KEY"); }
	public static boolean currentAppIsWenshiguoye() { return is("YOUR_WENSHIGUOYE_APP_KEY"); }
}
