package com.dalrator.sdk.engine;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.dalrator.sdk.ormdb.entities.CoreData.Item;
import com.dalrator.sdk.settings.DalratorConfSetting;
import com.dalrator.sdk.ui.module.AboutDalratorModule;
import com.dalrator.sdk.ui.module.ShowHtmlModule;
import com.dalrator.sdk.ui.module.base.SpotliveModule;
import com.dalrator.sdk.ui.module.dazibao.DazibaoModule;
import com.dalrator.sdk.ui.stage.SpotliveTabBarRootActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MousekeTools {

	/** Module type -> module class; a type not listed opens the plain module shell. */
	static final Map<Integer, Class<?>> modules = new HashMap<Integer, Class<?>>();

	static {
		modules.put(100018, DazibaoModule.class);
		modules.put(100047, ShowHtmlModule.class);
		modules.put(100200, AboutDalratorModule.class);
	}

	/**
	 * Keeps a size within [min, max]; a bound of 0 is no bound.
	 */
	public static float getRightSize(float size, float min, float max) {
		if (min > 0 && size < min) {
			return min;
		}
		if (max > 0 && size > max) {
			return max;
		}
		return size;
	}

	public static Item getItemFromItemId(Long itemId, Long parentId) {
		for (Item item : SpotLiveEngine.instance.getLevel(parentId)) {
			if (item.getItemId().equals(itemId)) {
				return item;
			}
		}
		return null;
	}

	public static List getAllItems(Long transactionId) {
		return SpotLiveEngine.instance.getLevel(transactionId);
	}

	/**
	 * The items of a level from the given position on, leaving out background pictures.
	 */
	public static List getShowItems(Long transactionId, int from, int level) {
		List<Item> items = getItemsApartFromType(transactionId, DalratorConfSetting.type_background);
		return items.subList(Math.min(from, items.size()), items.size());
	}

	public static List getItemsFromType(Long transactionId, String type, int from) {
		List<Item> items = new ArrayList<Item>();
		for (Item item : SpotLiveEngine.instance.getLevel(transactionId)) {
			if (item.getType().equals(type)) {
				items.add(item);
			}
		}
		return items.subList(Math.min(from, items.size()), items.size());
	}

	public static List getItemsApartFromType(Long transactionId, String type) {
		List<Item> items = new ArrayList<Item>();
		for (Item item : SpotLiveEngine.instance.getLevel(transactionId)) {
			if (!item.getType().equals(type)) {
				items.add(item);
			}
		}
		return items;
	}

	/**
	 * Opens the module of the given type for the level kindId, reached from the level parentId,
	 * with extra as its title. The type and the item's theme are kept in userInfo for the module.
	 */
	public static void displayNextUi(Long parentId, Long kindId, int type, String extra, Long extraId,
									 SharedPreferences userInfo, Context context) {
		Long transactionId = kindId == null ? 0L : kindId;
		Long parent = parentId == null ? 0L : parentId;
		Item item = getItemFromItemId(transactionId, parent);
		userInfo.edit().putInt("type", type).putString("theme", item == null ? "" : item.getOption1()).commit();
		Class<?> module = modules.containsKey(type) ? modules.get(type) : SpotliveModule.class;
		Bundle bundle = new Bundle();
		bundle.putLong("transactionId", transactionId);
		bundle.putLong("parentId", parent);
		bundle.putString("title", extra);
		((SpotliveTabBarRootActivity) context).showNextLevelUi(module.getName(), bundle, false, true);
	}

	public static void unbindDrawables(View view) {
		if (view == null) {
			return;
		}
		if (view.getBackground() != null) {
			view.getBackground().setCallback(null);
		}
		if (view instanceof ViewGroup && !(view instanceof AdapterView)) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				unbindDrawables(group.getChildAt(i));
			}
			group.removeAllViews();
		}
	}

	public static String getTextFromResId(Context context, int resId) {
		return context.getString(resId);
	}

	public static void recycleBitmap(Bitmap bitmap) {
		if (bitmap != null && !bitmap.isRecycled()) {
			bitmap.recycle();
		}
	}
}
