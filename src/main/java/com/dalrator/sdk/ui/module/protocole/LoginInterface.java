/*
 * Callbacks for a login's outcome and for the login screen showing and hiding.
 */
package com.dalrator.sdk.ui.module.protocole;

public interface LoginInterface {
	void loginSuccess();

	void loginUnSuccess();

	void afterShowLoginUi();

	void afterHideLoginUi();
}
