/*
 * Shows a pull-to-refresh, paged product list for a keyword search built from the last city and
 * the transaction's item, with a shopping-cart button in the title bar. setAndStart builds the
 * layout and fetches page one; the list's refresh and load-more listeners set currentState and
 * fetch again. Each MerchantsTask result goes to notifyMerchantsProducts, which merges it into
 * allProducts and showProducts according to currentState. Success and failure both end in
 * afterOperationList, which restores the title, stops the list's loading view and shows the
 * no-data view when the list is empty.
 */
package com.dalrator.sdk.ui.module.lazyboss;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.RelativeLayout;

import com.dalrator.sdk.R;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.SpotLiveEngine;
import com.dalrator.sdk.engine.levelhandler.AyTransaction;
import com.dalrator.sdk.ormdb.entities.CoreData.Item;
import com.dalrator.sdk.pay.ShoppingCatButton;
import com.dalrator.sdk.settings.DalratorConfSetting;
import com.dalrator.sdk.tools.AvoidDoubleClick;
import com.dalrator.sdk.tools.merchants.MerchantsProduct;
import com.dalrator.sdk.ui.module.base.SpotliveModule;
import com.dalrator.sdk.ui.module.subsidy.MerchantsGoodsDetailsModule;
import com.dalrator.sdk.ui.module.task.MerchantsTask;
import com.dalrator.sdk.ui.stage.SpotliveTabBarRootActivity;
import com.dalrator.sdk.ui.view.RefreshListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class LazyBossSearchProductsModule extends SpotliveModule {

	private static final int REFRESH = 1;
	private static final int LoadMore = 2;
	/**
	 * Read both when a request is built, to pick the page number, and when its result arrives, to
	 * decide how to merge it, so the state at response time decides the merge.
	 */
	int currentState = REFRESH;
	private int firstPage = 1;
	/**
	 * Page to ask for on the next load-more; set to 2 after each refresh and raised only when a
	 * load-more returns items.
	 */
	private int nextPage = firstPage;

	private LazyBossProductAdapter lbProductAdapter;
	List<MerchantsProduct> showProducts;

	/**
	 * Every product loaded since the last refresh; showProducts is rebuilt from it and is the list
	 * the adapter shows.
	 */
	private List<MerchantsProduct> allProducts;
	ShoppingCatButton cat;

	public LazyBossSearchProductsModule(Context context) {
		super(context);
		listView = new RefreshListView(context);
		showProducts = new ArrayList<MerchantsProduct>();
		this.allProducts = new ArrayList<MerchantsProduct>();
	}

	@Override
	public void setAndStart(final AyTransaction transaction) {
		this.transaction = transaction;
		item = MousekeTools.getItemWithTransaction(this.transaction);
		initMainLayout();
		// false keeps the task's dialog on the first load, while the refresh and load-more
		// gestures pass true to hide it.
		getCategoryData(item, false);
	}

	private RelativeLayout.LayoutParams catP;

	private void initShoppingCat() {
		cat = (ShoppingCatButton) findViewById(R.id.title_cat);
		cat.setVisibility(View.VISIBLE);
		// The margin is a sixtieth of the screen width and the button is 70% of the title height:
		// a 1080-pixel screen and a 100-pixel title give 18-pixel margins around a 70-pixel
		// square.
		int catSpace = SpotliveTabBarRootActivity.getScreenWidth() / 60;
		int catsize = DalratorConfSetting.title_height * 7 / 10;
		catP = new RelativeLayout.LayoutParams(catsize, catsize);
		catP.setMargins(catSpace, catSpace, catSpace, catSpace);
		catP.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
		catP.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
		cat.setLayoutParams(catP);
		cat.setShoppingCatImage(R.drawable.jdshop_cat_icon);
		cat.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (AvoidDoubleClick.clickAble()) {
					displayNextLevel(null, null, "100032", "", null);// 进入到购物车模块
				}
			}
		});
	}

	private void initMainLayout() {
		initShoppingCat();
		currentLayout.addView(listView, params);
		lbProductAdapter = new LazyBossProductAdapter(context);
		lbProductAdapter.setProducts(showProducts);
		lbProductAdapter
				.setShoppingCatListener(new LazyBossProductFragment.LazyBossShoppingCatListener() {

					@Override
					public void onUpdateCate() {
						if (!AvoidDoubleClick.clickAble())
							return;
						if (cat != null)
							cat.updateShoppingCatNum();
					}
				});
		listView.setAdapter(lbProductAdapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				if (!AvoidDoubleClick.clickAble())
					return;
				// Positions count the list's header views, so those are subtracted to index
				// showProducts. The chosen product is handed to the details screen through a
				// static field before that screen is opened.
				int tmpIndex = position - listView.getHeaderViewsCount();
				MerchantsGoodsDetailsModule.currentProduct = showProducts
						.get(tmpIndex);

				MousekeTools.displayNextUi(null, null, 100065, "", null,
						SpotLiveEngine.userInfo, context);
			}
		});
		listView.setOnRefreshListener(new RefreshListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				currentState = REFRESH;
				getCategoryData(item, true);
			}
		});
		listView.setOnLoadMoreListener(new RefreshListView.OnLoadMoreListener() {
			@Override
			public void onLoadingMore() {
				currentState = LoadMore;
				getCategoryData(item, true);
			}
		});
	}

	/**
	 * Builds "city;category": the city with '-' removed and trimmed, then option7, prefixed by
	 * cateName and '-' when cateName is set. For example, city "X-Y", cateName "C" and option7 "Z"
	 * give "XY;C-Z". With an empty or null option7, only the city is sent.
	 */
	private String initKeyWords(Item item) {
		StringBuffer buffer = new StringBuffer();
		String currentCity = getLazyBossLastCity();
		currentCity = currentCity.replace("-", "");
		buffer.append(currentCity.trim());

		String cate1 = item.getOption7();
		if (cate1 != null && !"".equals(cate1)) {
			if (cateName != null) {
				cate1 = cateName + "-" + cate1;
			}
			buffer.append(";" + cate1);
		}

		return buffer.toString();
	}

	/**
	 * Static, so it is shared by every instance and read each time keywords are built.
	 */
	public static String cateName;

	final void getCategoryData(Item props, boolean hideDialog) {
		String keywords = initKeyWords(props);
		setTitle("搜索中");
		MerchantsTask merchantsTask = new MerchantsTask(transaction
				.getTransactionId()
				+ "", 7, keywords, getCurrentPage(),
				context);
		merchantsTask.hideDialog(hideDialog);
		merchantsTask.setMerchantsDataListener(new MerchantsTask.MerchantsDataListener() {
			@Override
			public void onSuccess(String merchantsProducts) {
				notifyMerchantsProducts(merchantsProducts);
			}

			@Override
			public void onStart() {
			}

			@Override
			public void onFailed() {
				afterOperationList();
			}
		});
		merchantsTask.execute();
	}

	private void checkData() {
		if (showProducts.size() == 0) {
			whenNoData();
		} else {
			hideNodataLayout();
		}
	}

	private void whenNoData() {
		showNodataLayout();
		setNodataDesc("没有找到指定的商品");
	}

	/**
	 * Returns the "options" string, or null when the key is absent or the text is not valid JSON.
	 */
	private String getGoodsStr(String merchantsProducts) {
		String goodsStr = null;
		JSONObject jsonObj;
		try {
			jsonObj = new JSONObject(merchantsProducts);
			if (jsonObj.has("options")) {
				goodsStr = jsonObj.getString("options");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return goodsStr;
	}

	final void notifyMerchantsProducts(String merchantsProducts) {
		List<MerchantsProduct> products = MerchantsProduct
				.getMerchantsProductsFromStr(getGoodsStr(merchantsProducts));
		switch (currentState) {
		case REFRESH:
			allProducts.clear();
			showProducts.clear();
			for (MerchantsProduct tmp : products) {
				showProducts.add(tmp);
				allProducts.add(tmp);
			}
			// The refresh fetched firstPage, so the next load-more asks for the page after it.
			nextPage = firstPage + 1;
			break;
		case LoadMore:
			for (MerchantsProduct tmp : products) {
				allProducts.add(tmp);
			}
			// An empty page leaves nextPage and showProducts unchanged, so a later load-more asks
			// for the same page again.
			if (products.size() > 0) {
				nextPage++;
				showProducts.clear();
				for (MerchantsProduct tmp : allProducts) {
					showProducts.add(tmp);
				}
			}
			break;
		}
		lbProductAdapter.setProducts(showProducts);
		lbProductAdapter.notifyDatas();
		afterOperationList();
	}

	/**
	 * Called on both success and failure, so the refresh indicator or the footer is stopped either
	 * way before the empty check runs.
	 */
	final void afterOperationList() {
		setTitle("搜索");
		if (null != listView) {
			switch (currentState) {
			case REFRESH:
				listView.onRefreshComplete();
				break;
			case LoadMore:
				listView.hideFooterView();
				break;
			}
			checkData();
		}
	}

	private int getCurrentPage() {
		int currentPage = 0;
		switch (currentState) {
		case REFRESH:
			currentPage = firstPage;
			break;
		case LoadMore:
			currentPage = nextPage;
			break;
		}
		return currentPage;
	}
}
