/*
 * Robolectric tests of start-up and navigation, checked against the local CloudServer. They cover
 * the home list, opening items into module hosts, the title-bar buttons and the no-data state.
 * Each test starts the home page, opens an item by title and usually waits for the module to load.
 * It then clicks a title button and inspects the intent or activity that was started.
 */
package com.dalrator.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.widget.Button;

import com.dalrator.sdk.engine.SpotLiveEngine;
import com.dalrator.sdk.ui.module.SearchModule;
import com.dalrator.sdk.ui.module.base.SpotliveModule;
import com.dalrator.sdk.ui.module.dazibao.DazibaoModule;
import com.dalrator.sdk.ui.stage.SpotliveTabBarRootActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/**
 * Start and navigation, the module shell.
 */
public class ShellTest extends AppTestBase {

	@Test
	public void homeListsServerItemsWhichOpenTheirModules() throws Exception {
		SpotliveTabBarRootActivity home = startHome();
		// Position 1 of the home list must be 关于我们.
		assertEquals("关于我们", homeList(home).getItemAtPosition(1));
		SpotliveTabBarRootActivity host = open(home, "商品分类");
		// An ordinary item gets the base SpotliveModule class itself, not a subclass.
		assertEquals(SpotliveModule.class, host.module.getClass());
		assertTrue(shows(host.module, "商品分类"));
		waitUntil(() -> host.module.isUpdate());
		// Once the module has loaded items, the no-data text is gone.
		assertFalse(shows(host.module, "暂无数据"));
		host.findViewById(R.id.title_share).performClick();
		// In this module, the title_share button finishes the host.
		assertTrue(host.isFinishing());
	}

	@Test
	public void levelWithoutItemsShowsNoData() throws Exception {
		SpotliveTabBarRootActivity host = open(startHome(), "最新公告");
		waitUntil(() -> host.module.isUpdate());
		// CloudServer's /level returns only the items whose parent matches the id, so an item
		// without children gets an empty list and the no-data text.
		assertTrue(shows(host.module, "暂无数据"));
	}

	@Test
	public void typesThatNeedNoItemsShowNoNoData() throws Exception {
		SpotliveTabBarRootActivity host = open(startHome(), "会员中心");
		// Logs in after opening; this module type must show no no-data text even though it has no
		// items.
		SpotLiveEngine.instance.loginByPhone("13800000001", "123456");
		waitUntil(() -> host.module.isUpdate());
		assertFalse(shows(host.module, "暂无数据"));
	}

	@Test
	public void offlineNothingIsRequestedAndNoDataShows() throws Exception {
		SpotliveTabBarRootActivity home = startHome();
		shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		SpotliveTabBarRootActivity host = open(home, "商品分类");
		// Offline, no data is mounted and the no-data text shows at once, with no wait.
		assertFalse(host.module.hasMountData);
		assertTrue(shows(host.module, "暂无数据"));
	}

	@Test
	public void searchIconOpensSearchModule() throws Exception {
		SpotliveTabBarRootActivity host = open(startHome(), "商品分类");
		waitUntil(() -> host.module.isUpdate());
		host.findViewById(R.id.title_qrcode).performClick();
		// The search icon starts a new activity whose module extra names SearchModule.
		assertEquals(SearchModule.class.getName(), shadowOf(host).getNextStartedActivity().getStringExtra("module"));
	}

	@Test
	public void qrCodeIconOpensThatItemsModule() throws Exception {
		SpotliveTabBarRootActivity host = open(startHome(), "扫码购");
		waitUntil(() -> host.module.isUpdate());
		host.findViewById(R.id.title_qrcode).performClick();
		SpotliveTabBarRootActivity qr = started(host);
		assertEquals(SpotliveModule.class, qr.module.getClass());
		assertTrue(shows(qr.module, "扫码"));
		// The opened module's transaction id must be 141.
		assertEquals(141L, (long) qr.module.transaction.getTransactionId());
	}

	@Test
	public void dazibaoIconOpensDazibaoWithTheParentItem() throws Exception {
		SpotliveTabBarRootActivity host = open(startHome(), "社区");
		waitUntil(() -> host.module.isUpdate());
		host.findViewById(R.id.title_qrcode).performClick();
		Intent next = shadowOf(host).getNextStartedActivity();
		assertEquals(DazibaoModule.class.getName(), next.getStringExtra("module"));
		// parentId must carry 15; the 0 passed here is only the default for a missing extra.
		assertEquals(15L, next.getLongExtra("parentId", 0));
	}

	@Test
	public void shareButtonSharesTheParentTitleOnWuliushijie() throws Exception {
		// The key is set before the module opens, and the test expects a 分享 button under it.
		SpotLiveEngine.SecretKey = "YOUR_HUOZHU_APP_KEY";
		SpotliveTabBarRootActivity host = open(startHome(), "物流资讯");
		waitUntil(() -> host.module.isUpdate());
		Button share = host.findViewById(R.id.title_right);
		assertEquals("分享", share.getText().toString());
		share.performClick();
		Intent chooser = shadowOf(host).getNextStartedActivity();
		// The chooser wraps the share intent in EXTRA_INTENT, and that intent's text must be the
		// opened item's title.
		assertEquals("物流资讯", ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void moduleTableOpensTheTypesClassAndKeepsTheType() throws Exception {
		SpotliveTabBarRootActivity home = startHome();
		// Opens through the module table directly: type 100018 must give DazibaoModule, be stored
		// as userInfo's type, and mark the module as needing a login.
		com.dalrator.sdk.engine.MousekeTools.displayNextUi(1L, 99999L, 100018, "大字报", 0L, SpotLiveEngine.userInfo, home);
		SpotliveTabBarRootActivity host = started(home);
		assertEquals(DazibaoModule.class, host.module.getClass());
		assertEquals(100018, SpotLiveEngine.userInfo.getInt("type", 0));
		assertTrue(host.module.mustLogin);
	}
}
