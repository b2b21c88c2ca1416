/*
 * Renders a list of merchants as rows, each showing the merchant's first image or a fallback, its
 * name, an optional label, and, unless addresses are hidden, the province and city and the
 * distance to its first address. A row view is inflated once and reused through a holder stored in
 * its tag. Sizes, colours and layout params are set only when a row is inflated, while every bind
 * rewrites the row's content and resets each visibility both ways. setItems replaces the backing
 * list, whose elements getView casts to Merchants.
 */
package com.dalrator.sdk.ui.module.miaomu;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalrator.apps.AyColorSetList;
import com.dalrator.sdk.R;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.helpers.PostImageState;
import com.dalrator.sdk.settings.DalratorConfSetting;
import com.dalrator.sdk.tools.imagecache.SpotliveImageView;
import com.dalrator.sdk.tools.merchants.Merchants;
import com.dalrator.sdk.tools.merchants.MerchantsAddress;
import com.dalrator.sdk.tools.merchants.MerchantsImage;
import com.dalrator.sdk.tools.merchants.MerchantsTool;
import com.dalrator.sdk.ui.stage.SpotliveTabBarRootActivity;

import java.util.ArrayList;
import java.util.List;

public class MMMerchantAdapter extends BaseAdapter {

    List items;
    int count;
    Context context;
    /**
     * Base text size for a row, three below the window title size; the name uses it as is and the
     * label, address and distance two points less, so a title size of 18 gives 15 for the name and
     * 13 for the other lines.
     */
    int txtSize = DalratorConfSetting.window_title_txtsize - 3;
    int minHeight;
    LinearLayout.LayoutParams currentIconP;
    LinearLayout.LayoutParams minIconP;
    private boolean hideAddress = false;
    LinearLayout.LayoutParams rightIconP;
    int layoutPad;
    int iconWidth;

    public MMMerchantAdapter(Context context, int iconWidth, int layoutPad) {
        this.context = context;
        // Image height is four fifths of the given width, so an iconWidth of 100 gives a 100 by 80
        // image box, centred in its row.
        minHeight = iconWidth * 4 / 5;
        minIconP = new LinearLayout.LayoutParams(iconWidth, minHeight);
        minIconP.gravity = Gravity.CENTER;

        // The right-hand view is a square whose side comes from a twentieth of the screen width
        // passed through getRightSize; on a 1080-pixel screen that input is 54.
        int rightSize = (int) MousekeTools.getRightSize(SpotliveTabBarRootActivity.getScreenWidth() / 20, 0, 0);
        rightIconP = new LinearLayout.LayoutParams(rightSize, rightSize);
        rightIconP.gravity = Gravity.CENTER;

        // Starts empty so getCount returns zero until setItems supplies merchants.
        this.items = new ArrayList();
        this.iconWidth = iconWidth;
        this.layoutPad = layoutPad;
    }

    /**
     * Keeps the given list by reference and does not itself refresh the list view; every element
     * must be a Merchants object, since getView casts each one.
     */
    public void setItems(List items) {
        this.items = items;
    }

    @Override
    public int getCount() {
        // Also stores the size in count on each call.
        count = items.size();
        return count;
    }

    @Override
    public Object getItem(int position) {
        // Hands back the position as an Integer, not the merchant.
        return position;
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0.
        return 0;
    }

    /**
     * Holds a row's child views in the row's tag so a recycled row is rebound without new
     * findViewById lookups; pis keeps the image request state last built for that row.
     */
    static class MyViewHolder {
        SpotliveImageView siv;
        TextView name, lable, address, distance;
        PostImageState pis;
    }

