/*
 * Covers the booth product manager, the all-categories screen, the sale-category list and product
 * search, mostly through screens opened from home against the fake cloud. Several tests set the
 * default area preference before opening a screen, because the booth list and the search results
 * change with it. Pages and rows are found by the text they show, since a ViewPager's children
 * need not be in page order. PublishTest reuses page for the same reason.
 */
package com.dalrator.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dalrator.sdk.pay.ShoppingCatButton;
import com.dalrator.sdk.tools.PreferenceUtil;
import com.dalrator.sdk.tools.merchants.MerchantsProduct;
import com.dalrator.sdk.ui.module.lazyboss.LazyBossProductAdapter;
import com.dalrator.sdk.ui.module.lazyboss.LazyBossReleaseProductModule;
import com.dalrator.sdk.ui.module.lazyboss.LazyBossSaleCatesModule;
import com.dalrator.sdk.ui.module.lazyboss.LazyBossSearchProductsModule;
import com.dalrator.sdk.ui.module.subsidy.MerchantsGoodsDetailsModule;
import com.dalrator.sdk.ui.stage.SpotliveTabBarRootActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/**
 * Product manager, all categories, sale categories, product search.
 */
public class ProductTest extends AppTestBase {

	/** The product list of the pager's page that shows text. */
	static ListView page(ViewPager pager, String text) {
		// Walks the pager's attached children and returns the list inside the first one that shows
		// the text. It returns null while no attached page shows the text, so callers can poll it
		// in waitUntil.
		for (int i = 0; i < pager.getChildCount(); i++) {
			if (shows(pager.getChildAt(i), text)) {
				return find(pager.getChildAt(i), ListView.class);
			}
		}
		return null;
	}

	private static String cartNumber(SpotliveTabBarRootActivity host) {
		ShoppingCatButton cat = host.findViewById(R.id.title_cat);
		// Child 1 of the cart button is the count badge; a hidden badge reads as an empty string.
		return cat.getChildAt(1).isShown() ? ((TextView) cat.getChildAt(1)).getText().toString() : "";
	}

	@Test
	public void managerOfABoothShowsItsCategoriesAndPutsTypedQuantitiesInTheCart() throws Exception {
		SpotliveTabBarRootActivity home = startHome();
		login("13800000001");
		// Adds two empty categories to the first booth, so that together with its seeded ones the
		// manager shows four tabs.
		JSONArray categories = cloud.data().getJSONArray("booths").getJSONObject(0).getJSONArray("categories");
		categories.put(new JSONObject().put("id", "13").put("name", "蔬菜").put("products", new JSONArray()));
		categories.put(new JSONObject().put("id", "14").put("name", "粮油").put("products", new JSONArray()));
		PreferenceUtil.init(home);
		// With the default area set to 浙江-杭州, the booth list shows three rows.
		PreferenceUtil.commitString("lazyboss_area_default", "浙江-杭州");
		SpotliveTabBarRootActivity list = open(home, "商家列表");
		waitUntil(() -> rows(list.module.listView) == 3);
		list.module.listView.performItemClick(null, 0, 0);
		SpotliveTabBarRootActivity host = started(list);
		ViewPager pager = host.findViewById(R.id.lazy_boss_viewPager);
		LinearLayout tabs = host.findViewById(R.id.lazy_boss_lable_content);
		assertEquals(4, tabs.getChildCount());
		waitUntil(() -> find(pager, ListView.class) != null && shows(pager, "苹果"));
		assertTrue(shows(pager, "¥5.5") && shows(pager, "个"));
		// Typing into the first apple row's quantity box updates the cart count at once; an empty
		// or non-numeric entry hides the badge rather than keeping the last number.
		EditText quantity = find(page(pager, "苹果").getChildAt(0), EditText.class);
		quantity.setText("3");
		assertEquals("3", cartNumber(host));
		quantity.setText("");
		assertEquals("", cartNumber(host));
		quantity.setText("abc");
		assertEquals("", cartNumber(host));
		quantity.setText("2");
		assertEquals("2", cartNumber(host));
		idle();
		// A row tap sets MerchantsGoodsDetailsModule.currentProduct and starts that module by its
		// class name.
		page(pager, "苹果").getChildAt(0).performClick();
		assertEquals("苹果", MerchantsGoodsDetailsModule.currentProduct.getName());
		assertEquals(MerchantsGoodsDetailsModule.class.getName(), startedIntent(host).getStringExtra("module"));
		// Pages shown again after they left the pager take their list back.
		for (int tab : new int[]{3, 0, 1}) {
			tabs.getChildAt(tab).performClick();
			idle();
		}
		// The tab clicks run 3, 0, then 1, with idle between, so some pages leave the pager and
		// are built again. The pager ends on page 1, which must show 干货 and, once reloaded, 未设置
		// (not set).
		assertEquals(1, pager.getCurrentItem());
		assertTrue(shows(host.module, "干货"));
		waitUntil(() -> shows(pager, "未设置"));
	}

