package com.dalrator.sdk.ui.module.subsidy;

import org.json.JSONException;
import org.json.JSONObject;

public class MerchantsFragment {

	/**
	 * The merchants text ("options") of a merchants reply; "" when it has none.
	 */
	public static String getMerchantsJsonStr(String reply) {
		try {
			return new JSONObject(reply).optString("options");
		} catch (JSONException e) {
			return "";
		}
	}
}
