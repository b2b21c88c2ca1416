/*
 * Shows up to cloumn × line item tiles, each an image with a title, in one or two horizontal rows.
 * Below each row sits a hidden panel holding a grid of buttons. The caller hands over a list with
 * setItems and then calls createView. createView sets the shared static text size first, then
 * builds the tiles, then wires both grids to one shared adapter. That adapter's list stays empty
 * until setShowItemsId loads the children of a chosen item. Tile and grid widths are fractions of
 * the screen width reported by SpotliveTabBarRootActivity.
 */
package com.dalrator.sdk.ui.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalrator.apps.AyColorSetList;
import com.dalrator.sdk.R;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.helpers.BitmapDisplaySize;
import com.dalrator.sdk.helpers.PostImageState;
import com.dalrator.sdk.ormdb.entities.CoreData.Item;
import com.dalrator.sdk.settings.DalratorConfSetting;
import com.dalrator.sdk.tools.imagecache.SpotliveImageView;
import com.dalrator.sdk.ui.stage.SpotliveTabBarRootActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Vertical container whose children are rebuilt from scratch on every createView call.
 */
public class Touch58LineView extends LinearLayout {

    /**
     * Static, so every instance and every Touch58Image share it; the most recent createView call
     * sets it. Until then it holds the int default of 0.
     */
    static int textSize;
    Context context;
    DalratorGridView gridView_top;
    LinearLayout save_top;
    DalratorGridView gridView_bottom;
    LinearLayout save_bottom;
    LinearLayout.LayoutParams touch58ImageParams;
    /**
     * The caller's list as passed to setItems; its elements are cast to Item when read.
     */
    List items;
    /**
     * The first cloumn × line entries of items, in order; this list drives both the tiles and the
     * row split.
     */
    List currentItems;
    /**
     * Tiles in display order, top row first, so list position equals each tile's index.
     */
    List touch58Images;
    /**
     * Public and static, so changing it affects every later createView call and the width of every
     * Touch58Image built afterwards.
     */
    public static int cloumn = 4;

    public static int line = 2;

    LinearLayout top;
    LinearLayout bottom;

    Touch58Adapter touch58Adapter;

