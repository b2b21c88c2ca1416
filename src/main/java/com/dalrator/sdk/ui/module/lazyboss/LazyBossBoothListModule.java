/*
 * Shows a paged, pull-to-refresh list of merchants, or booths. setAndStart looks up the item, sets
 * the title, builds the list, and requests the first page. Refresh and load-more set currentState
 * before calling getMerchantsList. getMerchantsList picks the page through getCurrentPage and
 * sends a MerchantsTask keyed by the last city. notifyMerchants merges the response according to
 * currentState. afterOperationList closes the matching list indicator and toggles the no-data
 * view. A tap stores the chosen merchant in a static field of the target module, then opens either
 * the product manager or the merchant details screen.
 */
package com.dalrator.sdk.ui.module.lazyboss;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;

import com.dalrator.sdk.engine.CurrentApp;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.SpotLiveEngine;
import com.dalrator.sdk.engine.levelhandler.AyTransaction;
import com.dalrator.sdk.tools.merchants.Merchants;
import com.dalrator.sdk.ui.module.base.SpotliveModule;
import com.dalrator.sdk.ui.module.miaomu.MMMerchantAdapter;
import com.dalrator.sdk.ui.module.miaomu.MMMerchantsDetailsModule;
import com.dalrator.sdk.ui.module.task.BaseTask;
import com.dalrator.sdk.ui.module.task.MerchantsTask;
import com.dalrator.sdk.ui.stage.SpotliveTabBarRootActivity;
import com.dalrator.sdk.ui.view.RefreshListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class LazyBossBoothListModule extends SpotliveModule {
	MerchantsTask merchantsTask;
	MMMerchantAdapter mmMerchantAdapter;

	public LazyBossBoothListModule(Context c) {
		super(c);
		listView = new RefreshListView(c);
		// With a 1080 px screen, icons are 270 px wide and the padding is 1080 / 80 = 13 px, since
		// integer division drops the .5.
		iconWidth = SpotliveTabBarRootActivity.getScreenWidth() / 4;
		layoutPad = SpotliveTabBarRootActivity.getScreenWidth() / 80;

		showMerchantsList = new ArrayList();
		allMerchantsList = new ArrayList();
	}

	@Override
	public void setAndStart(AyTransaction transaction) {
		this.transaction = transaction;
		item = MousekeTools.getItemFromItemId(transaction.getTransactionId(),
				transaction.getParentId());
		if (item != null) {
			setTitle(item.getTitle());
		}
		initMainlayout();
		getMerchantsList(false);

	}

	private void initMainlayout() {
		currentLayout.addView(listView, params);
		mmMerchantAdapter = new MMMerchantAdapter(context, iconWidth, layoutPad);
		mmMerchantAdapter.hideAddress(true);
		mmMerchantAdapter.setItems(showMerchantsList);
		listView.setAdapter(mmMerchantAdapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				if (listView.isRefreshing())
					return;
				// Row positions include list headers, so with one header the tap at position 1
				// maps to showMerchantsList index 0.
				int index = position - listView.getHeaderViewsCount();
				Merchants merchants = (Merchants) showMerchantsList.get(index);

				// In these two app variants the booth is handed to LazyBossProductManagerModule,
				// and the details screen is skipped.
				if (CurrentApp.currentAppIsLanzhuanggui()
						|| CurrentApp.currentAppIsLanzhuanggui_booth()) {
					LazyBossProductManagerModule.currentBooth = merchants;
					MousekeTools
							.displayNextUi(null, null, 100104,
									"", null, SpotLiveEngine.userInfo, context);
					return;
				}

				MMMerchantsDetailsModule.merchantsId = merchants.getId();
				MousekeTools
						.displayNextUi(null, null, 100089, "",
								null, SpotLiveEngine.userInfo, context);
			}
		});

		listView.setOnRefreshListener(new RefreshListView.OnRefreshListener() {

			@Override
			public void onRefresh() {
				currentState = REFRESH;
				getMerchantsList(true);
			}
		});

		listView.setOnLoadMoreListener(new RefreshListView.OnLoadMoreListener() {

			@Override
			public void onLoadingMore() {
				currentState = LoadMore;
				getMerchantsList(true);
			}
		});

		// Returning true consumes long presses on the list.
		listView.setOnLongClickListener(new View.OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				return true;
			}
		});

	}

	private String initKeyWords() {
		// Removes every hyphen, then trims, so " Foo-Bar " becomes "FooBar".
		return getLazyBossLastCity().replace("-", "").trim();
	}

	final void getMerchantsList(boolean hideDialog) {
		// Without an item no request is sent; only the no-data state and the list's indicators
		// are updated.
		if (item == null) {
			checkData();
			afterOperationList();
			return;
		}
		String keyWords = initKeyWords();
		// The transaction id is sent as a string, and the page is 1 for a refresh or nextPage for
		// load-more.
		merchantsTask = new MerchantsTask(transaction.getTransactionId() + "",
				4, keyWords, getCurrentPage(), context);
		merchantsTask.setTag(taskTag);
		merchantsTask.hideDialog(hideDialog);
		merchantsTask.setResponseListener(new BaseTask.ResponseListener() {

			@Override
			public void onSuccess(String jsonString) {
				notifyMerchants(jsonString);
			}

			@Override
			public void onFailed(String jsonString) {
				afterOperationList();
			}
		});
		merchantsTask.executeFirst();
	}

	private void checkData() {
		if (showMerchantsList.size() == 0) {
			showNodataLayout();
		} else
			hideNodataLayout();
	}

	final void notifyMerchants(String jsonString) {
		try {
			JSONObject json = new JSONObject(jsonString);
			String jsonResString;
			// A response without "options" hands an empty string to Merchants.getMerchants.
			jsonResString = json.has("options") ? json.getString("options")
					: "";

			List<Merchants> responseMerchants = Merchants
					.getMerchants(jsonResString);
			switch (currentState) {
			case REFRESH:
				// A refresh replaces both lists and sets nextPage to 2, so the next load-more asks
				// for page 2.
				allMerchantsList.clear();
				showMerchantsList.clear();
				for (Merchants m : responseMerchants) {
					showMerchantsList.add(m);
					allMerchantsList.add(m);
				}
				nextPage = firstPage + 1;
				break;
			case LoadMore:
				// Load-more always appends to allMerchantsList. Only a non-empty page advances
				// nextPage and rebuilds the shown list, so after an empty page the next load-more
				// requests the same page again.
				for (Merchants m : responseMerchants) {
					allMerchantsList.add(m);
				}
				if (responseMerchants.size() > 0) {
					nextPage++;
					showMerchantsList.clear();
					for (Merchants m : (List<Merchants>) allMerchantsList) {
						showMerchantsList.add(m);
					}
				}
				break;
			}
			mmMerchantAdapter.setItems(showMerchantsList);
			mmMerchantAdapter.notifyDataSetChanged();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		afterOperationList();
	}

	final void afterOperationList() {
		if (listView == null)
			return;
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

	private int getCurrentPage() {
		int curPage = 0;
		switch (currentState) {
		case REFRESH:
			curPage = firstPage;
			break;
		case LoadMore:
			curPage = nextPage;
			break;
		}
		return curPage;
	}

	private final static int REFRESH = 1;
	private final static int LoadMore = 2;
	/**
	 * Starting in REFRESH makes the first request fetch page 1 and replace the lists with its
	 * result.
	 */
	int currentState = REFRESH;
	int iconWidth;
	int layoutPad;
	private int firstPage = 1;
	private int nextPage = firstPage;
	/**
	 * showMerchantsList is the list the adapter displays, while allMerchantsList accumulates every
	 * page received since the last refresh.
	 */
	List showMerchantsList;
	List allMerchantsList;
}
