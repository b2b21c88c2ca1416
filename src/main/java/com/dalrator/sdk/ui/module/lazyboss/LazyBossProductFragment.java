/*
 * Shows one category's products in a pull-to-refresh list and loads them from the merchant task
 * whenever the page is visible. The list and its adapter are built once in onCreate from the
 * categoryId and taskTag arguments. Loading runs at creation if the page is already visible, and
 * again each time setUserVisibleHint reports it visible. The first category in the reply's
 * "options" supplies the products that replace the adapter's list. The display mode and the cart
 * listener must be set before onCreate, because initMainLayout reads them only there.
 */
package com.dalrator.sdk.ui.module.lazyboss;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dalrator.sdk.tools.merchants.MerchantsCategory;
import com.dalrator.sdk.ui.module.task.MerchantsTask;
import com.dalrator.sdk.ui.view.RefreshListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class LazyBossProductFragment extends Fragment {

	private RefreshListView refreshListView;
	private String categoryId;
	LazyBossProductAdapter lbProductAdapter;
	List showProducts;
	private String taskTag;
	/**
	 * Read only when the adapter is built, so it must be set before onCreate.
	 */
	boolean showCloudProduct = false;
	/**
	 * Handed to the adapter only in initMainLayout; setting it later does not reach an adapter
	 * that already exists.
	 */
	private LazyBossShoppingCatListener catListener;

	public interface LazyBossShoppingCatListener {
		void onUpdateCate();
	}

	public void setLazyBossShoppingCatListener(LazyBossShoppingCatListener catListener) {
		this.catListener = catListener;
	}

	public LazyBossProductFragment() {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle bundle = getArguments();
		// Without arguments the category id is empty and the task tag is null.
		categoryId = bundle != null ? bundle.getString("categoryId") : "";
		this.taskTag = bundle != null ? bundle.getString("taskTag") : null;
		showProducts = new ArrayList();
		initMainLayout();
		// A page made visible before it was created loads now.
		if (getUserVisibleHint()) {
			getProducts(false);
		}
	}

	public void showCloudProduct(boolean show) {
		this.showCloudProduct = show;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// A page shown again is wrapped anew, so the list leaves its old wrapper first.
		if (refreshListView.getParent() != null)
			((ViewGroup) refreshListView.getParent()).removeView(refreshListView);
		return refreshListView;
	}

	private void initMainLayout() {
		refreshListView = new RefreshListView(getActivity());
		lbProductAdapter = new LazyBossProductAdapter(getActivity());
		// The row tap mode is chosen once here and is not changed afterward by this class.
		if (showCloudProduct)
			lbProductAdapter.showEditProduct();
		else
			lbProductAdapter.showProductDetails();
		if (catListener != null) {
			lbProductAdapter.setShoppingCatListener(catListener);
		}
		// The adapter starts with an empty list, which getProducts later replaces.
		lbProductAdapter.setProducts(showProducts);
		refreshListView.setAdapter(lbProductAdapter);
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// Products are reloaded each time the page becomes visible, once it is created.
		if (getUserVisibleHint() && lbProductAdapter != null) {
			getProducts(false);
		}
	}

	private void getProducts(boolean hideDialog) {
		MerchantsTask merchantsTask = new MerchantsTask(getActivity(),
				categoryId, 6, null, -1);
		// Both callers pass false, so the task's dialog stays enabled.
		merchantsTask.hideDialog(hideDialog);
		merchantsTask
				.setMerchantsDataListener(new MerchantsTask.MerchantsDataListener() {
					@Override
					public void onStart() {
					}

					@Override
					public void onSuccess(String data) {
						try {
							JSONObject jsonObject = new JSONObject(data);
							if (jsonObject.has("options")) {
								List categories = MerchantsCategory
										.getMerchantsCategoriesFromStr(jsonObject.getString("options"));
								if (categories != null && categories.size() > 0) {
									MerchantsCategory tmpCate = (MerchantsCategory) categories
											.get(0);
									// Only the first category is used; any others in the reply are
									// ignored.
									showProducts = tmpCate.getAllProducts();
									lbProductAdapter.setProducts(showProducts);
									// An empty product list does not trigger a redraw, so the
									// previous rows stay on screen.
									lbProductAdapter.notifyDatas();
								}
							}
						} catch (JSONException e) {
							// A reply that does not parse is only printed, and the list keeps its
							// old products.
							e.printStackTrace();
						}
					}

					// A failed load changes nothing and shows nothing.
					@Override
					public void onFailed() {
					}
				});
		merchantsTask.executeFirst(taskTag);
	}
}
