/*
 * Lists the products of one category in a refreshable list, with a shopping-cart button in the
 * title bar. setAndStart builds the cart button, list and adapter; updateList then parses the
 * current item's options text into categories and shows the first category's products. Tapping a
 * row puts that product into the static MerchantsGoodsDetailsModule.currentProduct before opening
 * the next screen, which is how the product reaches it. Adapter rows call back to refresh the cart
 * count.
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
import com.dalrator.sdk.tools.merchants.MerchantsCategory;
import com.dalrator.sdk.tools.merchants.MerchantsProduct;
import com.dalrator.sdk.ui.module.base.SpotliveModule;
import com.dalrator.sdk.ui.module.subsidy.MerchantsGoodsDetailsModule;
import com.dalrator.sdk.ui.stage.SpotliveTabBarRootActivity;
import com.dalrator.sdk.ui.view.RefreshListView;

import java.util.ArrayList;
import java.util.List;

public class LazyBossSaleCatesModule extends SpotliveModule {

	private RelativeLayout.LayoutParams catP;
	ShoppingCatButton cat;
	LazyBossProductAdapter lbProductAdapter;
	List showProducts;

	public LazyBossSaleCatesModule(Context context) {
		super(context);

		listView = new RefreshListView(context);

		// Starts empty so the adapter has a non-null list before any item data is parsed.
		showProducts = new ArrayList();
	}

	/**
	 * super.setAndStart runs first, then initMainLayout, which creates lbProductAdapter;
	 * updateList relies on that adapter already existing.
	 */
	public void setAndStart(AyTransaction transaction) {
		super.setAndStart(transaction);
		initMainLayout();
	}

	public void updateList() {
		super.updateList();
		hideNodataLayout();
		initCurrentItem();
	}

	public void spotliveOnResume() {
		super.spotliveOnResume();
		if (cat != null) {
			cat.updateShoppingCatNum();
		}
	}

	/**
	 * The transaction's item supplies both the title and the product data.
	 */
	private void initCurrentItem() {
		item = MousekeTools.getItemWithTransaction(transaction);
		if (item != null) {
			setTitle(item.getTitle());
			List cates = MerchantsCategory.getMerchantsCategoriesFromStr(getGoodsStr(item));
			// Only the first category is shown. With no categories, the previous list stays
			// unchanged.
			if (cates.size() > 0) {
				showProducts = ((MerchantsCategory) cates.get(0)).getAllProducts();

				lbProductAdapter.setProducts(showProducts);
				lbProductAdapter.notifyDataSetChanged();
			}
		}
	}

	/**
	 * The item's options text is what gets parsed into categories.
	 */
	private String getGoodsStr(Item item) {
		return item.getOptions();
	}

	/**
	 * Unlike the product manager module, the cart button is always shown here.
	 */
	private void initShoppingCat() {
		cat = (ShoppingCatButton) findViewById(R.id.title_cat);
		cat.setVisibility(View.VISIBLE);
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

	private void initMainLayout() {
		initShoppingCat();

		// The list is created in the constructor, so it exists before it is added here.
		currentLayout.addView(listView, params);
		lbProductAdapter = new LazyBossProductAdapter(context);
		lbProductAdapter.setProducts(showProducts);
		// Lets product rows refresh the cart badge after they change the cart.
		lbProductAdapter.setShoppingCatListener(new LazyBossProductFragment.LazyBossShoppingCatListener() {

			public void onUpdateCate() {
				if (cat != null) {
					cat.updateShoppingCatNum();
				}
			}
		});
		listView.setAdapter(lbProductAdapter);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Positions include the list's header rows. For example, with one header, a tap at
				// position 3 maps to product index 2.
				int productIndex = position - listView.getHeaderViewsCount();
				// This must be set before the next screen opens, since that screen reads the
				// product from this static field.
				MerchantsGoodsDetailsModule.currentProduct = ((MerchantsProduct) showProducts.get(productIndex));

				MousekeTools.displayNextUi(null, null, 100065, "", null,
						SpotLiveEngine.userInfo, context);
			}
		});
	}
}
