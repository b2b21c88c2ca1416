/*
 * Shows the signed-in buyer's orders in a paged, pull-to-refresh list. setAndStart builds the
 * list, then either shows the login screen or fetches page 1; loginSuccess fetches once the user
 * signs in. Refresh and load-more are throttled by AvoidDoubleClick, and they set currentState
 * before getOrders. getOrders asks for the page chosen by getCurrentPage. notifyOrders merges the
 * response into the lists according to currentState. afterOperationList closes the matching
 * indicator and shows the no-orders view when nothing is listed.
 */
package com.dalrator.sdk.ui.module.lazyboss;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;

import com.dalrator.sdk.adapter.DalratorLoginAdapter;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.levelhandler.AyTransaction;
import com.dalrator.sdk.settings.DalratorConfSetting;
import com.dalrator.sdk.tools.AvoidDoubleClick;
import com.dalrator.sdk.ui.module.base.SpotliveModule;
import com.dalrator.sdk.ui.module.suyun.order.OrderResponseItem;
import com.dalrator.sdk.ui.module.task.BaseTask;
import com.dalrator.sdk.ui.module.task.TaskJsonBody;
import com.dalrator.sdk.ui.module.task.Task_Body_JsonEntity;
import com.dalrator.sdk.ui.module.userinfo.UserInfoModule;
import com.dalrator.sdk.ui.view.RefreshListView;

import java.util.ArrayList;
import java.util.List;

public class LazyBossBuyersOrderListModule extends SpotliveModule {
	private LazyBossOrderAdapter bossOrderAdapter;

	public LazyBossBuyersOrderListModule(Context c) {
		super(c);
		listView = new RefreshListView(c);
		Drawable colorDrawable = new ColorDrawable(Color.GRAY);
		int dividerHeight = (int) MousekeTools.getRightSize(16, 0, 0);
		// Alpha 25 of 255 makes the gray divider roughly 10 percent opaque.
		colorDrawable.setAlpha(25);
		listView.setDivider(colorDrawable);
		listView.setDividerHeight(dividerHeight);
		showItems = new ArrayList();
		allItems = new ArrayList();
	}

	@Override
	public void setAndStart(AyTransaction transaction) {
		initMainLayout();
		// Orders are not fetched while login is needed. loginSuccess calls getOrders once the user
		// signs in.
		if (DalratorLoginAdapter.needLogin(transaction, null, true)) {
			showLoginUi();
			UserInfoModule.isLogining = true;
		} else {
			getOrders(false);
		}
	}

	@Override
	public void updateList() {
		super.updateList();
		// Overrides the base behaviour by hiding the no-data view after the base update.
		hideNodataLayout();
	}

	@Override
	public void loginSuccess() {
		super.loginSuccess();
		getOrders(false);
	}

	@Override
	public void spotliveOnResume() {
		super.spotliveOnResume();
		// Only toggles the login screen on resume, without reloading orders.
		if (!DalratorLoginAdapter.hasLogin()) {
			showLoginUi();
		} else {
			hideLoginUi();
		}
	}

	private void initMainLayout() {
		currentLayout.addView(listView, params);
		bossOrderAdapter = new LazyBossOrderAdapter(context);
		// Marks the adapter as showing buyer orders.
		bossOrderAdapter.isBuyerOrNot(true);
		bossOrderAdapter.setOrders(showItems);
		listView.setAdapter(bossOrderAdapter);
		listView.setOnRefreshListener(new RefreshListView.OnRefreshListener() {

			@Override
			public void onRefresh() {
				// A refresh rejected by the double-click guard leaves currentState unchanged,
				// sends no request and closes the pull header.
				if (AvoidDoubleClick.clickAble()) {
					currentState = REFRESH;
					getOrders(true);
				} else {
					listView.onRefreshComplete();
				}
			}
		});
		listView.setOnLoadMoreListener(new RefreshListView.OnLoadMoreListener() {

			@Override
			public void onLoadingMore() {
				// Like refresh, a rejected tap sends nothing and only hides the loading footer.
				if (AvoidDoubleClick.clickAble()) {
					currentState = LoadMore;
					getOrders(true);
				} else {
					listView.hideFooterView();
				}
			}
		});
	}

	final void getOrders(boolean hideDialog) {
		Task_Body_JsonEntity task_body_JsonEntity = new Task_Body_JsonEntity(
				context);
		// The request body carries the buyer flag true and the page from getCurrentPage.
		task_body_JsonEntity.setRequestUrl(DalratorConfSetting.CR_Get_New_Orders,
				TaskJsonBody.makeLazyBossOrderJson(true, getCurrentPage()));
		task_body_JsonEntity.hideDialog(hideDialog);
		task_body_JsonEntity.setResponseListener(new BaseTask.ResponseListener() {

			@Override
			public void onSuccess(String jsonString) {
				notifyOrders(jsonString);

			}

			@Override
			public void onFailed(String jsonString) {
				afterOperationList();
			}
		});
		task_body_JsonEntity.executeFirst(taskTag);
	}

	final void notifyOrders(String jsonString) {
		// Unlike the booth list, there is no JSON exception handling here, so parsing is left to
		// OrderResponseItem.
		List<OrderResponseItem> responseOrders = OrderResponseItem
				.getResponseOrders(jsonString);
		switch (currentState) {
		case REFRESH:
			allItems.clear();
			showItems.clear();
			for (OrderResponseItem m : responseOrders) {
				showItems.add(m);
				allItems.add(m);
			}
			// After a refresh, nextPage is 2, so the first load-more requests page 2.
			nextPage = firstPage + 1;
			break;
		case LoadMore:
			for (OrderResponseItem m : responseOrders) {
				allItems.add(m);
			}
			// An empty page neither advances nextPage nor rebuilds showItems, so the next
			// load-more retries the same page. For example, if page 2 returns 10 orders, nextPage
			// becomes 3.
			if (responseOrders.size() > 0) {
				nextPage++;
				showItems.clear();
				for (OrderResponseItem m : (List<OrderResponseItem>) allItems) {
					showItems.add(m);
				}
			}
			break;
		}
		bossOrderAdapter.setOrders(showItems);
		bossOrderAdapter.notifyDataSetChanged();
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
		checkOrder();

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

	/**
	 * A null or empty showItems shows the no-data view with the no-orders text.
	 */
	private void checkOrder() {
		if (showItems != null && showItems.size() > 0) {
			hideNodataLayout();
		} else {
			showNodataLayout();
			setNodataDesc("暂无订单");
		}
	}

	private final static int REFRESH = 1;
	private final static int LoadMore = 2;
	/**
	 * Starting in REFRESH makes the first getOrders fetch page 1 and replace both lists.
	 */
	int currentState = REFRESH;
	private int firstPage = 1;
	private int nextPage = firstPage;
	private List showItems;
	private List allItems;
}
