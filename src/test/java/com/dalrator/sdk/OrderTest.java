/*
 * Checks the buyer's and the merchant's order lists, the status label of one order row, and
 * favourite orders kept in a file on external storage. The list tests edit the fake cloud's seed
 * data first, then log in with a seeded account, open the screen and wait for rows. The adapter
 * and file tests build orders from JSON strings and need no screen. A tapped order is handed on
 * through the static SubsidyOrderDetails.orderClass, so the tests read it right after the click.
 */
package com.dalrator.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dalrator.sdk.pay.ShopOrder;
import com.dalrator.sdk.tools.AvoidDoubleClick;
import com.dalrator.sdk.tools.PreferenceUtil;
import com.dalrator.sdk.ui.module.lazyboss.LazyBossOrderAdapter;
import com.dalrator.sdk.ui.module.lazyboss.LazyBossSaveOrderTools;
import com.dalrator.sdk.ui.module.subsidy.order.SubsidyOrderDetails;
import com.dalrator.sdk.ui.module.suyun.order.OrderResponseItem;
import com.dalrator.sdk.ui.stage.SpotliveTabBarRootActivity;
import com.dalrator.sdk.ui.view.horizontallistview.HorizontalListView;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.ObjectOutputStream;
import java.util.List;

/**
 * Buyer's orders, merchant's orders, favourite orders kept in a file.
 */
public class OrderTest extends AppTestBase {

	/**
	 * Logs in after home is up but before the order screen opens, so the list loads for that
	 * account.
	 */
	private SpotliveTabBarRootActivity orders(String phone, String title) throws Exception {
		SpotliveTabBarRootActivity home = startHome();
		login(phone);
		return open(home, title);
	}

	/**
	 * Counts the thumbnails in the horizontal strip of the list child at that position.
	 */
	private static int thumbnails(ListView list, int row) {
		return ((HorizontalListView) list.getChildAt(row).findViewById(R.id.shop_order_icon_list)).getAdapter().getCount();
	}

