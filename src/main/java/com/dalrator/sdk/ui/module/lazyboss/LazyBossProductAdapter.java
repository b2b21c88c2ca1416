/*
 * Binds merchant products into list rows that show an icon, name, two-line description, price,
 * unit and an editable quantity field, and keeps the typed quantities and the shopping cart in
 * step. Each quantity edit is stored in editorValue under the product id, parsed into a count and
 * sent to the shared cart as a Goods, and then the cart listener is told. A row tap opens a
 * details screen or an edit screen, depending on the mode set by showProductDetails or
 * showEditProduct. The edit mode also hides the quantity field and the unit. Callers replace the
 * list with setProducts and redraw it with notifyDatas.
 */
package com.dalrator.sdk.ui.module.lazyboss;

import android.content.Context;
import android.graphics.Color;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalrator.apps.AyColorSetList;
import com.dalrator.sdk.R;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.SpotLiveEngine;
import com.dalrator.sdk.helpers.PostImageState;
import com.dalrator.sdk.pay.Goods;
import com.dalrator.sdk.pay.ShoppingPeople;
import com.dalrator.sdk.settings.DalratorConfSetting;
import com.dalrator.sdk.tools.AvoidDoubleClick;
import com.dalrator.sdk.tools.AyLog;
import com.dalrator.sdk.tools.imagecache.SpotliveImageView;
import com.dalrator.sdk.tools.merchants.MerchantsBasePrice;
import com.dalrator.sdk.tools.merchants.MerchantsImage;
import com.dalrator.sdk.tools.merchants.MerchantsPricing;
import com.dalrator.sdk.tools.merchants.MerchantsProduct;
import com.dalrator.sdk.ui.module.subsidy.MerchantsGoodsDetailsModule;
import com.dalrator.sdk.ui.stage.SpotliveTabBarRootActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LazyBossProductAdapter extends BaseAdapter {

	Context context;
	/**
	 * Entries are cast to MerchantsProduct both in getView and in the watcher, and row positions
	 * index straight into this list.
	 */
	List products;
	private int iconWidth;
	private LinearLayout.LayoutParams minIconP;
	private int layoutPad;
	/**
	 * Called after every quantity change; may be null, in which case nothing is notified.
	 */
	LazyBossProductFragment.LazyBossShoppingCatListener catListener;

	public void setShoppingCatListener(LazyBossProductFragment.LazyBossShoppingCatListener catListener) {
		this.catListener = catListener;
	}

	private static final int showDetails = 1;
	private static final int editDetails = showDetails + 1;

	/**
	 * Read when a row is tapped, not when it is bound, so switching mode changes what rows already
	 * on screen open.
	 */
	int currentAction = showDetails;

	/**
	 * Taps open the details screen, and the quantity field and unit show again from the next bind
	 * on.
	 */
	public void showProductDetails() {
		currentAction = showDetails;
		showEditNum = true;
	}

	/**
	 * Taps open the edit screen, and the quantity field and unit are hidden from the next bind on.
	 */
	public void showEditProduct() {
		currentAction = editDetails;
		showEditNum = false;
	}

	/**
	 * Row fields shrink this further by 1 or 2, so the name is the largest text in a row.
	 */
	private int txtSize = DalratorConfSetting.window_title_txtsize - 3;
	private int minHeight;
	/**
	 * Position of the row whose quantity field was last tapped, used to give it focus again when
	 * it is rebound; -1 means no row was tapped.
	 */
	Integer index = -1;

	public LazyBossProductAdapter(Context context) {
		this.context = context;
		products = new ArrayList();
		// Sizes follow screen width; for a 1080-pixel screen the icon is 270 by 216, the row
		// padding is 18 and the quantity field is 135 wide.
		iconWidth = SpotliveTabBarRootActivity.getScreenWidth() / 4;
		minHeight = iconWidth * 4 / 5;
		minIconP = new LinearLayout.LayoutParams(iconWidth, minHeight);
		minIconP.gravity = Gravity.CENTER;
		layoutPad = SpotliveTabBarRootActivity.getScreenWidth() / 60;
		numP = new LinearLayout.LayoutParams(iconWidth / 2,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		// Field initializers run before the constructor body, so editorValue already exists when
		// init clears it.
		init();
	}

	private void init() {
		editorValue.clear();
	}

	/**
	 * Only swaps the reference; typed quantities in editorValue are kept, and the view updates
	 * only after notifyDatas.
	 */
	public void setProducts(List products) {
		this.products = products;
	}

	/**
	 * A null or empty list does not trigger a redraw, so the rows already shown stay on screen.
	 */
	public void notifyDatas() {
		if (products != null && products.size() != 0) {
			notifyDataSetChanged();
		}
	}

	/**
	 * products must not be null when the list view asks for the count.
	 */
	public int getCount() {
		return products.size();
	}

	/**
	 * Returns the position itself, not the product.
	 */
	public Object getItem(int position) {
		return position;
	}

	public long getItemId(int position) {
		return 0;
	}

	/**
	 * The quantity field is half as wide as the icon.
	 */
	LinearLayout.LayoutParams numP;
	/**
	 * Typed quantity text by product id. It lives here, not in the recycled views, so it
	 * survives scrolling and a new list.
	 */
	public Map editorValue = new HashMap();
	/**
	 * Controls whether the quantity field and unit are visible; it is read at bind time, so a
	 * change shows after the next redraw.
	 */
	private boolean showEditNum = true;

	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A new row view gets its listeners and watcher only once here; recycled views keep them
		// and only have their data rebound.
		if (null == convertView) {
			holder = new ViewHolder();
			convertView = View.inflate(context, R.layout.lazy_boss_product_item, null);
			convertView.setPadding(layoutPad, layoutPad, layoutPad, layoutPad);
			holder.goodsIcon = (SpotliveImageView) convertView.findViewById(R.id.lb_goods_icon);
			holder.goodsName = (TextView) convertView.findViewById(R.id.lb_goods_name);
			holder.goodsDesc = (TextView) convertView.findViewById(R.id.lb_goods_desc);
			holder.goodsPrice = (TextView) convertView.findViewById(R.id.lb_goods_price);
			holder.goodsDanwei = (TextView) convertView.findViewById(R.id.lb_goods_danwei);
			holder.goodsNum = (EditText) convertView.findViewById(R.id.lb_goods_num);

			holder.goodsNum.setBackgroundResource(R.drawable.edit_cat_num_bg);
			holder.goodsNum.setGravity(Gravity.CENTER);

			holder.goodsName.setSingleLine();
			holder.goodsName.setEllipsize(TextUtils.TruncateAt.END);
			holder.goodsDesc.setLines(2);
			holder.goodsDesc.setEllipsize(TextUtils.TruncateAt.END);

			holder.goodsIcon.setLayoutParams(minIconP);
			holder.goodsNum.setLayoutParams(numP);
			holder.goodsName.setTextSize(txtSize);
			holder.goodsDesc.setTextSize(txtSize - 2);
			holder.goodsPrice.setTextSize(txtSize - 1);
			holder.goodsDanwei.setTextSize(txtSize - 2);
			holder.goodsNum.setTextSize(txtSize - 2);

			holder.goodsPrice.setTextColor(AyColorSetList.COLOR_PRICE);
			holder.goodsDesc.setTextColor(Color.GRAY);

			// The tag holds the bound row's position; the touch listener and the watcher read it
			// to find which product the field belongs to.
			holder.goodsNum.setTag(position);
			// Remember which row's quantity field was touched so it keeps focus after rebinding
			holder.goodsNum.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					// Only the finger lift is recorded, and returning false lets the EditText
					// still take focus and place the cursor as usual.
					if (event.getAction() == MotionEvent.ACTION_UP) {
						index = (Integer) v.getTag();
					}
					return false;
				}
			});
			holder.watcher = new MyTextWatcher(holder);
			holder.goodsNum.addTextChangedListener(holder.watcher);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
			// The tag must be updated before the text is restored below, since the watcher reads
			// it to choose which product the value is stored and carted under.
			holder.goodsNum.setTag(position);
		}

		final MerchantsProduct product = (MerchantsProduct) products.get(position);

		// setText also fires the watcher, so restoring a value puts the goods into the cart again.
		// The cursor is moved to the end of the text. A product with no typed value shows an
		// empty field, not the text of the row this view showed before.
		String typedQuantity = (String) editorValue.get(product.getId());
		if (typedQuantity != null) {
			holder.goodsNum.setText(typedQuantity);
			holder.goodsNum.setSelection(holder.goodsNum.getText().length());
		} else {
			// Cleared without the watcher, so the cart keeps what it holds.
			holder.goodsNum.removeTextChangedListener(holder.watcher);
			holder.goodsNum.setText("");
			holder.goodsNum.addTextChangedListener(holder.watcher);
		}
		
		if (showEditNum) {
			holder.goodsDanwei.setVisibility(View.VISIBLE);
			holder.goodsNum.setVisibility(View.VISIBLE);
		} else {
			holder.goodsDanwei.setVisibility(View.GONE);
			holder.goodsNum.setVisibility(View.GONE);
		}
		
		String danwei = "";
		// Any exception in the inventory lookup leaves the unit empty.
		try {
			danwei = product.getInventory().getDefaultInventory().quantityUnit;
		} catch (Exception e) {
			
		}
		// The literal text "null" counts as having no unit.
		if ("null".equals(danwei))
			danwei = "";
		// With a unit, its visibility follows the edit mode; without one, placeholder text is set
		// but kept INVISIBLE so it still takes its space and the rows stay aligned.
		if (null != danwei && !"".equals(danwei)) {
			if (showEditNum)
				holder.goodsDanwei.setVisibility(View.VISIBLE);
			else
				holder.goodsDanwei.setVisibility(View.GONE);
			holder.goodsDanwei.setText(danwei);
		} else {
			holder.goodsDanwei.setText("无");
			holder.goodsDanwei.setVisibility(View.INVISIBLE);
		}

		holder.goodsDesc.setText(product.getShortDescription());
		String name = product.getName();
		holder.goodsName.setText(name);
		MerchantsPricing pricing = product.getPricing();
		MerchantsBasePrice price = null;
		if (pricing != null) {
			price = pricing.getDefaultPrice();
		}
		// Both branches give non-empty text, so the check below always passes and the price view
		// is always shown.
		String goodsPrice = "";
		if (price != null)
			goodsPrice = "¥" + price.price;
		else
			goodsPrice = "未设置";
		if (!goodsPrice.equals("")) {
			holder.goodsPrice.setVisibility(View.VISIBLE);
			holder.goodsPrice.setText(goodsPrice);
		}

		// The fallback image is set first so a recycled row never keeps the previous product's
		// picture while a new one loads or when there is no image.
		holder.goodsIcon.setImageResource(DalratorConfSetting.defaultFallbackResource);
		List<MerchantsImage> images = product.getProductImgs();
		MerchantsImage img = null;
		// Only the first image is used; the image list must not be null.
		if (images.size() > 0) {
			img = images.get(0);
		}
		if (img != null) {

			// The holder keeps this image state, and the same object is handed to setImageUrl
			// below.
			holder.pis = MousekeTools.getImagePis(img.id + "", "0",
					DalratorConfSetting.backGroundImageSize, "pimgthumb",
					"0_0");

			String url = MousekeTools.makeMerchantsImageUrl(img, holder.pis);
			AyLog.d("SearchGoodsAdapter", url);
			holder.goodsIcon.setImageUrl("true", url, holder.pis, null,
					DalratorConfSetting.defaultFallbackResource, false);
		}
		// Clearing focus on every bind and asking for it only on the tapped position keeps focus
		// on that product's field even when a view is recycled to another row.
		holder.goodsNum.clearFocus();
		if (index != -1 && index == position) {
			holder.goodsNum.requestFocus();
		}

		// A new listener is set on every bind so the click acts on the product now shown, not the
		// one the view was first made for.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Taps that come too soon after the previous one are ignored.
				if (AvoidDoubleClick.clickAble()) {
					switch (currentAction) {
					case showDetails:
						// The product is passed through a static field set before the next screen
						// is opened.
						MerchantsGoodsDetailsModule.currentProduct = product;
						MousekeTools.displayNextUi(null, null, 100065, "",
								null, SpotLiveEngine.userInfo, context);
						break;
					case editDetails:
						LazyBossReleaseProductModule.editProduct = product;
						MousekeTools.displayNextUi(null, null, 100105, "",
								null, SpotLiveEngine.userInfo, context);

						break;
					}
				}
			}
		});

		return convertView;
	}

	/**
	 * One holder per row view, stored as the view's tag, so each recycled view holds its own
	 * watcher.
	 */
	static class ViewHolder {
		SpotliveImageView goodsIcon;
		TextView goodsName;
		TextView goodsDesc;
		TextView goodsPrice;
		TextView goodsDanwei;
		EditText goodsNum;
		PostImageState pis;
		MyTextWatcher watcher;
	}

	/**
	 * Bound to a holder, not a position; the position is read from the field's tag when the text
	 * changes.
	 */
	class MyTextWatcher implements TextWatcher {
		private ViewHolder mHolder;

		public MyTextWatcher(ViewHolder holder) {
			mHolder = holder;
		}

		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}

		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		/**
		 * Empty text is stored and carted as "0". For example, typing 12 stores "12" and sends a
		 * count of 12, while text that does not parse is stored as typed and sent with a count of
		 * 0.
		 */
		public void afterTextChanged(Editable s) {
			String value;
			if (s == null) {
				value = "0";
			} else {
				value = s.toString();
				if (value == null || "".equals(value)) {
					value = "0";
				}
			}
			int position = (Integer) mHolder.goodsNum.getTag();
			MerchantsProduct product = (MerchantsProduct) LazyBossProductAdapter.this.products.get(position);
			// Keyed by the same product id that getView reads to restore the text, so the value
			// follows the product, not the row.
			editorValue.put(product.getId(), value);
			int num = 0;
			try {
				num = Integer.parseInt(value);
			} catch (Exception e) {
			}

			// A fresh Goods is built for each change and carries the field's whole count, not the
			// difference from the last value.
			Goods goods = MerchantsGoodsDetailsModule.getGoodsFromMerchantsGoods(
					product, null);
			goods.setGoodsNum(num);
			ShoppingPeople.shoppingPeople.addFastGoodsToShoppingCart(goods);
			if (catListener != null) {
				catListener.onUpdateCate();
			}
		}
	}
}
