package com.dalrator.sdk.ui.module.wuliushijie;

import android.content.Context;

import com.dalrator.sdk.engine.levelhandler.AyTransaction;
import com.dalrator.sdk.tools.merchants.Merchants;
import com.dalrator.sdk.ui.module.base.SpotliveModule;

public class WLSJBoothDetailsModule extends SpotliveModule {
	public static Merchants currentMerchants;

	public WLSJBoothDetailsModule(Context context) {
		super(context);
	}

	@Override
	public void setAndStart(AyTransaction transaction) {
		super.setAndStart(transaction);
		setAyTitle(currentMerchants.getName());
	}
}
