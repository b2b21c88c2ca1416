/*
 * Shows one cell per IndexUrl slot, reusing the parent's square cell() and showFile(), so a slot
 * whose url is null shows the add sign.
 */
package com.dalrator.sdk.ui.module.sape;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.dalrator.sdk.ui.module.miaomu.MMChooseImgAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Picture slots: each shows its chosen picture, or the add sign.
 */
public class SapeChooseImgAdapter extends MMChooseImgAdapter {
	private List slots = new ArrayList();

	public SapeChooseImgAdapter(Context context, int space) {
		super(context, space);
	}

	@Override
	public void setImageUrls(List indexUrls) {
		slots = indexUrls;
	}

	/**
	 * The count is the slot count alone, with no extra add cell and no maxCount limit.
	 */
	@Override
	public int getCount() {
		return slots.size();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ImageView cell = cell();
		showFile(cell, ((IndexUrl) slots.get(position)).url);
		return cell;
	}
}
