/*
 * Turns a list of Product objects, set by setMdatas, into one text row each. showRightIcon, called
 * before the list is shown, appends an arrow to every row's text.
 */
package com.dalrator.sdk.ui.module.miaomu;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dalrator.apps.AyColorSetList;
import com.dalrator.sdk.settings.DalratorConfSetting;
import com.dalrator.sdk.tools.merchants.Product;

import java.util.ArrayList;
import java.util.List;

/**
 * The rows of a merchant's products: their names, with an arrow when a row opens the product.
 */
public class MMMerchantsProductAdapter extends BaseAdapter {
	private final Context context;
	private List mDatas = new ArrayList();
	private boolean rightIcon = false;

	public MMMerchantsProductAdapter(Context context) {
		this.context = context;
	}

	public void showRightIcon() {
		rightIcon = true;
	}

	public void setMdatas(List mDatas) {
		this.mDatas = mDatas;
	}

	public int getCount() {
		return mDatas.size();
	}

	public Object getItem(int position) {
		return mDatas.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled view is reused as it is, so padding, size, colour and text are all set again
		// on each call; otherwise a row would keep another row's text.
		TextView name = convertView == null ? new TextView(context) : (TextView) convertView;
		name.setPadding(16, 24, 16, 24);
		// Three points smaller than the window title size.
		name.setTextSize(DalratorConfSetting.window_title_txtsize - 3);
		name.setTextColor(AyColorSetList.COLOR_MERCHANT_TEXT);
		name.setText(((Product) mDatas.get(position)).name + (rightIcon ? "  >" : ""));
		return name;
	}
}
