/*
 * Walks the publishing forms for a booth, a product and nursery goods, from the first submit to
 * the data stored by the fake cloud. On each form, submitExpecting presses submit and compares the
 * dialog naming the first field that fails. The test then fills that field and presses again, so
 * the order of the expected messages is the order of the form's checks. Pickers open other
 * activities, which answer drives and whose choice flows back into the form. refuseNext makes the
 * next matching request fail once, so each form shows its failure dialog before a retry succeeds.
 */
package com.dalrator.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.widget.GridView;
import android.widget.ListView;

import com.dalrator.sdk.tools.PreferenceUtil;
import com.dalrator.sdk.tools.merchants.MerchantsProduct;
import com.dalrator.sdk.ui.module.miaomu.MMReleaseGoodsModule;
import com.dalrator.sdk.ui.stage.SpotliveTabBarRootActivity;
import com.dalrator.sdk.ui.stage.lazyboss.LazyBossChooseKindActivity;
import com.dalrator.sdk.ui.stage.miaomu.MMChooseKindActivity;
import com.dalrator.sdk.ui.stage.miaomu.MMChooseLocationActivity;
import com.dalrator.sdk.ui.stage.wlsj.Wlsj_ChooseCityActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * Publish a booth, publish or edit a product, publish or edit nursery goods.
 */
public class PublishTest extends AppTestBase {

	/**
	 * Idles before the click so pending work has settled, and after it so the dialog is up, then
	 * compares the dialog's message.
	 */
	private static void submitExpecting(SpotliveTabBarRootActivity host, int button, String message) {
		idle();
		host.findViewById(button).performClick();
		idle();
		assertEquals(message, dialogMessage());
	}

	@Test
	public void boothFormTakesPickersChecksInOrderAndPublishes() throws Exception {
		SpotliveTabBarRootActivity home = startHome();
		// This account has no booth yet, so the booth form starts empty.
		login("13800000010");
		SpotliveTabBarRootActivity host = open(home, "发布商家");
		idle();
		GridView grid = host.findViewById(R.id.lb_release_booth_imgs);
		// One photo taken into the first grid slot makes the grid's adapter count one picture.
		takePhoto(host, R.id.lb_release_booth_imgs, 0);
		assertEquals(1, grid.getAdapter().getCount());
		int submit = R.id.lb_release_booth_post;
		// Checks run name, phone, contact, area, address, then map point.
		submitExpecting(host, submit, "请输入商家名称");
		type(host.module, R.id.lb_release_booth_name_value, "新开果铺");
		submitExpecting(host, submit, "请输入联系电话");
		type(host.module, R.id.lb_release_booth_phone_value, "13800000010");
		submitExpecting(host, submit, "请输入联系人");
		type(host.module, R.id.lb_release_booth_contact_value, "周");
		submitExpecting(host, submit, "请输入归属区域");
		host.findViewById(R.id.lb_release_booth_area_value).performClick();
		// Position 0 in the province list, then position 0 in the list beside it, choose the area
		// that the form then shows as 浙江杭州.
		answer(host, Wlsj_ChooseCityActivity.class, city -> {
			ListView provinces = find(content(city), ListView.class);
			provinces.performItemClick(null, 0, 0);
			idle();
			((ListView) ((android.view.ViewGroup) provinces.getParent()).getChildAt(1)).performItemClick(null, 0, 0);
		});
		assertTrue(shows(host.module, "浙江杭州"));
		// The address is emptied on purpose, so that the next submit stops at the address check.
		type(host.module, R.id.lb_release_booth_address_value, "");
		submitExpecting(host, submit, "请输入联系地址");
		type(host.module, R.id.lb_release_booth_address_value, "浙江杭州文一路9号");
		submitExpecting(host, submit, "请选择地图描点");
		host.findViewById(R.id.lb_release_booth_point_value).performClick();
		// The map picker takes a typed latitude and longitude, which the form shows as 30.2,120.1.
		answer(host, MMChooseLocationActivity.class, map -> {
			withText(content(map), "纬度").setText("30.2");
			withText(content(map), "经度").setText("120.1");
			withText(content(map), "确定").performClick();
		});
		assertTrue(shows(host.module, "30.2,120.1"));
		host.findViewById(R.id.lb_release_booth_pinzhong).performClick();
		// Checking the first two kinds gives the 苹果 and 香蕉 later seen in metaKeywords.
		answer(host, MMChooseKindActivity.class, kinds -> {
			ListView names = find(content(kinds), ListView.class);
			names.setItemChecked(0, true);
			names.setItemChecked(1, true);
			withText(content(kinds), "确定").performClick();
		});
		// The first release request is refused, so 提交失败 (submit failed) appears; the second press
		// succeeds.
		cloud.refuseNext("/booth/release", 1);
		idle();
		host.findViewById(submit).performClick();
		waitUntil(() -> "提交失败".equals(dialogMessage()));
		idle();
		host.findViewById(submit).performClick();
		waitUntil(() -> "提交成功".equals(dialogMessage()));
		// The new booth is stored at index 8, after the seeded ones. Its keywords are the
		// province, then the chosen kinds, joined by semicolons.
		JSONObject booth = cloud.data().getJSONArray("booths").getJSONObject(8);
		assertEquals("新开果铺", booth.getString("name"));
		assertEquals("浙江;苹果;香蕉", booth.getString("metaKeywords"));
		assertEquals(1, booth.getJSONArray("images").length());
		PreferenceUtil.init(home);
		PreferenceUtil.commitString("lazyboss_area_default", "浙江-杭州");
		// With the area set, the list's first page shows three booths, so the new one appears only
		// after scrolling to the end.
		SpotliveTabBarRootActivity list = open(home, "商家列表");
		waitUntil(() -> rows(list.module.listView) == 3);
		scrollToEnd(list.module.listView);
		waitUntil(() -> shows(list.module.listView, "新开果铺"));
	}

