/*
 * Robolectric tests of the clothes-customising order and the appointment order. They drive each
 * module's views by clicking and typing, then check the alert messages and what the local
 * CloudServer stored in its data. The two private helpers are shared by the tests. shownMessages
 * gathers the text of every alert dialog shown during the test, so a test can still see alerts
 * that later ones covered. row finds an attribute row's value field by its label. Each test starts
 * the home page, uses one account and opens a home item by title, and some reopen the item to
 * check that the values were kept.
 */
package com.dalrator.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.SpotLiveEngine;
import com.dalrator.sdk.ui.module.suyun.ChoosTimeActivity;
import com.dalrator.sdk.ui.stage.SpotliveTabBarRootActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * Clothes customising order, appointment order.
 */
public class SapeTest extends AppTestBase {

	/**
	 * ShadowDialog lists every dialog shown during the test, not only the one on top. This lets a
	 * test find a success message that a later payment alert covered. Dialogs that are not
	 * AlertDialogs are skipped.
	 */
	private static List<String> shownMessages() {
		List<String> messages = new ArrayList<String>();
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			if (dialog instanceof AlertDialog) {
				messages.add(shadowOf((AlertDialog) dialog).getMessage().toString());
			}
		}
		return messages;
	}

	/**
	 * Scans the rows in order and returns the value field of the first row whose name text equals
	 * label exactly. It returns null when no row matches, which the waitUntil conditions below
	 * guard against while the rows are still being built.
	 */
	private static EditText row(LinearLayout rows, String label) {
		for (int i = 0; i < rows.getChildCount(); i++) {
			if (((TextView) rows.getChildAt(i).findViewById(R.id.sape_custom_attr_item_name)).getText().toString().equals(label)) {
				return rows.getChildAt(i).findViewById(R.id.sape_custom_attr_item_value);
			}
		}
		return null;
	}

	@Test
	public void dressOrderChecksRowsOrdersPaysUnpaidAndKeepsTheValues() throws Exception {
		SpotliveTabBarRootActivity home = startHome();
		login("13800000001");
		SpotliveTabBarRootActivity host = open(home, "服装定制");
		// Rows are only read once the module reports that its data has loaded.
		waitUntil(() -> host.module.isUpdate());
		LinearLayout rows = host.findViewById(R.id.sape_attrs_layout);
		// Three rows are expected, with 身高 first and 尺码 last, so 胸围, which is filled below, is the
		// middle one.
		assertEquals(3, rows.getChildCount());
		assertEquals("身高", ((TextView) rows.getChildAt(0).findViewById(R.id.sape_custom_attr_item_name)).getText().toString());
		assertEquals("尺码", ((TextView) rows.getChildAt(2).findViewById(R.id.sape_custom_attr_item_name)).getText().toString());
		idle();
		// 尺码 is not typed: clicking its field opens a choice sheet, and picking 38 must write that
		// value back into the field.
		row(rows, "尺码").performClick();
		chooseInSheet("38");
		assertEquals("38", row(rows, "尺码").getText().toString());
		idle();
		takePhoto(host, R.id.sape_dress_custom_imgs, 2);
		idle();
		// The remark starts empty, and the text typed next is sent as the 备注 option checked below.
		assertEquals("", field(host, R.id.sape_dress_custom_beizhu));
		type(host.module, R.id.sape_dress_custom_beizhu, "加急");
		int submit = R.id.sape_dress_custom_submit;
		host.findViewById(submit).performClick();
		idle();
		// With 身高 still empty, the first check stops at height even though 胸围 is empty too.
		assertEquals("请输入身高", dialogMessage());
		row(rows, "身高").setText("170");
		row(rows, "胸围").setText("90");
		idle();
		host.findViewById(submit).performClick();
		// Both messages must appear: the order is accepted, and the payment step is expected to
		// end with 支付失败 as the latest alert.
		waitUntil(() -> shownMessages().contains("订单提交成功") && "支付失败".equals(dialogMessage()));
		// Index 4 of the stored orders, where CloudServer.newOrder appends this order together
		// with the options that were sent.
		JSONObject order = cloud.data().getJSONArray("orders").getJSONObject(4);
		// The row holds 170, but the order option carries it as 170cm, with the unit added.
		assertEquals("170cm", order.getJSONObject("options").getString("身高"));
		assertEquals("加急", order.getJSONObject("options").getString("备注"));
		// The values are also written as the user's sape_attrs collection. Reopening before that
		// write could load the old values.
		waitUntil(() -> cloud.data().toString().contains("sape_attrs"));
		SpotliveTabBarRootActivity again = open(home, "服装定制");
		// In the reopened module the layout and the row may be null until it loads, so each is
		// checked before it is read.
		waitUntil(() -> again.findViewById(R.id.sape_attrs_layout) != null
				&& row(again.findViewById(R.id.sape_attrs_layout), "身高") != null
				&& "170".equals(row(again.findViewById(R.id.sape_attrs_layout), "身高").getText().toString()));
		// The size chosen from the sheet comes back too, not only the typed values.
		assertEquals("38", row(again.findViewById(R.id.sape_attrs_layout), "尺码").getText().toString());
	}

	@Test
	public void savedDressValuesKeepKeysThatHaveNoRow() throws Exception {
		SpotliveTabBarRootActivity home = startHome();
		login("13800000001");
		// Seeds the saved values the way CloudServer's /collections keeps them, as a key mapped to
		// a JSON string. 腰围 has no row in this form.
		cloud.data().getJSONObject("users").getJSONObject("13800000001").put("collections",
				new JSONObject().put("sape_attrs", "{\"腰围\":\"70\",\"身高\":\"160\"}"));
		SpotliveTabBarRootActivity host = open(home, "服装定制");
		// Waits until the saved 160 shows in the height row.
		waitUntil(() -> host.findViewById(R.id.sape_attrs_layout) != null
				&& "160".equals(row(host.findViewById(R.id.sape_attrs_layout), "身高").getText().toString()));
		LinearLayout rows = host.findViewById(R.id.sape_attrs_layout);
		row(rows, "身高").setText("175");
		row(rows, "胸围").setText("92");
		// 尺码 is set directly here instead of through its sheet.
		row(rows, "尺码").setText("42");
		idle();
		host.findViewById(R.id.sape_dress_custom_submit).performClick();
		// Waits for the newly written height to reach the stored data.
		waitUntil(() -> cloud.data().toString().contains("175"));
		JSONObject saved = new JSONObject(cloud.data().getJSONObject("users").getJSONObject("13800000001")
				.getJSONObject("collections").getString("sape_attrs"));
		// The write must merge with the saved values: the 腰围 value, which has no row, survives
		// next to the new height.
		assertEquals("70", saved.getString("腰围"));
		assertEquals("175", saved.getString("身高"));
	}

	@Test
	public void attributeRowsAreSortedByTheNumberInTheirValueNameAndOrder() throws Exception {
		SpotliveTabBarRootActivity home = startHome();
		login("13800000001");
		SpotliveTabBarRootActivity host = open(home, "定制鞋");
		waitUntil(() -> host.module.isUpdate());
		LinearLayout rows = host.findViewById(R.id.sape_attrs_layout);
		String labels = "";
		for (int i = 0; i < rows.getChildCount(); i++) {
			// Every row's value is set to 1 so that the submit below passes every check.
			labels += ((TextView) rows.getChildAt(i).findViewById(R.id.sape_custom_attr_item_name)).getText();
			((EditText) rows.getChildAt(i).findViewById(R.id.sape_custom_attr_item_value)).setText("1");
		}
		// The four labels must come in exactly this order, so any change to the row sort shows up
		// here.
		assertEquals("备注鞋长鞋高鞋宽", labels);
		idle();
		host.findViewById(R.id.sape_dress_custom_submit).performClick();
		// The shoe order must end the same way as the dress order.
		waitUntil(() -> shownMessages().contains("订单提交成功") && "支付失败".equals(dialogMessage()));
	}

	private static String field(SpotliveTabBarRootActivity host, int id) {
		// Reads the text of any TextView by id, which covers both labels and input fields.
		return ((TextView) host.findViewById(id)).getText().toString();
	}

	@Test
	public void appointmentFillsFromTheAccountChecksInOrderAndKeepsTheValues() throws Exception {
		SpotliveTabBarRootActivity home = startHome();
		SpotliveTabBarRootActivity host = open(home, "预约保养");
		// The login happens after the module is open, and the phone must still be filled from the
		// account.
		login("13800000001");
		waitUntil(() -> "13800000001".equals(field(host, R.id.sape_appointment_phone)));
		int submit = R.id.sape_appointment_submit;
		idle();
		// Submits the form as filled from the account; the contact name is the first thing
		// checked.
		host.findViewById(submit).performClick();
		idle();
		assertEquals("请输入联系人", dialogMessage());
		type(host.module, R.id.sape_appointment_name, "老王");
		// Clearing the filled phone shows that the phone is required even after the name is given.
		type(host.module, R.id.sape_appointment_phone, "");
		host.findViewById(submit).performClick();
		idle();
		assertEquals("请输入手机号", dialogMessage());
		type(host.module, R.id.sape_appointment_phone, "13900000009");
		host.findViewById(submit).performClick();
		idle();
		assertEquals("请选择预约时间", dialogMessage());
		host.findViewById(R.id.sape_appointment_time).performClick();
		// The time picker activity is answered by pressing 确定.
		answer(host, ChoosTimeActivity.class, time -> withText(content(time), "确定").performClick());
		// The field must then hold a time made of a four-digit year, a two-digit month and day,
		// then hours and minutes.
		assertTrue(field(host, R.id.sape_appointment_time).matches("\\d{4}-\\d{2}-\\d{2} \\d{2}:\\d{2}"));
		host.findViewById(submit).performClick();
		idle();
		assertEquals("请输入上门地址", dialogMessage());
		type(host.module, R.id.sape_appointment_address, "文一路9号");
		host.findViewById(submit).performClick();
		waitUntil(() -> shownMessages().contains("预约成功") && "支付失败".equals(dialogMessage()));
		// The first appointment is stored at index 4, with the address as it was sent.
		JSONObject order = cloud.data().getJSONArray("orders").getJSONObject(4);
		assertEquals("文一路9号", order.getJSONArray("addresses").getJSONObject(0).getString("street"));
		// CloudServer.newOrder builds the invoice number as NO plus the serial, so this confirms
		// that index 4 holds an order it made.
		assertEquals("NO" + order.getString("orderSerialNumber"), order.getString("invoiceNumber"));
		// A second order sends only the address in the form, and a refused one pays nothing.
		int shown = shownMessages().size() + 2;
		idle();
		host.findViewById(submit).performClick();
		// Waits for exactly the two new alerts from the second, accepted submit.
		waitUntil(() -> shownMessages().size() == shown);
		// The second order holds a single address, so addresses do not pile up from one order to
		// the next.
		assertEquals(1, cloud.data().getJSONArray("orders").getJSONObject(5).getJSONArray("addresses").length());
		// CloudServer answers the next /order/new with err 1 instead of creating an order.
		cloud.refuseNext("/order/new", 1);
		idle();
		host.findViewById(submit).performClick();
		// The expected outcome is that no new alert appears, so there is nothing to wait for; the
		// fixed pause lets the refused reply arrive first.
		Thread.sleep(300);
		idle();
		assertEquals(shown, shownMessages().size());
		SpotliveTabBarRootActivity again = open(home, "预约保养");
		// Reopened, the form shows the last phone that was typed rather than the account's phone.
		waitUntil(() -> "13900000009".equals(field(again, R.id.sape_appointment_phone)));
		assertEquals("老王", field(again, R.id.sape_appointment_name));
		assertEquals("文一路9号", field(again, R.id.sape_appointment_address));
		// Starts a module through displayNextUi with type 100211 and null ids; the module started
		// from home must still finish loading.
		MousekeTools.displayNextUi(null, null, 100211, "", null, SpotLiveEngine.userInfo, home);
		SpotliveTabBarRootActivity bare = started(home);
		waitUntil(() -> bare.module.isUpdate());
	}
}
