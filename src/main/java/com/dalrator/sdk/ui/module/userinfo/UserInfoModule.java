package com.dalrator.sdk.ui.module.userinfo;

import android.content.Context;

import com.dalrator.sdk.ui.module.base.SpotliveModule;

public class UserInfoModule extends SpotliveModule {
	/** Set while a screen waits for the user to log in. */
	public static boolean isLogining = false;

	public UserInfoModule(Context context) {
		super(context);
	}
}