	/** Drags the view's content from one x to another. */
	private static void drag(View view, float from, float to) {
		// All three events share one down time, so the strip takes them as one gesture; y stays at
		// 5 and only x moves.
		long now = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, from, 5, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_MOVE, to, 5, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(now, now + 200, MotionEvent.ACTION_UP, to, 5, 0));
	}

	@Test
	public void buyersOrdersPageAndOpenTheOrder() throws Exception {
		// Four copies of its first product give the first seeded order five thumbnails, so its
		// strip is wider than the row.
		JSONArray products = cloud.data().getJSONArray("orders").getJSONObject(0).getJSONArray("products");
		for (int i = 0; i < 4; i++) {
			products.put(products.getJSONObject(0));
		}
		SpotliveTabBarRootActivity host = orders("13800000001", "我的订单");
		ListView list = host.module.listView;
		// The first page holds three orders; the time is compared through ShopOrder.getStrTime, so
		// the expected text follows that method's format.
		waitUntil(() -> rows(list) == 3);
		assertTrue(shows(list, "NO501") && shows(list, "¥11") && shows(list, "待付款"));
		assertTrue(shows(list, ShopOrder.getStrTime(1765000000000L)));
		assertEquals(2, thumbnails(list, 1));
		idle();
		HorizontalListView strip = list.getChildAt(0).findViewById(R.id.shop_order_icon_list);
		View fifth = strip.getChildAt(4);
		assertTrue(fifth.getRight() > strip.getWidth());
		// Drags far past either end are clamped: to the left, scrolling stops where the fifth
		// thumbnail's right edge meets the strip's edge; to the right, it stops at 0.
		drag(strip, 200, -2000);
		assertEquals(fifth.getRight() - strip.getWidth(), strip.getScrollX());
		drag(strip, 0, 2000);
		assertEquals(0, strip.getScrollX());
		// Reaching the end loads the next page, which adds one order, giving four rows.
		scrollToEnd(host.module.listView);
		waitUntil(() -> rows(list) == 4);
		idle();
		// A pull right after a tap sends nothing but still ends the refresh.
		AvoidDoubleClick.clickAble();
		pull(list);
		assertFalse(host.module.listView.isRefreshing());
		idle();
		// A second pull, no longer right after a tap, reloads from the first page and goes back to
		// three rows.
		pull(list);
		waitUntil(() -> rows(list) == 3);
		idle();
		// Tapping a row sets SubsidyOrderDetails.orderClass to that order and starts the details
		// module by its class name.
		list.getChildAt(0).performClick();
		assertTrue(SubsidyOrderDetails.orderClass.isBuyer);
		assertEquals("NO501", SubsidyOrderDetails.orderClass.invoiceNumber);
		assertEquals(SubsidyOrderDetails.class.getName(), startedIntent(host).getStringExtra("module"));
	}

	@Test
	public void withoutOrdersTheListSaysSo() throws Exception {
		// This account has no orders, so the test waits for 暂无订单 (no orders) rather than for rows.
		SpotliveTabBarRootActivity host = orders("13800000010", "我的订单");
		waitUntil(() -> shows(host.module, "暂无订单"));
	}

	@Test
	public void merchantsOrdersShowOnlyTheBoothsProducts() throws Exception {
		// The merchant sees NO502 but not NO503, and its second row shows one thumbnail because
		// only the booth's own products are kept.
		SpotliveTabBarRootActivity host = orders("13800000002", "店铺订单");
		ListView list = host.module.listView;
		waitUntil(() -> rows(list) == 3);
		assertTrue(shows(list, "NO502") && !shows(list, "NO503"));
		assertEquals(1, thumbnails(list, 1));
		idle();
		list.getChildAt(1).performClick();
		// An order opened from the merchant's list is marked as not the buyer's.
		assertFalse(SubsidyOrderDetails.orderClass.isBuyer);
	}

	/**
	 * Builds one row from a one-order JSON array with a fresh adapter and returns the row's status
	 * text.
	 */
	private static String status(String order) {
		LazyBossOrderAdapter adapter = new LazyBossOrderAdapter(RuntimeEnvironment.getApplication());
		adapter.setOrders(OrderResponseItem.getResponseOrders("[" + order + "]"));
		View row = adapter.getView(0, null, new FrameLayout(RuntimeEnvironment.getApplication()));
		return ((TextView) row.findViewById(R.id.shop_order_status)).getText().toString();
	}

	@Test
	public void statusLabelsFollowServiceThenShippingThenPayment() {
		// Service status wins over shipping, and shipping wins over payment. Service 30 gives 已完成
		// (done) even with shipping 15 and payment 200. Shipping 15 alone gives 已配送 (delivered),
		// or 未安装 (not installed) when merchants are present. Payment 200 gives 待付款 (awaiting
		// payment), 220 gives 已付款 (paid), and 100 gives no label.
		assertEquals("已完成", status("{\"serviceStatus\":30,\"shippingStatus\":15,\"paymentStatus\":200}"));
		assertEquals("已配送", status("{\"shippingStatus\":15,\"paymentStatus\":200}"));
		assertEquals("未安装", status("{\"shippingStatus\":15,\"merchants\":{\"id\":\"1\"}}"));
		assertEquals("待付款", status("{\"paymentStatus\":200}"));
		assertEquals("已付款", status("{\"paymentStatus\":220}"));
		assertEquals("", status("{\"paymentStatus\":100}"));
	}

	@Test
	public void favouriteOrdersAreKeptInAFile() {
		// The favourites file is on external storage, so the storage must report as mounted first.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		List orders = OrderResponseItem.getResponseOrders(
				"[{\"orderSerialNumber\":\"1\",\"products\":[{\"boothId\":\"1\",\"image\":{\"id\":\"101\"}}]},{\"orderSerialNumber\":\"2\"}]");
		LazyBossSaveOrderTools tools = new LazyBossSaveOrderTools(RuntimeEnvironment.getApplication());
		final StringBuilder said = new StringBuilder();
		tools.setSaveOrderListener(new LazyBossSaveOrderTools.SaveOrderListener() {
			public void onFavorite() {
				said.append("+");
			}

			public void onCancleFavorite() {
				said.append("-");
			}
		});
		// saveOrder toggles: the first call adds the order and fires onFavorite, the next call
		// removes it and fires onCancleFavorite, so two adds and then two removes give ++--.
		tools.saveOrder((OrderResponseItem) orders.get(0));
		assertTrue(tools.thisProductHasBeFavorite((OrderResponseItem) orders.get(0)));
		assertFalse(tools.thisProductHasBeFavorite((OrderResponseItem) orders.get(1)));
		tools.saveOrder((OrderResponseItem) orders.get(1));
		// A fresh instance reads the file back, showing that both orders were written and that the
		// first keeps its one booth product.
		List saved = new LazyBossSaveOrderTools(RuntimeEnvironment.getApplication()).readyToReader();
		assertEquals(2, saved.size());
		assertEquals(1, ((OrderResponseItem) saved.get(0)).getCurrentBoothProduct(true).size());
		tools.saveOrder((OrderResponseItem) orders.get(0));
		assertFalse(tools.thisProductHasBeFavorite((OrderResponseItem) orders.get(0)));
		assertEquals(1, tools.readyToReader().size());
		tools.saveOrder((OrderResponseItem) orders.get(1));
		assertEquals("++--", said.toString());
		// After both removals, a new instance also reads the file as empty.
		assertEquals(0, new LazyBossSaveOrderTools(RuntimeEnvironment.getApplication()).readyToReader().size());
	}

	@Test
	public void theOrderFileReadsNoForeignClass() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Writes a JSONException where an order belongs and sets the stored count to 1, so the
		// reader meets one object that is not an order and must return an empty list.
		try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(
				new File(Environment.getExternalStorageDirectory(), "lazyboss_order.out")))) {
			out.writeObject(new org.json.JSONException("not an order"));
		}
		PreferenceUtil.init(RuntimeEnvironment.getApplication());
		PreferenceUtil.commitInt("lazyboss_order_count", 1);
		assertEquals(0, new LazyBossSaveOrderTools(RuntimeEnvironment.getApplication()).readyToReader().size());
	}
}
