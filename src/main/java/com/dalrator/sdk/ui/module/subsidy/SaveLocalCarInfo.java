/*
 * Reads the saved cars from preferences into SaveLocalCarInfo entries, then picks the one marked
 * selected.
 */
package com.dalrator.sdk.ui.module.subsidy;

import android.content.Context;

import com.dalrator.sdk.tools.AyLog;
import com.dalrator.sdk.tools.PreferenceUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The cars kept on this device (养车), as a JSON array in the preference "local_cars".
 */
public class SaveLocalCarInfo {
	public String mainName;
	public String childName;
	public boolean select;

	public static List getLocalCarsList(Context context) {
		// PreferenceUtil is initialised with the context before its values are read.
		PreferenceUtil.init(context);
		List cars = new ArrayList();
		try {
			// A missing preference reads as "[]", giving an empty list.
			JSONArray array = new JSONArray(PreferenceUtil.getString("local_cars", "[]"));
			for (int i = 0; i < array.length(); i++) {
				JSONObject json = array.getJSONObject(i);
				SaveLocalCarInfo car = new SaveLocalCarInfo();
				car.mainName = json.optString("mainName");
				car.childName = json.optString("childName");
				car.select = json.optBoolean("select");
				cars.add(car);
			}
		} catch (JSONException e) {
			// An unreadable array keeps the cars read before the error and drops the rest.
			AyLog.d("SaveLocalCarInfo", "local_cars unreadable: " + e);
		}
		return cars;
	}

	public static SaveLocalCarInfo getSelectCars(List cars) {
		for (Object car : cars) {
			// The first car marked select wins; null when none is marked or the list is empty.
			if (((SaveLocalCarInfo) car).select) {
				return (SaveLocalCarInfo) car;
			}
		}
		return null;
	}
}
