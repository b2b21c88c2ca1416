/*
 * Shows a paginated, pull-to-refresh list of orders fetched from the server, or a login view when
 * the user must log in first. A pull or load-more gesture records its kind in currentState and
 * then calls getOrders, which requests the page chosen by getCurrentPage. When the response
 * arrives, notifyOrders reads the same currentState to decide whether to replace or extend the
 * lists. afterOperationList then closes the matching header or footer and switches the no-data
 * view. Because request and response both read currentState, it has to be set before getOrders is
 * called.
 */
package com.dalrator.sdk.ui.module.lazyboss;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.dalrator.sdk.R;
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

public class LazyBossMerchantsOrderModule extends SpotliveModule {

    /**
     * The two states are set by the gesture that started the current request, and they decide both
     * the requested page and how the response is merged.
     */
    private static final int REFRESH = 1;
    private static final int LoadMore = 2;
    int currentState = REFRESH;
    private int firstPage = 1;
    /**
     * This is the page a load-more asks for. A refresh resets it to firstPage + 1, so with
     * firstPage 1 a load-more right after a refresh requests page 2.
     */
    private int nextPage = firstPage;
    /**
     * showItems is the list object the adapter holds, so edits to it show once
     * notifyDataSetChanged runs. allItems gathers every order received since the last refresh.
     */
    private List showItems;
    private List allItems;
    private LazyBossOrderAdapter bossOrderAdapter;

    public LazyBossMerchantsOrderModule(Context context) {
        super(context);
        listView = new RefreshListView(context);
        // The gray divider gets alpha 25 of 255, so it is drawn mostly transparent between rows.
        Drawable color = new ColorDrawable(Color.GRAY);
        int dividerHeight = (int) MousekeTools
                .getRightSize(16, 0, 0);
        color.setAlpha(25);
        listView.setDivider(color);
        // 设置ListView的间隔高度
        listView.setDividerHeight(dividerHeight);
        showItems = new ArrayList();
        allItems = new ArrayList();
    }

    @Override
    public void setAndStart(final AyTransaction transaction) {
        initMainLayout();
        // When login is needed the list stays empty and the first fetch waits for loginSuccess.
        // Otherwise page one loads at once with the task dialog shown (hideDialog false).
        if (DalratorLoginAdapter.needLogin(transaction, null, true)) {
            showLoginUi();
            UserInfoModule.isLogining = true;
        } else {
            getOrders(false);
        }
    }

    private void editQrcode() {
        title_qrcode.setImageResource(R.drawable.scanner_icon);
        title_qrcode.setVisibility(View.VISIBLE);
        title_qrcode.setEnabled(true);
        title_qrcode.setClickable(true);
        title_qrcode.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
            }
        });
    }

    @Override
    public void updateList() {
        super.updateList();
        hideNodataLayout();
    }

    @Override
    public void loginSuccess() {
        super.loginSuccess();
        // currentState is left as it was, which is REFRESH unless a gesture changed it, so this
        // fetch normally replaces the lists with page one.
        getOrders(false);
    }

    @Override
    public void spotliveOnResume() {
        super.spotliveOnResume();
        // On resume only the login view is toggled; no orders are reloaded here.
        if (!DalratorLoginAdapter.hasLogin())
            showLoginUi();
        else
            hideLoginUi();
    }

    private void initMainLayout() {
        editQrcode();
        // 添加ListView
        currentLayout.addView(listView, params);
        bossOrderAdapter = new LazyBossOrderAdapter(context);
        bossOrderAdapter.setOrders(showItems);
        // With false the adapter picks each order's non-buyer product set and tags opened orders
        // with isBuyer false.
        bossOrderAdapter.isBuyerOrNot(false);
        listView.setAdapter(bossOrderAdapter);
        listView.setOnRefreshListener(new RefreshListView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Repeated pull triggers are dropped so only one request starts for a gesture; a
                // dropped one closes the pull header.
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
                // This is the same guard as refresh; a dropped gesture hides the loading footer
                // instead of leaving it spinning.
                if (AvoidDoubleClick.clickAble()) {
                    currentState = LoadMore;
                    getOrders(true);
                } else {
                    listView.hideFooterView();
                }
            }
        });
    }

    /**
     * hideDialog is true for gesture-driven loads and false for the initial and post-login loads.
     */
    final void getOrders(boolean hideDialog) {
        Task_Body_JsonEntity task = new Task_Body_JsonEntity(context);
        task.setRequestUrl(DalratorConfSetting.CR_Get_New_Orders, TaskJsonBody.makeLazyBossOrderJson(false, getCurrentPage()));
        task.hideDialog(hideDialog);
        task.setResponseListener(new BaseTask.ResponseListener() {
            @Override
            public void onSuccess(String resultJson) {
                notifyOrders(resultJson);
            }

            @Override
            public void onFailed(String errno) {
                // On failure the lists and nextPage stay as they were; only the indicator is
                // closed and the no-data view is re-checked.
                afterOperationList();
            }
        });
        task.executeFirst(taskTag);
    }

    final void notifyOrders(String resultJson) {
        List<OrderResponseItem> responseOrders = OrderResponseItem.getResponseOrders(resultJson);
        switch (currentState) {
            case REFRESH:
                allItems.clear();
                showItems.clear();
                for (OrderResponseItem p : responseOrders) {
                    showItems.add(p);
                    allItems.add(p);
                }
                // Page one was just loaded, so the next load-more asks for page two.
                nextPage = firstPage + 1;
                break;
            case LoadMore:
                for (OrderResponseItem p : responseOrders) {
                    allItems.add(p);
                }
                // nextPage advances only when the page had orders. An empty page keeps it, so the
                // next load-more requests the same page again, and showItems is not rebuilt.
                if (responseOrders.size() > 0) {
                    nextPage++;
                    // showItems is refilled from allItems so it holds every page so far, for
                    // example 10 orders from page one plus 10 from page two gives 20 rows.
                    showItems.clear();
                    for (Object t : allItems) {
                        showItems.add(t);
                    }
                }
                break;
        }
        bossOrderAdapter.setOrders(showItems);
        bossOrderAdapter.notifyDataSetChanged();
        afterOperationList();
    }

    final void afterOperationList() {
        // The null check keeps a late response from touching a list view that was never created.
        if (null != listView) {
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
    }

    private int getCurrentPage() {
        // The result stays 0 if currentState holds neither constant.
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

    private void checkOrder() {
        // The no-data view shows whenever showItems is empty, including after a failed first load.
        if (null != showItems && showItems.size() > 0) {
            hideNodataLayout();
        } else {
            showNodataLayout();
            setNodataDesc("暂无订单");
        }
    }

}
