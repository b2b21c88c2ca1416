/*
 * A SpotliveModule whose title comes from the static htmlTitle. Set htmlTitle before setAndStart,
 * because it is read at that moment.
 */
package com.dalrator.sdk.ui.module;

import android.content.Context;

import com.dalrator.sdk.engine.levelhandler.AyTransaction;
import com.dalrator.sdk.ui.module.base.SpotliveModule;

public class ShowHtmlModule extends SpotliveModule {
	public static String htmlTitle;

	public ShowHtmlModule(Context context) {
		super(context);
	}

	@Override
	public void setAndStart(AyTransaction transaction) {
		super.setAndStart(transaction);
		// Set after the base start runs.
		setAyTitle(htmlTitle);
	}
}
