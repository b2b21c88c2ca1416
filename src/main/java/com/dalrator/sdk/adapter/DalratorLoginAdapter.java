package com.dalrator.sdk.adapter;

import com.dalrator.sdk.engine.SpotLiveEngine;
import com.dalrator.sdk.engine.levelhandler.AyTransaction;
import com.dalrator.sdk.ui.module.base.SpotliveModule;

/**
 * The login session kept on this device (SpotLiveEngine.userInfo, key "token").
 */
public class DalratorLoginAdapter {

	public static boolean needLogin(AyTransaction transaction, SpotliveModule module, boolean mustLogin) {
		return mustLogin && !hasLogin();
	}

	public static boolean hasLogin() {
		return SpotLiveEngine.userInfo.contains("token");
	}
}
