/*
 * Binds order records to list rows that show the number, time, amount and a status label, plus a
 * horizontal strip of product thumbnails served by the nested HAdapter. The order list is taken by
 * reference through setOrders, so the caller calls notifyDataSetChanged after changing it. The
 * isBuyer flag picks which products each order shows through getCurrentBoothProduct. On a row
 * click that flag is copied onto the order, the order is stored in SubsidyOrderDetails.orderClass,
 * and the next screen opens. Order rows and thumbnails reuse views through one ViewHolder type,
 * each using its own fields.
 */
package com.dalrator.sdk.ui.module.lazyboss;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

import com.dalrator.apps.AyColorSetList;
import com.dalrator.sdk.R;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.SpotLiveEngine;
import com.dalrator.sdk.helpers.BitmapDisplaySize;
import com.dalrator.sdk.helpers.PostImageState;
import com.dalrator.sdk.pay.ShopOrder;
import com.dalrator.sdk.settings.DalratorConfSetting;
import com.dalrator.sdk.tools.AvoidDoubleClick;
import com.dalrator.sdk.tools.AyLog;
import com.dalrator.sdk.tools.imagecache.SpotliveImageView;
import com.dalrator.sdk.tools.merchants.Merchants;
import com.dalrator.sdk.ui.module.subsidy.order.SubsidyOrderDetails;
import com.dalrator.sdk.ui.module.suyun.order.OrderResponseItem;
import com.dalrator.sdk.ui.module.suyun.order.ResponseProduct;
import com.dalrator.sdk.ui.stage.SpotliveTabBarRootActivity;
import com.dalrator.sdk.ui.view.AyButton;
import com.dalrator.sdk.ui.view.TextView_Login;
import com.dalrator.sdk.ui.view.horizontallistview.HorizontalListView;

import java.util.ArrayList;
import java.util.List;

public class LazyBossOrderAdapter extends BaseAdapter {

    Context context;
    private LinearLayout.LayoutParams layoutParams;
    private List showOrders;
    /**
     * The thumbnail size is an integer. A 1080-pixel-wide screen gives 1080 * 4 / 15 = 288 pixels,
     * and multiplying before dividing leaves a single truncation.
     */
    private int goodsIconImgHeight = SpotliveTabBarRootActivity
            .getScreenWidth() * 4 / 15;
    /**
     * Defaults to true; isBuyerOrNot sets it before the list is shown.
     */
    boolean isBuyer = true;

