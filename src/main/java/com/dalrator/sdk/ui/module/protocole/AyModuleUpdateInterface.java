/*
 * A module that starts on a level, refreshes its list and reports updating.
 */
package com.dalrator.sdk.ui.module.protocole;

import com.dalrator.sdk.engine.levelhandler.AyTransaction;

public interface AyModuleUpdateInterface {
	void updateList();

	void setAndStart(AyTransaction transaction);

	boolean isUpdate();
}
