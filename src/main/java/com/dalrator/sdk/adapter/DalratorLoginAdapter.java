package com.dalrator.sdk.adapter;

import com.dalrator.sdk.engine.SpotLiveEngine;
import com.dalrator.sdk.engine.levelhandler.AyTransaction;
import com.dalrator.sdk.helpers.UserInfo;
import com.dalrator.sdk.ui.module.base.SpotliveModule;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The login session kept on this device (SpotLiveEngine.userInfo, key "token").
 */
public class DalratorLoginAdapter {

	public static boolean needLogin(AyTransaction transaction, SpotliveModule module, boolean mustLogin) {
		return mustLogin && !hasLogin();
	}

	/**
	 * The logged-in user kept on this device; null when nobody is logged in.
	 */
	public static UserInfo getUserInfoFromLocal() {
		try {
			return hasLogin() ? new UserInfo(new JSONObject(SpotLiveEngine.userInfo.getString("user", "{}"))) : null;
		} catch (JSONException e) {
			return null;
		}
	}

	/**
	 * Marks that the user is editing their details (their booth).
	 */
	public static void tagEditUserInfo() {
		SpotLiveEngine.userInfo.edit().putBoolean("editUserInfo", true).commit();
	}

	public static boolean hasLogin() {
		return SpotLiveEngine.userInfo.contains("token");
	}
}
