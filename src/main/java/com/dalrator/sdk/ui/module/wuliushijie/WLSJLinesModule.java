/*
 * Shows a pull-to-refresh, page-by-page list of merchants for a transaction, with a search header
 * that opens a city-entry screen. setAndStart builds the header and the list and asks for page
 * one. The refresh and load-more listeners set currentState and call syncBooths, whose
 * MerchantsTask result reaches notifyNearByList, which merges pages into allBooths and showBooth.
 * A message passed to sendInitImageMessage instead runs an unpaged search by route keywords and
 * replaces showBooth through notifySearchList. currentState, canLoadMore and showBooth are shared
 * by the listeners, the adapter and checkData, so the state has to be set before each request is
 * sent.
 */
package com.dalrator.sdk.ui.module.wuliushijie;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalrator.sdk.R;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.SpotLiveEngine;
import com.dalrator.sdk.engine.levelhandler.AyTransaction;
import com.dalrator.sdk.settings.DalratorConfSetting;
import com.dalrator.sdk.tools.AvoidDoubleClick;
import com.dalrator.sdk.tools.imagecache.SpotliveImageView;
import com.dalrator.sdk.tools.merchants.Merchants;
import com.dalrator.sdk.ui.module.base.SpotliveModule;
import com.dalrator.sdk.ui.module.dazibao.DazibaoModule;
import com.dalrator.sdk.ui.module.task.MerchantsTask;
import com.dalrator.sdk.ui.module.wuliushijie.release.WLSJ_SearchAddress;
import com.dalrator.sdk.ui.stage.SpotliveTabBarRootActivity;
import com.dalrator.sdk.ui.stage.wlsj.Wlsj_EnterCityActivity;
import com.dalrator.sdk.ui.view.RefreshListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class WLSJLinesModule extends SpotliveModule {

    WLSJBoothAdapter boothAdapter;

    /**
     * Creates the list view and both lists before setAndStart runs, since initMainLayout hands
     * showBooth to the adapter and the listeners read both lists.
     */
    public WLSJLinesModule(Context context) {
        super(context);
        listView = new RefreshListView(context);
        allBooths = new ArrayList<Merchants>();
        showBooth = new ArrayList<Merchants>();
    }

    private LinearLayout searchHeaderView;

    /**
     * 布局初始化
     */
    @Override
    public void setAndStart(AyTransaction transaction) {
        // Kept because getOrders and getSearchBooths read the transaction id for every request, so
        // setAndStart must run before any sync or search.
        this.transaction = transaction;
        // 不论那种布局，在现在的设计里总会需要用到item的相关属性的
        item = MousekeTools.getItemWithTransaction(transaction);
        if (item != null) {
            setTitle(item.getTitle());
        }
        initMainLayout();
        // false is forwarded to task.hideDialog for this first request, while refresh and
        // load-more pass true.
        syncBooths(false);
    }

    /**
     * Decides how notifyNearByList merges a response, which page getCurrentPage asks for and which
     * list control afterOperationList resets; it starts as REFRESH so the first sync fetches page
     * one.
     */
    int currentState = REFRESH;
    /**
     * Every merchant loaded since the last refresh; showBooth is rebuilt from it after a non-empty
     * load-more page.
     */
    private List allBooths;
    List showBooth;
    private int firstPage = 1;
    /**
     * Page the next load-more asks for; set to 2 after a refresh and raised only when a load-more
     * page returns items.
     */
    private int nextPage = firstPage;
    /**
     * Set true by each paged request and false by a search; it gates load-more and picks the
     * empty-list message in checkData.
     */
    boolean canLoadMore = false;
    private static final int REFRESH = 1;
    private static final int LoadMore = 2;

    private WLSJ_SearchAddress searchAddress;

    private void initMainLayout() {
        initSearchLayout();
        currentLayout.addView(listView, params);
        listView.addHeaderView(searchHeaderView);

        boothAdapter = new WLSJBoothAdapter();
        boothAdapter.setMdatas(showBooth);
        listView.setAdapter(boothAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                if (!AvoidDoubleClick.clickAble()) {
                    return;
                }
                if (listView.isRefreshing()) {
                    return;
                }
                // The search header counts as a row, so with one header a tap at position 3
                // selects entry 2 of showBooth.
                position = position - listView.getHeaderViewsCount();
                // Set before displayNextUi so the static field already holds this merchant when
                // the next screen is shown.
                WLSJBoothDetailsModule.currentMerchants = (Merchants) showBooth
                        .get(position);
                MousekeTools.displayNextUi(null, null, 100075, null, null, SpotLiveEngine.userInfo, context);
            }

        });

        listView.setOnLoadMoreListener(new RefreshListView.OnLoadMoreListener() {

            @Override
            public void onLoadingMore() {
                // After a search canLoadMore is false, so scrolling to the end only hides the
                // footer and sends no request.
                if (canLoadMore) {
                    currentState = LoadMore;
                    syncBooths(true);
                } else {
                    listView.hideFooterView();
                }
            }
        });

        listView.setOnRefreshListener(new RefreshListView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The state must be set before syncBooths, because getCurrentPage reads it to pick
                // page one.
                currentState = REFRESH;
                syncBooths(true);
            }
        });
    }

    class MyViewHolder {
        SpotliveImageView icon;
        TextView city;
        TextView desc;
    }

    class WLSJBoothAdapter extends BaseAdapter {

        List mDatas;

        /**
         * Row text is two points below the title size; the description drops two more in getView.
         */
        int txtSize = DalratorConfSetting.window_title_txtsize - 2;

        /**
         * Sizes scale with screen width; for a 1080-pixel screen iconSize is 108, iconWidth 270
         * and minHeight 216.
         */
        int iconSize = SpotliveTabBarRootActivity.getScreenWidth() / 10;

        int iconWidth = SpotliveTabBarRootActivity.getScreenWidth() / 4;
        int minHeight = iconWidth * 4 / 5;

        public WLSJBoothAdapter() {
            minIconP = new LinearLayout.LayoutParams(iconWidth, minHeight);
            minIconP.gravity = Gravity.CENTER;
            // For a 1080-pixel screen layoutPad is 18 and qiangIconW is 135.
            layoutPad = SpotliveTabBarRootActivity.getScreenWidth() / 60;
            iconParams = new LinearLayout.LayoutParams(iconSize, iconSize);

            int qiangIconW = SpotliveTabBarRootActivity.getScreenWidth() / 8;
            qiangIconP = new LinearLayout.LayoutParams(qiangIconW, qiangIconW);
        }

        public void setMdatas(List mDatas) {
            this.mDatas = mDatas;
        }

        public void notifyDatas() {
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            // Counts the list last given to setMdatas, so when showBooth is replaced the adapter
            // must receive the new list before it is notified.
            return mDatas.size();
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        int layoutPad;

        LinearLayout.LayoutParams currentIconP;
        LinearLayout.LayoutParams iconParams;
        LinearLayout.LayoutParams minIconP;
        LinearLayout.LayoutParams qiangIconP;

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            MyViewHolder viewHolder = null;
            // New rows get their fixed look once here; recycled rows reuse the holder stored in
            // the tag and only get new text below.
            if (convertView == null) {
                viewHolder = new MyViewHolder();
                convertView = View.inflate(context,
                        R.layout.wlsj_nearby, null);
                viewHolder.icon = (SpotliveImageView) convertView
                        .findViewById(R.id.wlsj_nearby_icon);
                viewHolder.city = (TextView) convertView
                        .findViewById(R.id.wlsj_nearby_city);
                viewHolder.desc = (TextView) convertView
                        .findViewById(R.id.wlsj_nearby_desc);

                convertView.setBackgroundResource(R.drawable.listview_bg_item);

                viewHolder.icon.setLayoutParams(iconParams);
                viewHolder.icon.setImageResource(R.drawable.wlsj_qiangdan_icon);

                viewHolder.city.setTextColor(Color.BLACK);
                viewHolder.desc.setTextColor(Color.GRAY);
                viewHolder.city.setTextSize(txtSize);
                viewHolder.desc.setTextSize(txtSize - 2);

                viewHolder.desc.setSingleLine();
                viewHolder.desc.setEllipsize(TextUtils.TruncateAt.END);

                convertView.setTag(viewHolder);
            } else {
                viewHolder = (MyViewHolder) convertView.getTag();
            }
            Merchants currentBooth = (Merchants) mDatas.get(position);
            // The name goes into the desc view, shown on one line ending in an ellipsis, and the
            // label into the city view.
            viewHolder.desc.setText(currentBooth.getName());
            viewHolder.city.setText(currentBooth.getLable());
            return convertView;
        }
    }

    @Override
    public void sendInitImageMessage(String msg) {
        super.sendInitImageMessage(msg);
        // The message is parsed into a route, which is searched at once.
        searchAddress = WLSJ_SearchAddress.getWLSJ_SearchAddress(msg);
        getSearchBooths(searchAddress);
    }

    private static final String SPLIT = "-";

    /**
     * Returns the drawable with square bounds; for example, a title_height of 100 passes 40 to
     * getRightSize, whose result becomes the side length.
     */
    private Drawable initDrawable(Context context, int resId) {
        int length = (int) MousekeTools.getRightSize(
                DalratorConfSetting.title_height * 2 / 5, 0, 0);
        Drawable drawable = context.getResources().getDrawable(resId);
        drawable.setBounds(0, 0, length, length);
        return drawable;
    }

    private LinearLayout searchLayout;
    private ImageView searchIcon;

    private void initSearchLayout() {
        searchHeaderView = (LinearLayout) View.inflate(context,
                R.layout.wlsj_search_simple, null);
        searchLayout = (LinearLayout) findViewById(searchHeaderView,
                R.id.wlsj_search_simple_layout);
        // The search bar is three quarters of the title height, for example 75 for a title height
        // of 100.
        LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                DalratorConfSetting.title_height * 3 / 4);
        searchLayout.setLayoutParams(p);
        searchIcon = (ImageView) findViewById(searchHeaderView,
                R.id.wlsj_search_simple_icon);
        searchIcon.setImageDrawable(initDrawable(context,
                R.drawable.search_icon_gray));
        searchLayout
                .setBackgroundResource(R.drawable.bg_white_bian_gray_pad_2dp);
        // The whole header is clickable; it opens the city-entry activity with
        // DazibaoModule.RESULT_Common_Route as the request code.
        searchHeaderView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (!AvoidDoubleClick.clickAble()) {
                    return;
                }
                Intent intent = new Intent(context,
                        Wlsj_EnterCityActivity.class);
                ((FragmentActivity) context).startActivityForResult(intent,
                        DazibaoModule.RESULT_Common_Route);
            }
        });
    }

    private String getKeyWords(WLSJ_SearchAddress address) {
        // Joins both ends with SPLIT, so a route from A to B gives "A-B".
        return address.startAddress + SPLIT + address.endAddress;
    }

    private void getSearchBooths(WLSJ_SearchAddress address) {
        String keyWords = getKeyWords(address);
        // A search asks for page -1 and clears canLoadMore, so no load-more follows and an empty
        // result shows the search message.
        final int currentPage = -1;
        canLoadMore = false;
        MerchantsTask task = new MerchantsTask(context, transaction.getTransactionId() + ""
                , 4, keyWords, currentPage);
        task.setMerchantsDataListener(new MerchantsTask.MerchantsDataListener() {
            @Override
            public void onSuccess(String data) {
                notifySearchList(data);
            }

            @Override
            public void onFailed() {
                // Clears the list the adapter already holds, so the rows disappear without a new
                // setMdatas call.
                showBooth.clear();
                checkData();
                boothAdapter.notifyDatas();
            }

            @Override
            public void onStart() {

            }
        });
        task.executeFirst(taskTag);
    }

    final void notifySearchList(String jsonStr) {
        try {
            JSONObject json = new JSONObject(jsonStr);
            String options = "";
            if (json.has("options")) {
                options = json.getString("options");
            }
            List currentBooths = Merchants.getMerchants(options);
            // Replaces showBooth with a new list and leaves allBooths alone, so the adapter has to
            // be pointed at the new list before notifying.
            showBooth = Merchants.getMerchantsByRandomPriority(currentBooths);
            checkData();
            boothAdapter.setMdatas(showBooth);
            boothAdapter.notifyDatas();
            afterOperationList();

        } catch (JSONException e) {
            // An unparseable search response empties the list and still resets the refresh or
            // footer control.
            e.printStackTrace();

            showBooth.clear();
            checkData();
            boothAdapter.setMdatas(showBooth);
            boothAdapter.notifyDatas();
            afterOperationList();
        }
    }

    /**
     * 解析商家数据并按当前状态刷新列表
     */
    final void notifyNearByList(String jsonStr) {
        try {
            JSONObject json = new JSONObject(jsonStr);
            String options = "";
            if (json.has("options")) {
                options = json.getString("options");
            }
            List currentBooths = Merchants.getMerchants(options);
            // The order returned by getMerchantsByRandomPriority is kept in both lists.
            currentBooths = Merchants
                    .getMerchantsByRandomPriority(currentBooths);
            switch (currentState) {
                // A refresh drops all earlier pages and sets nextPage to 2, the page after
                // firstPage.
                case REFRESH:
                    allBooths.clear();
                    showBooth.clear();
                    for (Merchants m : (List<Merchants>) currentBooths) {
                        showBooth.add(m);
                        allBooths.add(m);
                    }
                    nextPage = firstPage + 1;
                    break;

                // Example: after a refresh of 10 merchants, a load-more of 5 gives 15 shown and
                // nextPage 3; an empty page adds nothing and keeps nextPage at 3, so the same page
                // is asked for again.
                case LoadMore:
                    for (Merchants m : (List<Merchants>) currentBooths) {
                        allBooths.add(m);
                    }
                    if (currentBooths.size() > 0) {
                        nextPage++;
                        showBooth.clear();
                        for (Object object : allBooths) {
                            Merchants mer = (Merchants) object;
                            showBooth.add(mer);
                        }
                    }
                    break;

                default:
                    break;
            }
            checkData();
            boothAdapter.setMdatas(showBooth);
            boothAdapter.notifyDatas();
            afterOperationList();
        } catch (JSONException e) {
            // Bad JSON leaves both lists as they were and only resets the list control.
            e.printStackTrace();
            afterOperationList();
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
            // Any other state gives page 0.
            default:
                break;
        }
        return currentPage;
    }

    /**
     * 根据条件 获取数据
     */
    final void syncBooths(boolean isInit) {
        getOrders(isInit);
    }

    private void getOrders(boolean isInit) {
        // Set before the request, so checkData shows the nearby message and load-more stays
        // enabled after any paged result.
        canLoadMore = true;
        // The keyword is fixed and the page comes from currentState, so the caller must set the
        // state first.
        MerchantsTask task = new MerchantsTask(transaction.getTransactionId()
                + "", 4, "物流专线",
                getCurrentPage(), context);
        task.hideDialog(isInit);
        task.setMerchantsDataListener(new MerchantsTask.MerchantsDataListener() {

            @Override
            public void onSuccess(String data) {
                notifyNearByList(data);
            }

            @Override
            public void onFailed() {
                // A failed refresh empties the list; a failed load-more keeps the pages shown.
                if (currentState == REFRESH) {
                    showBooth.clear();
                }
                checkData();
                boothAdapter.setMdatas(showBooth);
                boothAdapter.notifyDataSetChanged();
                afterOperationList();
            }

            @Override
            public void onStart() {

            }
        });
        task.executeFirst(taskTag);
    }

    final void afterOperationList() {
        // REFRESH ends the pull-to-refresh header and LoadMore hides the footer, matching
        // whichever control started the request.
        if (listView != null) {
            switch (currentState) {
                case REFRESH:
                    listView.onRefreshComplete();
                    break;
                case LoadMore:
                    listView.hideFooterView();
                    break;

                default:
                    break;
            }
        }
    }

    final void checkData() {
        // With no merchants the empty layout shows one of two messages, chosen by canLoadMore: the
        // first after a paged request, the second after a search.
        if (showBooth.size() == 0) {
            showNodataLayout();
            if (canLoadMore) {
                setNodataDesc("附近没有商家");
            } else {
                setNodataDesc("未搜索到相关商家");
            }
        } else {
            hideNodataLayout();
        }
    }

}