	@Test
	public void ownBoothFillsTheFormAndReplacesItsPictureInTwoSteps() throws Exception {
		SpotliveTabBarRootActivity home = startHome();
		login("13800000002");
		SpotliveTabBarRootActivity host = open(home, "发布商家");
		// This account owns booth 0, so the form is filled with that booth's name, kinds and map
		// point.
		waitUntil(() -> "李记水果".equals(text(host, R.id.lb_release_booth_name_value)));
		assertEquals("水果，苹果", text(host, R.id.lb_release_booth_pinzhong));
		assertEquals("30.27,120.15", text(host, R.id.lb_release_booth_point_value));
		// The stored picture is read before the change so the test can tell afterwards that it was
		// replaced.
		byte[] before = cloudImage("b1");
		takePhoto(host, R.id.lb_release_booth_imgs, 0);
		// A picture change that fails before the booth is saved is not reported as a success.
		java.io.File crop = host.getCacheDir().listFiles((dir, name) -> name.startsWith("crop_"))[0];
		// Moving the cropped file aside makes the picture step fail when submit is pressed.
		java.io.File away = new java.io.File(crop.getPath() + ".away");
		crop.renameTo(away);
		idle();
		// The click and the first wait happen while the test thread holds the cloud object's lock;
		// the result must be 修改失败 (change failed), not a success.
		synchronized (cloud) {
			host.findViewById(R.id.lb_release_booth_post).performClick();
			Thread.sleep(300);
		}
		Thread.sleep(500);
		idle();
		assertEquals("修改失败", dialogMessage());
		// With the crop file back, the same submit succeeds, rewrites booth 0's keywords from its
		// area and kinds, and replaces image b1.
		away.renameTo(crop);
		host.findViewById(R.id.lb_release_booth_post).performClick();
		waitUntil(() -> "提交成功".equals(dialogMessage()));
		assertEquals("浙江杭州;水果;苹果", cloud.data().getJSONArray("booths").getJSONObject(0).getString("metaKeywords"));
		assertFalse(java.util.Arrays.equals(before, cloudImage("b1")));
	}

	private byte[] cloudImage(String id) throws Exception {
		// Fetches the raw bytes that the fake cloud serves for an image id.
		try (java.io.InputStream in = new java.net.URL(cloud.url() + "/image?id=" + id).openStream()) {
			return in.readAllBytes();
		}
	}

	/**
	 * Reads a TextView's text on the host, used both for filled-in fields and for button labels.
	 */
	private static String text(SpotliveTabBarRootActivity host, int id) {
		return ((android.widget.TextView) host.findViewById(id)).getText().toString();
	}

