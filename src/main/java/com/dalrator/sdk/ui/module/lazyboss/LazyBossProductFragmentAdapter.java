/*
 * Pages a caller-supplied list of fragments. setFragments first removes every old fragment from
 * the FragmentManager and runs that removal at once, then swaps in the new list. getItemPosition
 * returns POSITION_NONE, so the pager drops and rebuilds every page, and the new fragments take
 * the place of the old ones.
 */
package com.dalrator.sdk.ui.module.lazyboss;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public class LazyBossProductFragmentAdapter extends FragmentPagerAdapter {

	private static final String TAG = "NewsFragmentPagerAdapter";
	private List fragments;
	private FragmentManager fm;

	/**
	 * This constructor leaves the list null, so setFragments must be called before the pager asks
	 * for the count.
	 */
	public LazyBossProductFragmentAdapter(FragmentManager fm) {
		super(fm);
		this.fm = fm;
	}

	public LazyBossProductFragmentAdapter(FragmentManager fm, List fragments) {
		super(fm);
		this.fm = fm;
		this.fragments = fragments;
	}

	@Override
	public int getCount() {
		return fragments.size();
	}

	@Override
	public Fragment getItem(int position) {
		return (Fragment) fragments.get(position);
	}

	// Every page is recreated on notifyDataSetChanged
	@Override
	public int getItemPosition(Object object) {
		return POSITION_NONE;
	}

	public void setFragments(ArrayList arrayList) {
		if (fragments != null) {
			FragmentTransaction ft = fm.beginTransaction();
			for (Object f : fragments) {
				ft.remove((Fragment) f);
			}
			ft.commit();
			// Runs the removal now, so when the pager rebuilds its pages the base adapter finds no
			// old fragment under the same position tag and adds the new one instead of reattaching
			// the old.
			fm.executePendingTransactions();
		}
		fragments = arrayList;
		notifyDataSetChanged();
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		super.destroyItem(container, position, object);
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		return super.instantiateItem(container, position);
	}
}