    public Touch58LineView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
    }

    public Touch58LineView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public Touch58LineView(Context context) {
        super(context);
        this.context = context;
    }

    protected void onFinishInflate() {
        super.onFinishInflate();
    }

    /**
     * Must be called before createView, which calls size() on this list without a null check.
     */
    public void setItems(List items) {
        this.items = items;
    }

    public void createView() {
        // Clears children from an earlier call so rows don't pile up, and lays the view out anew.
        this.removeAllViews();
        // Set before any Touch58Image is constructed, because initImagelayout reads textSize for
        // the title.
        textSize = (int) MousekeTools.getRightSize(13, 10, 15);
        // An empty list returns here and leaves the view with no children, since they were already
        // removed.
        int size = items.size();
        if (size == 0)
            return;

        this.setOrientation(VERTICAL);
        // Each tile gets an equal share of the screen width; for example 1080 px / 4 columns gives
        // 270 px per tile.
        int imageLayoutWidth = SpotliveTabBarRootActivity.getScreenWidth()
                / cloumn;
        touch58ImageParams = new LayoutParams(imageLayoutWidth,
                LayoutParams.WRAP_CONTENT);
        currentItems = new ArrayList<Object>();
        // at most cloumn * line items are shown, split over two rows
        size = size > cloumn * line ? cloumn * line : size;
        // For example, 11 items with 4 columns and 2 lines keep the first 8; 3 items keep all 3.
        for (int i = 0; i < size; i++) {
            currentItems.add((Item) items.get(i));
        }
        top = new LinearLayout(context);
        top.setOrientation(HORIZONTAL);
        bottom = new LinearLayout(context);
        bottom.setOrientation(HORIZONTAL);
        size = currentItems.size();
        Touch58Image singleImage = null;
        touch58Images = new ArrayList();
        // The display size is derived from the first item only and reused for every tile, so all
        // tiles scale alike.
        BitmapDisplaySize bds = MousekeTools.getBitmapDisplaySizeFromItemAndWidth(imageLayoutWidth, (Item) items.get(0));
        // A single row: all items go in the top row, and only the top grid panel is created.
        if (size <= cloumn) {
            save_top = new LinearLayout(context);
            save_top.setOrientation(LinearLayout.VERTICAL);
            gridView_top = (DalratorGridView) View.inflate(context,
                    R.layout.gridview_touch58, null);
            save_top.addView(gridView_top);
            for (int i = 0; i < size; i++) {
                singleImage = new Touch58Image(context);
                singleImage.setBitmapDisplaySize(bds);
                singleImage.setLayoutParams(touch58ImageParams);
                singleImage.setIndex(i);
                touch58Images.add(singleImage);
                singleImage.setImageAndTitle((Item) currentItems.get(i));
                top.addView(singleImage);
            }
            this.addView(top);
            this.addView(save_top);
        } else {
            save_top = new LinearLayout(context);
            save_top.setOrientation(LinearLayout.VERTICAL);
            gridView_top = (DalratorGridView) View.inflate(context,
                    R.layout.gridview_touch58, null);
            save_top.addView(gridView_top);
            save_bottom = new LinearLayout(context);
            save_bottom.setOrientation(LinearLayout.VERTICAL);
            gridView_bottom = (DalratorGridView) View.inflate(context,
                    R.layout.gridview_touch58, null);
            save_bottom.addView(gridView_bottom);
            for (int i = 0; i < cloumn; i++) {
                singleImage = new Touch58Image(context);
                singleImage.setLayoutParams(touch58ImageParams);
                singleImage.setBitmapDisplaySize(bds);
                singleImage.setIndex(i);
                touch58Images.add(singleImage);
                singleImage.setImageAndTitle((Item) currentItems.get(i));
                top.addView(singleImage);
            }
            // Child order is top row, its panel, bottom row, its panel, so each panel, once shown,
            // opens directly under its own row.
            this.addView(top);
            this.addView(save_top);
            for (int i = cloumn; i < size; i++) {
                singleImage = new Touch58Image(context);
                singleImage.setLayoutParams(touch58ImageParams);
                singleImage.setBitmapDisplaySize(bds);
                // The index stays the absolute position in currentItems rather than restarting at
                // zero for the second row.
                singleImage.setIndex(i);
                touch58Images.add(singleImage);
                singleImage.setImageAndTitle((Item) currentItems.get(i));
                bottom.addView(singleImage);
            }
            this.addView(bottom);
            this.addView(save_bottom);
        }

        // A single adapter instance backs both grids, so loading new children through it changes
        // what both grids show.
        touch58Adapter = new Touch58Adapter(context);

        if (save_top != null) {

            // The column width is a quarter of the screen, e.g. 1080 / 4 = 270 px, fixed at 4
            // regardless of cloumn.
            gridView_top.setColumnWidth(SpotliveTabBarRootActivity
                    .getScreenWidth() / 4);
            gridView_top.setAdapter(touch58Adapter);
            // Panels start hidden; showView and hideView toggle them later.
            save_top.setVisibility(GONE);
            save_top.setBackgroundColor(getResources().getColor(
                    R.color.touch58_gridview_bg));
        }
        if (save_bottom != null) {

            gridView_bottom.setColumnWidth(SpotliveTabBarRootActivity
                    .getScreenWidth() / 4);
            gridView_bottom.setAdapter(touch58Adapter);
            save_bottom.setVisibility(GONE);
            save_bottom.setBackgroundColor(getResources().getColor(
                    R.color.touch58_gridview_bg));
        }

        int imageCount = touch58Images.size();
        for (int i = 0; i < imageCount; i++) {
            Touch58Image singImg = (Touch58Image) touch58Images.get(i);
            singImg.setOnClickListener(new View.OnClickListener() {

                public void onClick(View v) {
                }
            });
        }
    }

    /**
     * Supplies one AyButton per child item for the grid panels; its items come from
     * setShowItemsId.
     */
    class Touch58Adapter extends BaseAdapter {

        Context context;
        AbsListView.LayoutParams params;
        List showItems;
        long itemId;
        LinearLayout layout;

        public Touch58Adapter(Context context) {
            this.context = context;
            // Each cell's width is a third of the display width.
            int width = SpotliveTabBarRootActivity.dm.widthPixels / 3;
            params = new AbsListView.LayoutParams(width,
                    AbsListView.LayoutParams.WRAP_CONTENT);
            // Starts as an empty list, so getCount returns 0 and the grids show nothing until
            // setShowItemsId runs.
            if (showItems == null) {
                showItems = new ArrayList();
            }
        }

        /**
         * Records the item id and replaces the list with whatever MousekeTools.getShowItems
         * returns for that id. The owner must then refresh the grid itself, since no change
         * notification is sent here.
         */
        public void setShowItemsId(long itemId) {
            this.itemId = itemId;
            showItems.clear();
            showItems = MousekeTools.getShowItems(itemId, 0, 1);
        }

        @Override
        public int getCount() {
            return showItems.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns the position itself rather than the Item at that position.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            // A new button is built only when there is no view to recycle. The holder is stored as
            // the view's tag so a recycled view skips the setup below.
            if (convertView == null) {
                holder = new ViewHolder();
                holder.ayButton = new AyButton(context);
                holder.ayButton.setLayoutParams(params);
                holder.ayButton.setBackGroundResource(R.drawable.touch58_aybutton_unselect,
                        R.drawable.touch58_aybutton_select, Color.WHITE, Color.GRAY);
                // Uses the static size from the latest createView call.
                holder.ayButton.setTextSize(textSize);

                convertView = holder.ayButton;
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            Item item = (Item) showItems.get(position);
            // The title is set on every bind because a recycled button still shows the text of its
            // previous position.
            holder.ayButton.setText(item.getTitle());
            holder.ayButton.setOnClickListener(new View.OnClickListener() {

                public void onClick(View v) {
                }
            });

            return convertView;
        }

    }

    class ViewHolder {
        AyButton ayButton;
    }

    /**
     * Changes visibility only when it differs, avoiding a redundant call; hideView uses the same
     * check with GONE.
     */
    final void showView(View view) {
        if (view.getVisibility() != VISIBLE)
            view.setVisibility(View.VISIBLE);
    }

    final void hideView(View view) {
        if (view.getVisibility() != GONE)
            view.setVisibility(View.GONE);
    }

    /**
     * One tile: a square image, a single-line title, and a marker image beneath that shows when
     * the tile is selected.
     */
    public static class Touch58Image extends LinearLayout {

        SpotliveImageView img_main;
        ImageView img_btn;
        TextView title;
        Context context;
        LinearLayout.LayoutParams mainImageParams;
        AfterClickListener afterClickListener;
        /**
         * Mirrors the marker's visibility; only showImg_btn and hideImg_btn change it.
         */
        public boolean isSelect = false;
        /**
         * Must be set before setImageAndTitle, which passes it to the image view; createView sets
         * it before that call.
         */
        BitmapDisplaySize displaySize;
        /**
         * Position of this tile within the parent's tile list, assigned by createView.
         */
        int index;

        public Touch58Image(Context context, AttributeSet attrs, int defStyle) {
            super(context, attrs, defStyle);
            this.context = context;
            initImagelayout();
        }

        public Touch58Image(Context context, AttributeSet attrs) {
            super(context, attrs);
            this.context = context;
            initImagelayout();
        }

        public Touch58Image(Context context) {
            super(context);
            this.context = context;
            initImagelayout();
        }

        public void setBitmapDisplaySize(BitmapDisplaySize bds) {
            this.displaySize = bds;
        }

        public void setAfterClickListener(AfterClickListener afterClickListener) {
            this.afterClickListener = afterClickListener;
        }

        protected void onFinishInflate() {
            super.onFinishInflate();
        }

        public int getIndex() {
            return index;
        }

        public void setIndex(int index) {
            this.index = index;
        }

        /**
         * The image is a square of screen width / (cloumn + 2). For example, 1080 / 6 = 180 px,
         * which is narrower than the 270 px tile, leaving side margins.
         */
        private void initImagelayout() {
            int imagePadding = (int) MousekeTools.getRightSize(4, 3, 5);
            int imageLayoutWidth = SpotliveTabBarRootActivity.getScreenWidth()
                    / (cloumn + 2);

            mainImageParams = new LinearLayout.LayoutParams(imageLayoutWidth,
                    imageLayoutWidth);

            isSelect = false;
            this.setClickable(true);
            this.setEnabled(true);
            this.setOrientation(LinearLayout.VERTICAL);
            this.setGravity(Gravity.CENTER_HORIZONTAL);
            // No bottom padding, so the marker image sits right at the tile's lower edge.
            this.setPadding(imagePadding, imagePadding, imagePadding, 0);
            img_main = new SpotliveImageView(context);
            img_main.setLayoutParams(mainImageParams);
            img_main.setPadding(imagePadding * 2, imagePadding * 2,
                    imagePadding * 2, imagePadding * 2);
            title = new TextView(context);
            title.setSingleLine();
            // Reads the static textSize, so the parent must have set it before this tile is
            // constructed.
            title.setTextSize(textSize);
            title.setGravity(Gravity.CENTER_HORIZONTAL);
            title.setTextColor(AyColorSetList.COLOR_THEME_PRIMARY);
            img_btn = new ImageView(context);
            this.addView(img_main);
            this.addView(title);
            this.addView(img_btn);
            // Every tile starts unselected, with the marker hidden.
            hideImg_btn();

        }

        public void showImg_btn() {
            img_btn.setVisibility(View.VISIBLE);
            isSelect = true;
        }

        public void hideImg_btn() {
            // INVISIBLE rather than GONE keeps the marker's space, so the tile's height stays the
            // same when selection toggles.
            img_btn.setVisibility(View.INVISIBLE);
            isSelect = false;
        }

        public void setImageAndTitle(Item item) {
            // The image state is keyed by the item's id, and the URL is built from that state plus
            // the item's time.
            PostImageState pis = MousekeTools.getImagePis(item.getItemId()
                    + "", "0", DalratorConfSetting.backGroundImageSize,
                    "explorer", "0_0");
            String imageUrl = MousekeTools.makeImageUrl(null, item.getTime()
                            + "", pis);

            // Passes the item's own image value together with the built URL, the state, and the
            // display size set earlier.
            img_main.setImageUrl(item.getImage(), imageUrl,
                            pis, displaySize,null);
            title.setText(item.getTitle());
            img_btn.setImageResource(R.drawable.sanjiao);

        }

        /**
         * Callback slot set through setAfterClickListener.
         */
        interface AfterClickListener {
            public void afterClick();
        }

    }

}
