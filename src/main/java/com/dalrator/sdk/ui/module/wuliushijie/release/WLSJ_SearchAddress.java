package com.dalrator.sdk.ui.module.wuliushijie.release;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A route search: where from and where to, as Wlsj_EnterCityActivity returns it.
 */
public class WLSJ_SearchAddress {
	public String startAddress = "";
	public String endAddress = "";

	public static WLSJ_SearchAddress getWLSJ_SearchAddress(String json) {
		WLSJ_SearchAddress address = new WLSJ_SearchAddress();
		try {
			JSONObject route = new JSONObject(json);
			address.startAddress = route.optString("start");
			address.endAddress = route.optString("end");
		} catch (JSONException e) {
		}
		return address;
	}
}
