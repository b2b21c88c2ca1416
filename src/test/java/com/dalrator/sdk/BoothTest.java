/*
 * Robolectric tests of the booth list, merchant details, logistics lines and Touch58LineView, all
 * driven through the host activity against the server that AppTestBase starts. The booth-list
 * tests seed the default area before opening the list, then check paging, pull-to-refresh and
 * which module a tapped row opens for each app key. The detail tests log in first so the favourite
 * state belongs to a user, then compare the server's stored favourite string after each tap. The
 * line tests page and search through the search header, and the last test builds Touch58LineView
 * directly from generated items.
 */
package com.dalrator.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalrator.sdk.engine.SpotLiveEngine;
import com.dalrator.sdk.ormdb.entities.CoreData.Item;
import com.dalrator.sdk.settings.DalratorConfSetting;
import com.dalrator.sdk.tools.PreferenceUtil;
import com.dalrator.sdk.tools.merchants.Merchants;
import com.dalrator.sdk.ui.module.lazyboss.LazyBossProductManagerModule;
import com.dalrator.sdk.ui.module.miaomu.MMMerchantAdapter;
import com.dalrator.sdk.ui.module.miaomu.MMMerchantsDetailsModule;
import com.dalrator.sdk.ui.module.wuliushijie.WLSJBoothDetailsModule;
import com.dalrator.sdk.ui.stage.SpotliveTabBarRootActivity;
import com.dalrator.sdk.ui.stage.wlsj.Wlsj_EnterCityActivity;
import com.dalrator.sdk.ui.view.RefreshListView;
import com.dalrator.sdk.ui.view.Touch58LineView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import cloud.CloudServer;

/**
 * Booth list, merchant details, logistics lines, Touch58LineView.
 */
public class BoothTest extends AppTestBase {

	/**
	 * The area preference is written before the list opens so its first request is for 浙江-杭州. The
	 * wait ends when the first page of three booths has arrived.
	 */
	private SpotliveTabBarRootActivity boothList() throws Exception {
		SpotliveTabBarRootActivity home = startHome();
		PreferenceUtil.init(home);
		PreferenceUtil.commitString("lazyboss_area_default", "浙江-杭州");
		SpotliveTabBarRootActivity host = open(home, "商家列表");
		waitUntil(() -> rows(host.module.listView) == 3);
		return host;
	}

	@Test
	public void boothListPagesTheCitysBoothsAndOpensTheProductManager() throws Exception {
		SpotliveTabBarRootActivity host = boothList();
		RefreshListView list = host.module.listView;
		assertTrue(shows(list, "李记水果"));
		// Coming to rest at the end loads the next page, bringing five rows. A second load after
		// that adds none, and a pull refreshes back to the first page of three.
		scrollToEnd(list);
		waitUntil(() -> rows(list) == 5);
		scrollToEnd(list);
		// Sleeping and then idling gives any further request time to answer and be handled on the
		// main thread, so the unchanged count of five is meaningful.
		Thread.sleep(300);
		idle();
		assertEquals(5, rows(list));
		pull(list);
		waitUntil(() -> rows(list) == 3);
		list.performItemClick(null, 0, 0);
		assertEquals("李记水果", LazyBossProductManagerModule.currentBooth.getName());
		assertEquals(LazyBossProductManagerModule.class.getName(), startedIntent(host).getStringExtra("module"));
		// A row that showed an address, reused for a merchant without one, shows no address.
		MMMerchantAdapter adapter = new MMMerchantAdapter(host, 100, 10);
		// Two merchants: the first seeded booth, which has an address, and one that has only an
		// id.
		adapter.setItems(Merchants.getMerchants("[" + cloud.data().getJSONArray("booths").get(0) + ",{\"id\":\"9\"}]"));
		View row = adapter.getView(0, null, list);
		assertEquals(View.VISIBLE, row.findViewById(R.id.mm_merchant_item_address).getVisibility());
		// Passing the first row as convertView makes the adapter reuse it, so the address and
		// distance views must be hidden again for the merchant without them.
		adapter.getView(1, row, list);
		assertEquals(View.GONE, row.findViewById(R.id.mm_merchant_item_address).getVisibility());
		assertEquals(View.GONE, row.findViewById(R.id.mm_merchant_item_dis).getVisibility());
	}

