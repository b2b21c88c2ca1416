package com.dalrator.sdk.helpers;

import org.json.JSONObject;

/**
 * The logged-in user as the server described it.
 */
public class UserInfo {
	private final String phone;

	public UserInfo(JSONObject json) {
		phone = json.optString("phone");
	}

	public String getPhone() {
		return phone;
	}
}
