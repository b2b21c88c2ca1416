/*
 * Adapts a list of Items to plain TextView rows that show each title. setMenuList swaps the list
 * without notifying, so callers need notifyDataSetChanged for the view to update.
 */
package com.dalrator.sdk.ui.module.fastorder;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dalrator.sdk.ormdb.entities.CoreData.Item;
import com.dalrator.sdk.settings.DalratorConfSetting;

import java.util.ArrayList;
import java.util.List;

/**
 * The rows of a menu: the titles of its items.
 */
public class FastOrderMenuAdapter extends BaseAdapter {
	private final Context context;
	private List menus = new ArrayList();

	public FastOrderMenuAdapter(Context context) {
		this.context = context;
	}

	public void setMenuList(List menus) {
		this.menus = menus;
	}

	public int getCount() {
		return menus.size();
	}

	public Object getItem(int position) {
		return menus.get(position);
	}

	/**
	 * The position is used as the id, so ids shift when the list changes.
	 */
	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		// Reuses a recycled row, which this adapter always creates as a TextView.
		TextView title = convertView == null ? new TextView(context) : (TextView) convertView;
		title.setPadding(16, 24, 16, 24);
		// Text is three units below the window title size.
		title.setTextSize(DalratorConfSetting.window_title_txtsize - 3);
		title.setText(((Item) menus.get(position)).getTitle());
		return title;
	}
}