	@Test
	public void managerWithoutABoothShowsTheUsersCategoriesForEditing() throws Exception {
		// Opened logged out, the manager shows its login panel; logging in with an account that
		// has no booth then loads that user's categories.
		SpotliveTabBarRootActivity host = open(startHome(), "商品管理");
		assertEquals(View.VISIBLE, host.module.loginUiLayout.getVisibility());
		login("13800000002");
		ViewPager pager = host.findViewById(R.id.lazy_boss_viewPager);
		waitUntil(() -> shows(pager, "苹果"));
		// This mode has no quantity boxes, and a row tap opens the release module with the product
		// in editProduct.
		assertNull(find(pager, EditText.class));
		page(pager, "苹果").getChildAt(0).performClick();
		assertEquals("苹果", LazyBossReleaseProductModule.editProduct.getName());
		assertEquals(LazyBossReleaseProductModule.class.getName(), startedIntent(host).getStringExtra("module"));
	}

	@Test
	public void allCategoriesShowTheChosenItemsModule() throws Exception {
		SpotliveTabBarRootActivity host = open(startHome(), "全部分类");
		// The menu lists two items: the first shows the sale-categories module in the container,
		// the second the search module.
		waitUntil(() -> host.module.isUpdate());
		ListView menu = host.findViewById(R.id.lazy_boss_cate_main);
		assertEquals(2, menu.getAdapter().getCount());
		idle();
		ViewGroup container = host.findViewById(R.id.lazy_boss_cate_container);
		waitUntil(() -> find(container, LazyBossSaleCatesModule.class) != null);
		menu.performItemClick(null, 1, 0);
		idle();
		waitUntil(() -> find(container, LazyBossSearchProductsModule.class) != null);
		// A reload with fewer items than the chosen position shows the first item again.
		cloud.data().getJSONArray("items").remove(indexOf(cloud.data().getJSONArray("items"), 242));
		// Logging in again reloads the items; with the chosen position 1 gone, the one-item menu
		// falls back to the first item and its sale-categories module.
		login("13800000001");
		waitUntil(() -> menu.getAdapter().getCount() == 1 && find(container, LazyBossSaleCatesModule.class) != null);
	}

	/**
	 * Returns the index of the item with that id; an id that is absent runs past the end, where
	 * getJSONObject throws JSONException.
	 */
	private static int indexOf(JSONArray items, long id) throws Exception {
		int i = 0;
		while (items.getJSONObject(i).getLong("id") != id) {
			i++;
		}
		return i;
	}

	private static String quantity(View row) {
		return ((EditText) row.findViewById(R.id.lb_goods_num)).getText().toString();
	}

	@Test
	public void typedQuantitiesStayWithTheirProducts() {
		// A ListView serves as the parent for getView, so the adapter is tested without a screen.
		LazyBossProductAdapter adapter = new LazyBossProductAdapter(RuntimeEnvironment.getApplication());
		ListView parent = new ListView(RuntimeEnvironment.getApplication());
		String apple = "{\"id\":\"101\",\"name\":\"苹果\",\"price\":\"5.5\"}";
		String banana = "{\"id\":\"102\",\"name\":\"香蕉\",\"price\":\"3\"}";
		adapter.setProducts(MerchantsProduct.getMerchantsProductsFromStr("[" + apple + "," + banana + "]"));
		View row = adapter.getView(0, null, parent);
		((EditText) row.findViewById(R.id.lb_goods_num)).setText("2");
		// Reusing the apple row for banana must not carry over the typed 2, and reusing it for
		// apple again must bring the 2 back.
		assertEquals("", quantity(adapter.getView(1, row, parent)));
		assertEquals("2", quantity(adapter.getView(0, row, parent)));
		// After the order is swapped, the 2 follows apple to position 1, so typed quantities
		// belong to the product, not to the position.
		adapter.setProducts(MerchantsProduct.getMerchantsProductsFromStr("[" + banana + "," + apple + "]"));
		assertEquals("", quantity(adapter.getView(0, null, parent)));
		assertEquals("2", quantity(adapter.getView(1, null, parent)));
	}

	@Test
	public void saleCategoriesListTheFirstCategorysProducts() throws Exception {
		SpotliveTabBarRootActivity host = open(startHome(), "限时特卖");
		// The first sale category has two products; the cart button shows on this screen, and
		// tapping position 1 opens banana's details.
		waitUntil(() -> rows(host.module.listView) == 2);
		assertEquals(View.VISIBLE, host.findViewById(R.id.title_cat).getVisibility());
		host.module.listView.performItemClick(null, 1, 0);
		assertEquals("香蕉", MerchantsGoodsDetailsModule.currentProduct.getName());
	}

	@Test
	public void searchSendsCityAndKindAndPagesTheMatches() throws Exception {
		SpotliveTabBarRootActivity home = startHome();
		PreferenceUtil.init(home);
		// With area 浙江-杭州 the search finds two matches, and with 江苏-南京 it finds none.
		PreferenceUtil.commitString("lazyboss_area_default", "浙江-杭州");
		SpotliveTabBarRootActivity host = open(home, "找水果");
		waitUntil(() -> rows(host.module.listView) == 2);
		assertTrue(shows(host.module.listView, "香蕉"));
		// Scrolling to the end and waiting adds no rows, so both matches came on the first page.
		scrollToEnd(host.module.listView);
		Thread.sleep(300);
		idle();
		assertEquals(2, rows(host.module.listView));
		PreferenceUtil.commitString("lazyboss_area_default", "江苏-南京");
		SpotliveTabBarRootActivity none = open(home, "找水果");
		waitUntil(() -> shows(none.module, "没有找到指定的商品"));
	}
}