	@Test
	public void productFormWithoutABoothAsksForOne() throws Exception {
		SpotliveTabBarRootActivity home = startHome();
		// A user without a booth gets 请先发布商家 (publish a booth first) as soon as the product form
		// opens.
		login("13800000010");
		open(home, "发布商品");
		waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null && "请先发布商家".equals(dialogMessage()));
	}

	/** Chooses the kind 蔬菜 - 白菜 for the product form. */
	private static void chooseVegetable(SpotliveTabBarRootActivity host) {
		idle();
		host.findViewById(R.id.lb_release_good_kind).performClick();
		answer(host, LazyBossChooseKindActivity.class, kinds -> {
			ListView parents = kinds.findViewById(R.id.wlsj_choose_province);
			parents.performItemClick(null, 1, 0);
			idle();
			((ListView) kinds.findViewById(R.id.wlsj_choose_city)).performItemClick(null, 0, 0);
		});
	}

	@Test
	public void productFormChecksInOrderFindsOrCreatesTheCategoryAndPublishes() throws Exception {
		SpotliveTabBarRootActivity home = startHome();
		login("13800000002");
		SpotliveTabBarRootActivity host = open(home, "发布商品");
		idle();
		int submit = R.id.lb_release_good_post;
		// A new product's button reads 发布 (publish); in edit mode it reads 修改 (change).
		assertEquals("发布", text(host, submit));
		// Checks run name, sale price, market price, stock, unit, then kind.
		submitExpecting(host, submit, "请输入商品名");
		type(host.module, R.id.lb_release_good_name_value, "白菜");
		submitExpecting(host, submit, "请输入销售价");
		type(host.module, R.id.lb_release_good_price, "2.5");
		submitExpecting(host, submit, "请输入市场价");
		type(host.module, R.id.lb_release_good_old_price, "3");
		submitExpecting(host, submit, "请输入库存");
		type(host.module, R.id.lb_release_good_num, "50");
		submitExpecting(host, submit, "请选择商品规格");
		host.findViewById(R.id.lb_release_good_danwei).performClick();
		chooseInSheet("瓶");
		assertEquals("瓶", text(host, R.id.lb_release_good_danwei));
		submitExpecting(host, submit, "请选择商品归类");
		chooseVegetable(host);
		assertEquals("蔬菜 - 白菜", text(host, R.id.lb_release_good_kind));
		idle();
		// Booth 0 has no 蔬菜 category, so publishing creates it as the third category and puts 白菜
		// in it.
		host.findViewById(submit).performClick();
		waitUntil(() -> "发布成功".equals(dialogMessage()));
		// Confirming the success dialog finishes the form.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		assertTrue(host.isFinishing());
		JSONArray categories = cloud.data().getJSONArray("booths").getJSONObject(0).getJSONArray("categories");
		assertEquals("蔬菜", categories.getJSONObject(2).getString("name"));
		assertEquals("白菜", categories.getJSONObject(2).getJSONArray("products").getJSONObject(0).getString("name"));
	}

	@Test
	public void editingAProductFillsTheFormAndUpdatesIt() throws Exception {
		// The manager is opened before logging in; once booth 0's categories load, tab 1 holds 红枣,
		// and tapping it opens the form in edit mode.
		SpotliveTabBarRootActivity manager = open(startHome(), "商品管理");
		login("13800000002");
		android.support.v4.view.ViewPager pager = manager.findViewById(R.id.lazy_boss_viewPager);
		waitUntil(() -> ProductTest.page(pager, "苹果") != null);
		((android.view.ViewGroup) manager.findViewById(R.id.lazy_boss_lable_content)).getChildAt(1).performClick();
		waitUntil(() -> ProductTest.page(pager, "红枣") != null);
		ProductTest.page(pager, "红枣").getChildAt(0).performClick();
		SpotliveTabBarRootActivity host = started(manager);
		assertEquals("修改", text(host, R.id.lb_release_good_post));
		assertEquals("红枣", text(host, R.id.lb_release_good_name_value));
		// The price field starts empty for this product, and its kind reads 干货 - 红枣.
		assertEquals("", text(host, R.id.lb_release_good_price));
		assertEquals("干货 - 红枣", text(host, R.id.lb_release_good_kind));
		type(host.module, R.id.lb_release_good_price, "20");
		type(host.module, R.id.lb_release_good_old_price, "25");
		host.findViewById(R.id.lb_release_good_danwei).performClick();
		chooseInSheet("袋");
		// A refused update leaves the form open, so it can be sent again.
		cloud.refuseNext("/product/release", 1);
		idle();
		host.findViewById(R.id.lb_release_good_post).performClick();
		waitUntil(() -> "提交失败".equals(dialogMessage()));
		assertFalse(host.isFinishing());
		// A kind whose category is new still updates the edited product.
		chooseVegetable(host);
		idle();
		host.findViewById(R.id.lb_release_good_post).performClick();
		waitUntil(() -> "修改成功".equals(dialogMessage()));
		// The product keeps id 103 at its old place in category 1, now with price 20 and
		// categoryName 蔬菜; the 蔬菜 category made by the kind change stays empty.
		JSONArray categories = cloud.data().getJSONArray("booths").getJSONObject(0).getJSONArray("categories");
		JSONObject dates = categories.getJSONObject(1).getJSONArray("products").getJSONObject(0);
		assertEquals("103", dates.getString("id"));
		assertEquals("20", dates.getString("price"));
		assertEquals("蔬菜", dates.getString("categoryName"));
		assertEquals(0, categories.getJSONObject(2).getJSONArray("products").length());
	}

	/**
	 * Logs in, opens the nursery form, then sleeps briefly and idles so the form has loaded before
	 * the test types into it.
	 */
	private SpotliveTabBarRootActivity nurseryForm(String phone) throws Exception {
		SpotliveTabBarRootActivity home = startHome();
		login(phone);
		SpotliveTabBarRootActivity host = open(home, "发布苗木");
		Thread.sleep(300);
		idle();
		return host;
	}

	@Test
	public void nurseryGoodsCheckInOrderAndGoUnderTheUsersCategory() throws Exception {
		SpotliveTabBarRootActivity host = nurseryForm("13800000002");
		int submit = R.id.mm_release_good_post;
		// Checks run title, price, then roughness.
		submitExpecting(host, submit, "请输入主标题");
		type(host.module, R.id.mm_release_good_title_name, "香樟");
		submitExpecting(host, submit, "请输入报价");
		type(host.module, R.id.mm_release_good_price_name, "300");
		submitExpecting(host, submit, "请输入粗度");
		type(host.module, R.id.mm_release_good_roughness_name, "12");
		type(host.module, R.id.mm_release_good_height_name, "3");
		type(host.module, R.id.mm_release_good_num_name, "0");
		// The height unit is switched to 厘米 and back to 米, so the stored height ends up in metres.
		host.findViewById(R.id.mm_release_good_height_danwei).performClick();
		chooseInSheet("厘米");
		assertEquals("厘米", text(host, R.id.mm_release_good_height_danwei));
		host.findViewById(R.id.mm_release_good_height_danwei).performClick();
		chooseInSheet("米");
		takePhoto(host, R.id.mm_release_good_imgs, 0);
		cloud.refuseNext("/product/release", 1);
		idle();
		host.findViewById(submit).performClick();
		waitUntil(() -> "提交失败".equals(dialogMessage()));
		idle();
		host.findViewById(submit).performClick();
		waitUntil(() -> "发布成功".equals(dialogMessage()));
		JSONObject tree = cloud.data().getJSONArray("booths").getJSONObject(0).getJSONArray("categories")
				.getJSONObject(0).getJSONArray("products").getJSONObject(2);
		assertEquals("香樟", tree.getString("name"));
		// The description joins height and roughness with their units: height 3 in 米 gives 3m, and
		// roughness 12 gives 12cm. The typed quantity 0 is stored as 9999.
		assertEquals("高度3m,粗度12cm", tree.getString("shortDescription"));
		assertEquals(9999, tree.getInt("quantity"));
		assertEquals(1, tree.getJSONArray("images").length());
	}

	@Test
	public void nurseryGoodsWithoutACategoryAskToApplyAsAMerchant() throws Exception {
		// An account without a booth has no category for the goods, so submit asks the user to
		// apply as a merchant.
		SpotliveTabBarRootActivity host = nurseryForm("13800000010");
		type(host.module, R.id.mm_release_good_title_name, "香樟");
		type(host.module, R.id.mm_release_good_price_name, "300");
		type(host.module, R.id.mm_release_good_roughness_name, "12");
		submitExpecting(host, R.id.mm_release_good_post, "请您在个人中心申请商家");
	}

	@Test
	public void editedNurseryGoodsKeepTheirCategoryAndFillTheForm() throws Exception {
		// The goods to edit are placed in the static currentEditProduct before the form opens.
		MMReleaseGoodsModule.currentEditProduct = (MerchantsProduct) MerchantsProduct.getMerchantsProductsFromStr(
				"[{\"id\":\"103\",\"name\":\"红枣\",\"categoryId\":12,\"price\":\"20\",\"quantity\":9999,"
						+ "\"shortDescription\":\"高度3m,粗度12cm\"}]").get(0);
		SpotliveTabBarRootActivity host = nurseryForm("13800000002");
		assertEquals("红枣", text(host, R.id.mm_release_good_title_name));
		// Quantity 9999 shows as 充足 (plenty), and roughness 12 with unit 厘米 is read from the short
		// description.
		assertEquals("充足", text(host, R.id.mm_release_good_num_name));
		assertEquals("12", text(host, R.id.mm_release_good_roughness_name));
		assertEquals("厘米", text(host, R.id.mm_release_good_roughness_danwei));
		idle();
		host.findViewById(R.id.mm_release_good_post).performClick();
		waitUntil(() -> "发布成功".equals(dialogMessage()));
		JSONObject dates = cloud.data().getJSONArray("booths").getJSONObject(0).getJSONArray("categories")
				.getJSONObject(1).getJSONArray("products").getJSONObject(0);
		assertEquals("高度3m,粗度12cm", dates.getString("shortDescription"));
		// After publishing, the goods keep categoryId 12 and the short description they came with.
		assertEquals(12, dates.getLong("categoryId"));
	}
}
