/*
 * Shows a shop's product categories as a row of horizontally scrolling tabs over a ViewPager, with
 * one product fragment per category. setAndStart inflates the layout, then either shows the login
 * UI or loads categories; after a login, loginSuccess loads them. Categories come from the static
 * currentBooth when one is set, otherwise from a server request for the user's categories. Either
 * way initView builds the tabs and then the fragments from the same currentCate list. Tab clicks
 * change the pager page, and page changes call selectTab, which keeps the title, the tab highlight
 * and the scroll position in step.
 */
package com.dalrator.sdk.ui.module.lazyboss;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalrator.apps.AyColorSetList;
import com.dalrator.sdk.R;
import com.dalrator.sdk.adapter.DalratorLoginAdapter;
import com.dalrator.sdk.engine.CurrentApp;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.levelhandler.AyTransaction;
import com.dalrator.sdk.pay.ShoppingCatButton;
import com.dalrator.sdk.settings.DalratorConfSetting;
import com.dalrator.sdk.tools.AvoidDoubleClick;
import com.dalrator.sdk.tools.merchants.Merchants;
import com.dalrator.sdk.tools.merchants.MerchantsCategory;
import com.dalrator.sdk.ui.module.base.SpotliveModule;
import com.dalrator.sdk.ui.module.task.BaseTask;
import com.dalrator.sdk.ui.module.task.Task_Body_JsonEntity;
import com.dalrator.sdk.ui.module.userinfo.UserInfoModule;
import com.dalrator.sdk.ui.stage.SpotliveTabBarRootActivity;
import com.dalrator.sdk.ui.view.ColumnHorizontalScrollView;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class LazyBossProductManagerModule extends SpotliveModule {

	private LinearLayout.LayoutParams lable_rlayoutParams;
	private ColumnHorizontalScrollView mColumnHorizontalScrollView;// 横向滚动的ScollView
	LinearLayout mRadioGroup_content;
	private LinearLayout lable_rlayout;// 添加左右滚动按钮后的线性布局
	private RelativeLayout rl_column;
	ViewPager mViewPager;
	private LazyBossProductFragmentAdapter mAdapetr;

	private int mScreenWidth = 0;
	// Item宽度
	private int mItemWidth = 0;

	/**
	 * One LazyBossProductFragment per category, in the same order as currentCate, so a page index
	 * is also a tab index and a category index.
	 */
	private List fragments = new ArrayList();
	private LinearLayout mainLayout;
	/**
	 * Static, so it is shared by every instance. Whoever opens this module must set it first; null
	 * means "the user's own categories" and also means no cart button is shown. ayRecycle resets
	 * it to null.
	 */
	public static Merchants currentBooth;
	/**
	 * Index of the selected tab. selectTab updates it, and initTabColumn reads it to mark which
	 * tab starts selected.
	 */
	private int columnSelectIndex = 0;

	private RelativeLayout.LayoutParams catP;
	ShoppingCatButton cat;
	public ViewPager.OnPageChangeListener pageListener = new ViewPager.OnPageChangeListener() {

		public void onPageScrollStateChanged(int arg0) {
		}

		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		// Fires for swipes and for setCurrentItem calls from tab clicks, so selectTab runs
		// whichever way the page changed.
		public void onPageSelected(int arg0) {
			mViewPager.setCurrentItem(arg0);
			selectTab(arg0);
		}
	};
	/**
	 * Holds MerchantsCategory objects. It is either refilled from the server reply or replaced by
	 * the booth's own category list.
	 */
	List currentCate = new ArrayList();

	public LazyBossProductManagerModule(Context context) {
		super(context);
		mScreenWidth = SpotliveTabBarRootActivity.getScreenWidth();
		// Four tabs fit across the screen. For example, a 1080 px screen gives 270 px tabs, and
		// more categories scroll sideways.
		mItemWidth = mScreenWidth / 4;// 一个Item宽度为屏幕的1/4
	}

	/**
	 * The layout must be inflated before the login check, because both initCates and the login UI
	 * work on views inside mainLayout.
	 */
	public void setAndStart(AyTransaction transaction) {
		item = MousekeTools.getItemWithTransaction(transaction);
		if (item != null) {
			setTitle(item.getTitle());
		}
		initMainLayout();

		// While login is pending, categories are not loaded; loginSuccess loads them afterwards.
		if (DalratorLoginAdapter.needLogin(transaction, null, true)) {
			showLoginUi();
			UserInfoModule.isLogining = true;
		} else {
			initCates();
		}
	}

	public void updateList() {
		super.updateList();
		hideNodataLayout();
	}

	public void loginSuccess() {
		super.loginSuccess();
		initCates();
	}

	/**
	 * Picks the data source: with no booth it makes an asynchronous request, and with a booth it
	 * reads that booth's categories synchronously.
	 */
	private void initCates() {
		if (currentBooth == null) {
			getAllCatesOfUser();
		} else {
			getAllCatesOfBooth();
		}
	}

	public void ayRecycle() {
		super.ayRecycle();
		currentBooth = null;
	}

	/**
	 * Re-checks login on every resume, so a logout elsewhere brings the login UI back. The cart
	 * count is refreshed because fragments may have changed the cart.
	 */
	public void spotliveOnResume() {
		super.spotliveOnResume();
		if (!DalratorLoginAdapter.hasLogin()) {
			showLoginUi();
		} else {
			hideLoginUi();
		}

		if (cat != null) {
			cat.updateShoppingCatNum();
		}
	}

	private void initMainLayout() {
		mainLayout = (LinearLayout) View.inflate(context,
				R.layout.lazy_boss_product_manager, null);
		currentLayout.addView(mainLayout, params);

		// The cart button appears only when browsing a booth, which matches the fragments showing
		// non-cloud products in that case.
		if (currentBooth != null) {
			initShoppingCat();
		}
	}

	private void initShoppingCat() {
		cat = (ShoppingCatButton) findViewById(R.id.title_cat);
		cat.setVisibility(View.VISIBLE);
		// Sizes scale with the screen. For example, a 1080 px width gives an 18 px margin, and a
		// title height of 100 gives a 70 px square button.
		int margin = SpotliveTabBarRootActivity.getScreenWidth() / 60;
		int catSize = DalratorConfSetting.title_height * 7 / 10;

		catP = new RelativeLayout.LayoutParams(catSize, catSize);
		catP.setMargins(margin, margin, margin, margin);
		catP.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
		catP.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
		cat.setLayoutParams(catP);
		cat.setShoppingCatImage(R.drawable.jdshop_cat_icon);
		cat.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (AvoidDoubleClick.clickAble()) {
					displayNextLevel(null, null, "100032", "", null);
				}
			}

		});
	}

	/**
	 * Needs mainLayout inflated and currentCate filled, so it is only called after categories have
	 * arrived.
	 */
	final void initView() {
		mRadioGroup_content = (LinearLayout) mainLayout
				.findViewById(R.id.lazy_boss_lable_content);
		lable_rlayout = (LinearLayout) mainLayout
				.findViewById(R.id.lazy_boss_lable_scroll_layout);
		// The tab row takes one thirteenth of the screen height; for example, 1920 px gives a 147
		// px row.
		int lableLayoutHeight = SpotliveTabBarRootActivity.getScreenHeight() / 13;
		lable_rlayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, lableLayoutHeight);
		lable_rlayout.setLayoutParams(lable_rlayoutParams);
		mColumnHorizontalScrollView = (ColumnHorizontalScrollView) mainLayout
				.findViewById(R.id.lazy_boss_lable_hscrollview);
		rl_column = (RelativeLayout) mainLayout
				.findViewById(R.id.lazy_boss_lable_rl_column);
		mViewPager = (ViewPager) findViewById(mainLayout, R.id.lazy_boss_viewPager);
		// The support ViewPager treats any limit below 1 as 1, so neighbouring pages are still
		// kept.
		mViewPager.setOffscreenPageLimit(0);
		setChangelView();
	}

	/**
	 * Tabs are built before fragments, and both are built from the same currentCate snapshot so
	 * their counts match.
	 */
	private void setChangelView() {
		initTabColumn();
		initFragment();
	}

	/**
	 * 初始化Fragment
	 */
	private void initFragment() {
		// Rebuilds every fragment and a new adapter on each call, replacing whatever the pager
		// showed before.
		int count = currentCate.size();
		fragments.clear();// 确保fragments为空

		// Created once and shared by all fragments, so any fragment's cart change refreshes the
		// single cart button.
		if (catListener == null) {
			catListener = new LazyBossProductFragment.LazyBossShoppingCatListener() {
				public void onUpdateCate() {
					if (cat != null) {
						cat.updateShoppingCatNum();
					}
				}
			};
		}

		for (int i = 0; i < count; i++) {
			MerchantsCategory cate = (MerchantsCategory) currentCate.get(i);
			Bundle data = new Bundle();
			data.putString("categoryId", cate.getId());
			data.putString("taskTag", taskTag);
			LazyBossProductFragment fragment = new LazyBossProductFragment();
			fragment.setArguments(data);

			// Without a booth the fragments show cloud products; with a booth they show that
			// booth's products.
			if (currentBooth == null) {
				fragment.showCloudProduct(true);
			} else {
				fragment.showCloudProduct(false);
			}

			fragment.setLazyBossShoppingCatListener(catListener);

			fragments.add(fragment);
		}

		mAdapetr = new LazyBossProductFragmentAdapter(
				((FragmentActivity) context).getSupportFragmentManager(), fragments);
		mViewPager.setAdapter(mAdapetr);
		mViewPager.setOnPageChangeListener(pageListener);
	}

	private LazyBossProductFragment.LazyBossShoppingCatListener catListener;

	/**
	 * 选择的Column里面的Tab
	 * */
	final void selectTab(int tab_postion) {
		// Stores the index so a later rebuild of the tab row keeps this tab selected.
		columnSelectIndex = tab_postion;

		setTitle(((MerchantsCategory) currentCate.get(tab_postion)).getName());
		for (int i = 0; i < mRadioGroup_content.getChildCount(); i++) {
			View checkView = mRadioGroup_content.getChildAt(tab_postion);
			int tabWidth = checkView.getMeasuredWidth();
			int tabLeft = checkView.getLeft();
			// Centres the chosen tab on screen. For example, a 270 px tab at left 540 on a 1080 px
			// screen gives 540 + 135 - 540 = 135.
			int scrollX = tabLeft + tabWidth / 2 - mScreenWidth / 2;
			mColumnHorizontalScrollView.smoothScrollTo(scrollX, 0);
		}
		// 判断是否选中
		for (int j = 0; j < mRadioGroup_content.getChildCount(); j++) {
			View checkView = mRadioGroup_content.getChildAt(j);
			boolean ischeck;
			// Only the chosen tab is marked selected and shows its underline; all other tabs are
			// cleared.
			if (j == tab_postion) {
				ischeck = true;
				checkView.findViewById(R.id.lable_line).setVisibility(View.VISIBLE);
			} else {
				ischeck = false;
				checkView.findViewById(R.id.lable_line).setVisibility(View.INVISIBLE);
			}
			checkView.setSelected(ischeck);
		}
	}

	/**
	 * 初始化Column栏目项
	 * */
	private void initTabColumn() {
		// Clears any previous tabs so a reload does not append duplicates.
		mRadioGroup_content.removeAllViews();
		int count = currentCate.size();

		// With no categories the whole module content is hidden rather than showing an empty
		// pager.
		if (count == 0) {
			currentLayout.setVisibility(View.GONE);
		} else {
			currentLayout.setVisibility(View.VISIBLE);
		}

		mColumnHorizontalScrollView.setParam(((FragmentActivity) context), mScreenWidth, mRadioGroup_content, null,
				null, rl_column);
		int leftRightMargin = (int) MousekeTools.getRightSize(3, 0, 5);
		int txtSize = currentTxtSize;
		for (int i = 0; i < count; i++) {
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(mItemWidth,
					LinearLayout.LayoutParams.MATCH_PARENT);

			RelativeLayout tab_rl_item = (RelativeLayout) View.inflate(context,
					R.layout.lable_item_title_layout, null);
			// The underline starts on tab 0, while the selected state follows columnSelectIndex;
			// on a first load both point at tab 0.
			if (i == 0) {
				tab_rl_item.findViewById(R.id.lable_line).setVisibility(View.VISIBLE);
			}
			params.leftMargin = leftRightMargin;
			params.rightMargin = leftRightMargin;
			TextView tab_item_txt = (TextView) tab_rl_item.findViewById(R.id.lable_title);
			tab_item_txt.setTextAppearance(context,
					R.style.top_category_scroll_view_item_text);
			tab_item_txt.setGravity(Gravity.CENTER);
			tab_item_txt.setTextSize(txtSize);
			tab_item_txt.setSingleLine();
			tab_item_txt.setEllipsize(TextUtils.TruncateAt.MIDDLE);
			// The view id is set to the tab's index in the row.
			tab_rl_item.setId(i);
			tab_item_txt.setText(((MerchantsCategory) currentCate.get(i)).getName());
			View lable_line = tab_rl_item.findViewById(R.id.lable_line);
			int topCateColor;
			// These three apps use the alternate colour list, and their underline takes
			// COLOR_THEME_SECONDARY as its colour.
			if (!CurrentApp.currentAppIsWuliushijie() && !CurrentApp.currentAppIsShunfengche()
					&& !CurrentApp.currentAppIsYangche()) {
				topCateColor = R.color.top_category_scroll_text_color_day;
			} else {
				topCateColor = R.color.wlsj_top_category_scroll_text_color_day;
				lable_line.setBackgroundColor(AyColorSetList.COLOR_THEME_SECONDARY);
			}

			tab_item_txt.setTextColor(getResources().getColorStateList(topCateColor));
			// Measures the text unconstrained so the underline below can be exactly as wide as the
			// label, 2 px tall and centred at the bottom.
			tab_item_txt.measure(0, 0);
			RelativeLayout.LayoutParams lineParams = new RelativeLayout.LayoutParams(tab_item_txt.getMeasuredWidth(),
					2);
			lineParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
			lineParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
			lable_line.setLayoutParams(lineParams);

			if (columnSelectIndex == i) {
				tab_rl_item.setSelected(true);
			}
			// On click, the tapped tab is marked selected and every other tab is cleared, then the
			// pager moves to the matching index.
			tab_rl_item.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					for (int i = 0; i < mRadioGroup_content.getChildCount(); i++) {
						View tabView = mRadioGroup_content.getChildAt(i);
						if (tabView != v) {
							tabView.setSelected(false);

							tabView.findViewById(R.id.lable_line).setVisibility(
									View.INVISIBLE);
						} else {
							tabView.setSelected(true);

							tabView.findViewById(R.id.lable_line).setVisibility(
									View.VISIBLE);

							// Here i is the index of the clicked tab in the row, which is also the
							// matching page index.
							mViewPager.setCurrentItem(i);
						}
					}
				}
			});
			mRadioGroup_content.addView(tab_rl_item, i, params);
		}
	}

	/**
	 * 获取改公司的所有分类
	 */
	private void getAllCatesOfBooth() {
		// Uses the booth's category list object directly, with no network call, and builds the
		// views at once.
		if (currentBooth != null) {
			currentCate = currentBooth.getCategories();
			initView();
		}
	}

	/**
	 * 获取该用户的所有的分类
	 */
	private void getAllCatesOfUser() {
		// Each reply replaces currentCate, its categories added as they are parsed. A failed
		// request, or a parse error, leaves the views unbuilt.
		Task_Body_JsonEntity task = new Task_Body_JsonEntity(context);
		// The response is expected to be a JSON array whose entries carry an "object" field
		// holding a category as a JSON string; entries without that field are skipped.
		task.setRequestUrl(DalratorConfSetting.CR_get_All_category, null);
		task.setResponseListener(new BaseTask.ResponseListener() {
			public void onSuccess(String result) {
				try {
					JSONArray cateArray = new JSONArray(result);
					currentCate.clear();
					int cateCount = cateArray.length();
					for (int i = 0; i < cateCount; i++) {
						JSONObject cateJson = cateArray.optJSONObject(i);
						if (cateJson.has("object")) {
							MerchantsCategory cate = MerchantsCategory.getMerchantsCategory(new JSONObject(cateJson
									.getString("object")));
							currentCate.add(cate);
						}
					}
					// An empty result shows the no-data message and returns before initView, so
					// the tabs and pager are left as they were.
					if (currentCate.size() == 0) {
						showNodataLayout();
						setNodataDesc("暂无商品");
						return;
					} else {
						hideNodataLayout();
					}
					initView();
				} catch (Exception e) {
					e.printStackTrace();
				}

			}

			// A failure is ignored, so the screen keeps whatever it showed before.
			public void onFailed(String error) {
			}
		});
		task.executeFirst(taskTag);
	}
}