	@Test
	public void boothListOpensMerchantDetailsOnOtherApps() throws Exception {
		// With this key the same booth list opens the merchant-details module instead of the
		// product manager, and the tapped row's id is stored in merchantsId.
		SpotLiveEngine.SecretKey = "YOUR_MIAOMU_APP_KEY";
		SpotliveTabBarRootActivity host = boothList();
		host.module.listView.performItemClick(null, 1, 0);
		assertEquals("2", MMMerchantsDetailsModule.merchantsId);
		assertEquals(MMMerchantsDetailsModule.class.getName(), startedIntent(host).getStringExtra("module"));
	}

	private static TextView text(SpotliveTabBarRootActivity host, int id) {
		return host.findViewById(id);
	}

	/**
	 * The resource the title favourite icon was created from, used to tell the favourite and
	 * not-favourite states apart.
	 */
	private static int icon(SpotliveTabBarRootActivity host) {
		return shadowOf(((ImageView) host.findViewById(R.id.title_qrcode)).getDrawable()).getCreatedFromResId();
	}

	@Test
	public void merchantDetailsShowTheBoothCallNavigateAndKeepTheFavourite() throws Exception {
		SpotliveTabBarRootActivity home = startHome();
		// Logging in before opening means the favourite state is loaded for this user.
		login("13800000001");
		SpotliveTabBarRootActivity host = open(home, "商家详情");
		waitUntil(() -> host.findViewById(R.id.mm_merchants_head_name).isShown());
		assertEquals("1张图片", text(host, R.id.mm_merchants_head_icon_count).getText().toString());
		assertEquals("李记水果", text(host, R.id.mm_merchants_head_name).getText().toString());
		assertEquals("浙江杭州", text(host, R.id.mm_merchants_head_city).getText().toString());
		assertEquals("联系人：李老板  (13800000002)", text(host, R.id.mm_merchants_head_phone).getText().toString());
		assertEquals("文三路1号", text(host, R.id.mm_merchants_head_address).getText().toString());
		assertEquals("新鲜直供", text(host, R.id.mm_merchants_head_lable).getText().toString());
		assertEquals(1, rows(host.module.listView));
		// Tapping the one data row opens a further page in its own host, which should show data
		// rather than the empty text.
		host.module.listView.performItemClick(null, 1, 0);
		SpotliveTabBarRootActivity gift = started(host);
		waitUntil(() -> gift.module.isUpdate());
		assertFalse(shows(gift.module, "暂无数据"));
		// The call icon starts a tel: intent with the contact's number, and the address row starts
		// a geo: intent with the booth's coordinates, repeated in q=.
		host.findViewById(R.id.mm_merchants_head_call_icon).performClick();
		assertEquals("tel:13800000002", startedIntent(host).getDataString());
		host.findViewById(R.id.mm_merchants_head_address_layout).performClick();
		assertEquals("geo:30.27,120.15?q=30.27,120.15", startedIntent(host).getDataString());
		// The icon first shows not-favourite. Each tap then toggles it, and the server's stored
		// value goes from "1" to "".
		waitUntil(() -> icon(host) == R.drawable.favorite_flyer_icon);
		host.findViewById(R.id.title_qrcode).performClick();
		assertEquals(R.drawable.favorite_success, icon(host));
		waitUntil(() -> cloud.data().toString().contains("\"lazyboss_booth_favorite\":\"1\""));
		host.findViewById(R.id.title_qrcode).performClick();
		waitUntil(() -> cloud.data().toString().contains("\"lazyboss_booth_favorite\":\"\""));
		// A third tap favourites the booth again, and a new page then shows it as favourite, so
		// the state is read back from the server.
		host.findViewById(R.id.title_qrcode).performClick();
		SpotliveTabBarRootActivity again = open(home, "商家详情");
		waitUntil(() -> icon(again) == R.drawable.favorite_success);
	}

	@Test
	public void favouritesMatchWholeIdsAndKeepTheOtherIds() throws Exception {
		SpotliveTabBarRootActivity home = startHome();
		login("13800000001");
		// The stored list holds ids that contain the digit 1 but not the id 1 itself. The booth
		// must still show as not favourite, a tap must append ",1", and a second tap must remove
		// only that id.
		cloud.data().getJSONObject("users").getJSONObject("13800000001")
				.put("collections", new JSONObject().put("lazyboss_booth_favorite", "11,21"));
		SpotliveTabBarRootActivity host = open(home, "商家详情");
		waitUntil(() -> host.findViewById(R.id.mm_merchants_head_name).isShown());
		// The icon is expected to stay unchanged, so the test waits for the favourite request to
		// be handled before reading it.
		Thread.sleep(500);
		idle();
		assertEquals(R.drawable.favorite_flyer_icon, icon(host));
		host.findViewById(R.id.title_qrcode).performClick();
		waitUntil(() -> cloud.data().toString().contains("11,21,1"));
		host.findViewById(R.id.title_qrcode).performClick();
		waitUntil(() -> cloud.data().toString().contains("\"lazyboss_booth_favorite\":\"11,21\""));
	}