    public LazyBossOrderAdapter(Context context) {
        super();
        this.context = context;
        // The strip's width wraps its content and its height is fixed to one thumbnail.
        layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                goodsIconImgHeight);
        showOrders = new ArrayList();
    }

    /**
     * The caller's list object itself is kept, so getCount and getView see later edits to it.
     */
    public void setOrders(List showOrders) {
        this.showOrders = showOrders;
    }

    public void isBuyerOrNot(boolean isBuyer) {
        this.isBuyer = isBuyer;
    }

    @Override
    public int getCount() {
        return showOrders.size();
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup group) {
        ViewHolder holder = null;
        // Views are inflated only for a fresh row; a recycled row brings its holder back through
        // its tag.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = View.inflate(context,
                    R.layout.shop_order_list, null);
            holder.orderNumber = (TextView_Login) convertView
                    .findViewById(R.id.shop_order_number);
            holder.orderMoney = (TextView_Login) convertView
                    .findViewById(R.id.shop_order_money);
            holder.orderTime = (TextView_Login) convertView
                    .findViewById(R.id.shop_order_time);
            holder.orderStatus = (TextView_Login) convertView
                    .findViewById(R.id.shop_order_status);
            holder.cancel_order = (AyButton) convertView
                    .findViewById(R.id.shop_order_cancle);
            holder.orderStatus_title = (TextView_Login) convertView
                    .findViewById(R.id.shop_order_status_title);
            holder.orderStatus.setTextColor(AyColorSetList.COLOR_ORDER_STATUS);
            // The cancel button is hidden once, at inflation, and nothing in this adapter shows it
            // again.
            holder.cancel_order.setVisibility(View.GONE);
            holder.horizontalListView = (HorizontalListView) convertView
                    .findViewById(R.id.shop_order_icon_list);
            holder.horizontalListView.setLayoutParams(layoutParams);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        final OrderResponseItem item = (OrderResponseItem) showOrders
                .get(position);
        // The listener is replaced on every bind so it captures the order now at this position,
        // not the one the recycled view showed before.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Repeated taps inside the guard's window are ignored. The order is published
                // through a static field before displayNextUi opens the next screen.
                if (AvoidDoubleClick.clickAble()) {
                    item.isBuyer = isBuyer;
                    SubsidyOrderDetails.orderClass = item;
                    MousekeTools.displayNextUi(null, null, 100068, "", null,
                            SpotLiveEngine.userInfo, context);
                }
            }
        });
        holder.orderTime.setText(ShopOrder.getStrTime(item.orderDate));
        holder.orderNumber.setText(item.invoiceNumber);
        holder.orderMoney.setText("¥" + item.totalDue);
        holder.orderStatus.setText(getOrderStateName(item));
        AyLog.d("TotalDue","没有totalDue" + item.totalDue);

        // Each row view keeps one HAdapter, and on reuse only its product list is swapped and
        // refreshed. The list is set before setAdapter because getCount reads products.
        if (null == holder.hAdapter) {
            holder.hAdapter = new HAdapter();
            holder.hAdapter.setCurrentGoodsList(item
                    .getCurrentBoothProduct(isBuyer));
            holder.horizontalListView.setAdapter(holder.hAdapter);
        } else {
            holder.hAdapter.setCurrentGoodsList(item
                    .getCurrentBoothProduct(isBuyer));
            holder.hAdapter.notifyDataSetChanged();
        }
        return convertView;
    }

    /**
     * serviceStatus 30 takes precedence over everything. Otherwise shippingStatus 15 gives one of
     * two labels, depending on whether merchants is null. Otherwise paymentStatus 200 or 220 gives
     * its label. Any other mix returns an empty string, for example serviceStatus 10,
     * shippingStatus 0 and paymentStatus 210.
     */
    private String getOrderStateName(OrderResponseItem item) {
        String stateName = "";
        int paymentStatus = item.paymentStatus;
        int serviceStatus = item.serviceStatus;
        int shippingStatus = item.shippingStatus;
        Merchants merchants = item.merchants;

        if (serviceStatus == 30) {
            stateName = "已完成";
        } else {
            if (shippingStatus == 15) {
                if (merchants == null) {
                    stateName = "已配送";
                } else {
                    stateName = "未安装";
                }
            } else {
                switch (paymentStatus) {
                case 200:
                    stateName = "待付款";
                    break;
                case 220:
                    stateName = "已付款";
                    break;
                }
            }
        }
        return stateName;
    }

    /**
     * Feeds one row's horizontal strip with square product thumbnails; products must be set before
     * the adapter is attached or counted.
     */
    class HAdapter extends BaseAdapter {

        List products;
        BitmapDisplaySize displaySize = new BitmapDisplaySize();
        LinearLayout.LayoutParams layoutParams;

        public HAdapter() {
            displaySize.setHeight(goodsIconImgHeight);
            displaySize.setWidth(goodsIconImgHeight);
            layoutParams = new LinearLayout.LayoutParams(goodsIconImgHeight,
                    goodsIconImgHeight);
            // One margin from getRightSize(3, 2, 4) is applied to all four sides of each tile.
            int margin = (int) MousekeTools.getRightSize(3, 2, 4);
            layoutParams.setMargins(margin, margin, margin, margin);
        }

        public void setCurrentGoodsList(List products) {
            this.products = products;
        }

        @Override
        public int getCount() {
            return products.size();
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup group) {
            ViewHolder holder = null;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = View.inflate(context,
                        R.layout.user_order_list_h_list_item, null);
                holder.siv = (SpotliveImageView) convertView
                        .findViewById(R.id.user_order_list_h_img);
                holder.siv.setLayoutParams(layoutParams);
                // The white background is set once, when the tile is inflated.
                convertView.setBackgroundColor(Color.WHITE);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            ResponseProduct product = ((ResponseProduct) products
                    .get(position));
            // The image state is built from the product image id as a string plus fixed size and
            // type arguments, then combined with the image ts to make the URL. It is kept on the
            // holder of the tile that loads it.
            holder.pis = MousekeTools.getImagePis(
                    product.product.getProductImg().id + "", "0",
                    DalratorConfSetting.backGroundImageSize, "pimgthumb",
                    "0_0");
            String imageUrl = MousekeTools
                    .makeMerchantsImageUrl(
                            product.product.getProductImg().ts,
                            holder.pis);
            // R.drawable.no_image_icone is passed to the image view together with the URL and the
            // image state.
            holder.siv.setImageUrl("true", imageUrl, holder.pis, null, R.drawable.no_image_icone, true);
            return convertView;
        }
    }

    /**
     * Being static, it holds no reference to the adapter. Order rows use the text, strip and
     * button fields, and thumbnails use siv and pis.
     */
    static class ViewHolder {
        SpotliveImageView siv;
        HorizontalListView horizontalListView;
        TextView_Login orderNumber;
        TextView_Login orderTime;
        TextView_Login orderMoney;
        TextView_Login orderStatus;
        TextView_Login orderStatus_title;
        HAdapter hAdapter;
        AyButton cancel_order;
        PostImageState pis;
    }

}
