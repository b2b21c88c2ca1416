/*
 * A SpotliveModule whose only additions are public static fields: two key strings, a search type
 * value and a selected Item that any code can set.
 */
package com.dalrator.sdk.ui.module;

import android.content.Context;

import com.dalrator.sdk.ormdb.entities.CoreData.Item;
import com.dalrator.sdk.ui.module.base.SpotliveModule;

public class SearchModule extends SpotliveModule {
	public static String level_leaf = "level_leaf";
	public static String level_search_type = "level_search_type";
	public static int level_search_type_leaf = 1;
	public static Item selectItem;

	public SearchModule(Context context) {
		super(context);
	}
}
