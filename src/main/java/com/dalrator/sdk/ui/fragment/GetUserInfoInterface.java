package com.dalrator.sdk.ui.fragment;

/**
 * A module that wants the user's details once the user has logged in.
 */
public interface GetUserInfoInterface {
	void afterGetUserInfo(String userJson);
}
