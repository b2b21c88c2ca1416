package com.dalrator.sdk.tools.merchants;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A picture kept on the server: its id and the time it was stored.
 */
public class MerchantsImage implements Serializable {
	public String id;
	public String ts;

	public MerchantsImage(JSONObject json) {
		id = json.optString("id");
		ts = json.optString("ts");
	}

	static List<MerchantsImage> getImages(JSONArray array) {
		List<MerchantsImage> images = new ArrayList<MerchantsImage>();
		for (int i = 0; array != null && i < array.length(); i++) {
			images.add(new MerchantsImage(array.optJSONObject(i)));
		}
		return images;
	}
}