	@Test
	public void merchantDetailsWithoutAnIdShowNoData() throws Exception {
		SpotliveTabBarRootActivity home = startHome();
		login("13800000001");
		// Opens the merchant details directly rather than from the booth list, so merchantsId
		// stays null as the test setup left it.
		com.dalrator.sdk.engine.MousekeTools.displayNextUi(1L, 12L, 100089, "", 0L, SpotLiveEngine.userInfo, home);
		SpotliveTabBarRootActivity host = started(home);
		assertTrue(shows(host.module, "暂无数据"));
	}

	@Test
	public void linesListThenRouteSearchAndOpenALine() throws Exception {
		SpotliveTabBarRootActivity host = open(startHome(), "物流专线");
		RefreshListView list = host.module.listView;
		waitUntil(() -> rows(list) == 2);
		assertTrue(shows(list, "杭沪物流") && shows(list, "杭州-北京"));
		// A load-more that fails keeps the lines shown.
		CloudServer down = new CloudServer(0);
		down.stop();
		DalratorConfSetting.server = down.url();
		scrollToEnd(list);
		Thread.sleep(300);
		idle();
		assertEquals(2, rows(list));
		// The working server is set back before the searches.
		DalratorConfSetting.server = cloud.url();
		search(host, "上海");
		waitUntil(() -> rows(list) == 1);
		assertTrue(shows(list, "杭沪物流"));
		idle();
		// Tapping the searched line stores it in WLSJBoothDetailsModule.currentMerchants and
		// starts that module.
		list.performItemClick(null, 1, 0);
		assertEquals("杭沪物流", WLSJBoothDetailsModule.currentMerchants.getName());
		assertEquals(WLSJBoothDetailsModule.class.getName(), startedIntent(host).getStringExtra("module"));
		idle();
		// A search for a city that no line reaches shows the no-result text in place of rows.
		search(host, "广州");
		waitUntil(() -> shows(host.module, "未搜索到相关商家"));
	}

	/** Searches the lines from 浙江杭州 to the given city through the search header. */
	private static void search(SpotliveTabBarRootActivity host, String end) {
		((View) host.findViewById(R.id.wlsj_search_simple_layout).getParent()).performClick();
		answer(host, Wlsj_EnterCityActivity.class, enter -> {
			withText(content(enter), "出发地").setText("浙江杭州");
			withText(content(enter), "目的地").setText(end);
			withText(content(enter), "确定").performClick();
		});
	}

	/**
	 * Items with ids 0 to count-1, titles "格" plus the id, and type "2".
	 */
	private static List<Item> items(int count) throws Exception {
		List<Item> items = new ArrayList<Item>();
		for (int i = 0; i < count; i++) {
			items.add(new Item(new JSONObject().put("id", i).put("title", "格" + i).put("type", "2")));
		}
		return items;
	}

	/**
	 * With four items, createView leaves two children: the first holds all four tiles, with tile
	 * 3's text view at child 1, and the second is hidden. With eleven items there are four
	 * children: the third holds four tiles and the fourth is hidden.
	 */
	@Test
	public void touch58LineViewBuildsOneOrTwoRowsOfAtMostEightTiles() throws Exception {
		Touch58LineView view = new Touch58LineView(RuntimeEnvironment.getApplication());
		view.setItems(items(4));
		view.createView();
		assertEquals(2, view.getChildCount());
		assertEquals(4, ((LinearLayout) view.getChildAt(0)).getChildCount());
		assertEquals(View.GONE, view.getChildAt(1).getVisibility());
		Touch58LineView.Touch58Image tile = (Touch58LineView.Touch58Image) ((LinearLayout) view.getChildAt(0)).getChildAt(3);
		assertEquals("格3", ((TextView) tile.getChildAt(1)).getText().toString());
		view.setItems(items(11));
		view.createView();
		assertEquals(4, view.getChildCount());
		assertEquals(4, ((LinearLayout) view.getChildAt(2)).getChildCount());
		assertEquals(View.GONE, view.getChildAt(3).getVisibility());
	}
}