    /**
     * Read on each bind, so the flag applies to rows drawn after it is set.
     */
    public void hideAddress(boolean hideAddress) {
        this.hideAddress = hideAddress;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        MyViewHolder holder;
        // Sizes, colours, line limits and layout params are fixed here, once per inflated row;
        // everything after this branch runs on every bind and overwrites what a recycled row
        // showed.
        if (convertView == null) {

            holder = new MyViewHolder();
            convertView = View.inflate(context, R.layout.mm_merchant_item, null);
            convertView.setPadding(layoutPad, layoutPad, layoutPad, layoutPad);
            holder.siv = (SpotliveImageView) convertView.findViewById(R.id.mm_merchant_item_icon);
            holder.name = (TextView) convertView.findViewById(R.id.mm_merchant_item_name);
            
            holder.lable = (TextView) convertView.findViewById(R.id.mm_merchant_item_lable);
            
            holder.address = (TextView) convertView.findViewById(R.id.mm_merchant_item_address);
            View rightView = convertView.findViewById(R.id.mm_merchant_item_right);
            rightView.setLayoutParams(rightIconP);
            holder.distance = (TextView) convertView.findViewById(R.id.mm_merchant_item_dis);

            holder.siv.setScaleType(ImageView.ScaleType.CENTER_CROP);
            holder.siv.setLayoutParams(minIconP);

            holder.name.setTextSize(txtSize);
            
            holder.lable.setTextSize(txtSize - 2);
            
            holder.address.setTextSize(txtSize - 2);
            holder.distance.setTextSize(txtSize - 2);

            // Name and label stay on one line and end with an ellipsis when too long; address and
            // distance get no line limit.
            holder.name.setLines(1);
            holder.name.setEllipsize(TextUtils.TruncateAt.END);
            
            holder.lable.setLines(1);
            holder.lable.setEllipsize(TextUtils.TruncateAt.END);

            holder.name.setTextColor(AyColorSetList.COLOR_MERCHANT_TEXT);
            
            holder.lable.setTextColor(AyColorSetList.COLOR_MERCHANT_TEXT);
            
            holder.address.setTextColor(AyColorSetList.COLOR_ADDRESS);
            holder.distance.setTextColor(AyColorSetList.COLOR_ADDRESS);

            convertView.setTag(holder);
        } else {
            holder = (MyViewHolder) convertView.getTag();
        }

        Merchants merchants = (Merchants) items.get(position);
        List imageList = merchants.getImages();
        // The fallback goes in before any download so a recycled row does not keep the previous
        // merchant's picture while the new one loads.
        holder.siv.setImageResource(DalratorConfSetting.defaultFallbackResource);
        if (imageList != null && imageList.size() > 0) {

            MerchantsImage image = (MerchantsImage) imageList.get(0);
            holder.siv.setImageResource(DalratorConfSetting.defaultFallbackResource);
            // Only the first image is used: its id builds a thumbnail request state,
            // makeMerchantsImageUrl turns image and state into a URL, and setImageUrl loads it
            // with the fallback resource passed again.
            holder.pis = MousekeTools.getImagePis(
                    image.id, "0", DalratorConfSetting.backGroundImageSize,
                    "pimgthumb", "0_0");
            String iconUrl = MousekeTools.makeMerchantsImageUrl(image, holder.pis);
            holder.siv.setImageUrl("true", iconUrl, holder.pis, null,
                            DalratorConfSetting.defaultFallbackResource);
        } else {
            // Without images the image box keeps the fixed size set at inflation.
            holder.siv.setLayoutParams(minIconP);
        }

        holder.name.setText(merchants.getName());

        String lable = merchants.getLable();
        
        // The label is hidden when empty or the literal text "null"; both branches set visibility
        // because the row may be recycled.
        if (lable.equals("") || "null".equals(lable)) {
            
            holder.lable.setVisibility(View.GONE);
            
        } else {
            
            holder.lable.setVisibility(View.VISIBLE);
            holder.lable.setText(lable);
            
        }

        if (!hideAddress) {

            // Only the first address is shown; the distance line appears whenever an address
            // exists, while the region line also needs a non-empty province plus city.
            List addressesList = merchants.getAddressesList();
            if (addressesList.size() > 0) {

                MerchantsAddress address = (MerchantsAddress) addressesList.get(0);
                String distanceInfo = MerchantsTool.getDistanceToSaleAddress(address);
                holder.distance.setText(distanceInfo);

                String province = address.province;
                String city = address.city;
                // Province and city are joined with no separator, e.g. "Zhejiang" and "Hangzhou"
                // give "ZhejiangHangzhou".
                String info = province + city;

                holder.distance.setVisibility(View.VISIBLE);

                if (info.equals("")) {
                    holder.address.setVisibility(View.GONE);
                } else {
                    holder.address.setText(info);
                    holder.address.setVisibility(View.VISIBLE);
                }

            } else {
                // A merchant without an address shows neither line, whatever the row showed before.
                holder.address.setVisibility(View.GONE);
                holder.distance.setVisibility(View.GONE);
            }
        } else {
            // With addresses hidden, both lines are removed whatever the merchant's data.
            holder.address.setVisibility(View.GONE);
            holder.distance.setVisibility(View.GONE);
        }

        return convertView;
    }

}
