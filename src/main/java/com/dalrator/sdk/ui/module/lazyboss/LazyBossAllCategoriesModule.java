/*
 * Shows a menu of categories in a column a quarter of the screen wide, with a fragment container
 * beside it that holds a LazyBossCateFragment for the chosen category. setAndStart inflates the
 * layout and installs the menu's click handler. updateList reloads the items for the transaction,
 * rebuilds the menu adapter, and shows the fragment for currentItem. A menu click records the
 * position and swaps in a newly built fragment. The click handler uses the FragmentManager that
 * initPager stores, and initPager runs right after the menu is first filled.
 */
package com.dalrator.sdk.ui.module.lazyboss;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.dalrator.sdk.R;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.levelhandler.AyTransaction;
import com.dalrator.sdk.ormdb.entities.CoreData.Item;
import com.dalrator.sdk.ui.module.base.SpotliveModule;
import com.dalrator.sdk.ui.module.fastorder.FastOrderMenuAdapter;
import com.dalrator.sdk.ui.stage.SpotliveTabBarRootActivity;

import java.util.ArrayList;
import java.util.List;

public class LazyBossAllCategoriesModule extends SpotliveModule {

	public LazyBossAllCategoriesModule(Context c) {
		super(c);
		// Integer division, so on a 1080 px wide screen the menu column is 270 px wide and as tall
		// as its parent.
		int width = SpotliveTabBarRootActivity.getScreenWidth() / 4;
		menuListP = new LinearLayout.LayoutParams(width,
				LinearLayout.LayoutParams.MATCH_PARENT);
	}

	LinearLayout.LayoutParams menuListP;
	ListView mainCatesListView;
	FrameLayout fl_container;
	FastOrderMenuAdapter cateMenuAdapter;
	LinearLayout mainLayout;
	LazyBossCateFragment currentFragment;
	FragmentManager manager;
	/**
	 * Kept across reloads so that updateList reopens the category that was last chosen.
	 */
	int currentItem = 0;

	@Override
	public void setAndStart(AyTransaction transaction) {
		super.setAndStart(transaction);
		initMainLayout();
	}

	@Override
	public void updateList() {
		super.updateList();
		// items is replaced before the size check. On an empty result, the old adapter stays on
		// screen, but getFragment now returns null.
		items = MousekeTools.getShowItems(transaction.getTransactionId(), 0, 1);
		if (items.size() == 0) {
			return;
		}
		initMenuList(items);
		initPager();
	}

	private List items = new ArrayList();

	private void initMenuList(List menus) {
		// A new adapter is built on every reload rather than refilling the old one.
		cateMenuAdapter = new FastOrderMenuAdapter(context);
		cateMenuAdapter.setMenuList(menus);
		mainCatesListView.setAdapter(cateMenuAdapter);
	}

	private void initMainLayout() {
		mainLayout = (LinearLayout) View.inflate(context,
				R.layout.lazyboss_all_cates, null);
		currentLayout.addView(mainLayout, params);
		mainCatesListView = (ListView) findViewById(mainLayout,
				R.id.lazy_boss_cate_main);
		mainCatesListView.setLayoutParams(menuListP);
		fl_container = (FrameLayout) findViewById(mainLayout,
				R.id.lazy_boss_cate_container);

		mainCatesListView
				.setOnItemClickListener(new OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// Stored so that a later updateList can reopen this position.
						currentItem = position;
						currentFragment = getFragment(position);
						if (currentFragment != null) {
							manager.beginTransaction()
									.replace(R.id.lazy_boss_cate_container,
											currentFragment).commit();
						}
					}
				});
	}

	private void initPager() {
		// getFragmentManager comes from the base class. If it returns null, the activity's support
		// manager is used instead, which requires context to be a FragmentActivity or the cast
		// throws.
		manager = getFragmentManager();
		if (manager == null)
			manager = ((FragmentActivity) context)
					.getSupportFragmentManager();
		// A reload with fewer items than the chosen position goes back to the first one.
		if (currentItem >= items.size())
			currentItem = 0;
		currentFragment = getFragment(currentItem);
		if (currentFragment == null)
			return;

		manager.beginTransaction().replace(R.id.lazy_boss_cate_container, currentFragment)
				.commit();
	}

	/**
	 * Builds a new fragment on every call, with no caching, and passes the item's fields to it as
	 * arguments. position must be a valid index into items. getType must hold an integer string,
	 * or parseInt throws NumberFormatException.
	 */
	final LazyBossCateFragment getFragment(int position) {
		LazyBossCateFragment catesFragment = null;
		if (items == null || items.size() == 0)
			return catesFragment;

		catesFragment = new LazyBossCateFragment();

		Bundle bundle = new Bundle();
		Item cateItem = (Item) items.get(position);
		bundle.putString("typename", cateItem.getOption7());
		bundle.putString("fragment_theme", cateItem.getOption1());
		bundle.putInt("fragment_type",
				Integer.parseInt(cateItem.getType()));
		bundle.putLong("fragment_transactionId", cateItem.getItemId());
		bundle.putLong("fragment_parentId", cateItem.getParentId());
		bundle.putLong("fragment_spotLayout",
				cateItem.getSpotLayout());
		catesFragment.setArguments(bundle);

		return catesFragment;
	}
}
