/*
 * Drives the member centre through login, registration, password reset and the agreement link,
 * against the fake cloud that the base class exposes as cloud. The member centre shows its login
 * panel until a user is signed in. Setup opens that screen and keeps its activity and module for
 * every test. The two helpers fill the login page or the second pager page, press its button and
 * let queued work run. Checks made on the device are read from the latest toast at once, while
 * answers that need the server are awaited with waitUntil.
 */
package com.dalrator.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.dalrator.sdk.adapter.DalratorLoginAdapter;
import com.dalrator.sdk.engine.SpotLiveEngine;
import com.dalrator.sdk.ui.module.ShowHtmlModule;
import com.dalrator.sdk.ui.module.base.SpotliveModule;
import com.dalrator.sdk.ui.stage.SpotliveTabBarRootActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/**
 * Log in, register, reset the password, the agreement link.
 */
public class LoginTest extends AppTestBase {
	/**
	 * Kept from setup so the agreement test can find the activity that the link starts from it.
	 */
	private SpotliveTabBarRootActivity host;
	private SpotliveModule module;

	@Before
	public void openModuleThatNeedsLogin() throws Exception {
		// The member centre needs a login, so its login panel must be visible before any test
		// runs.
		host = open(startHome(), "会员中心");
		module = host.module;
		assertEquals(View.VISIBLE, module.loginUiLayout.getVisibility());
	}

	/**
	 * Fills phone and password on the first pager page and presses login; the caller then reads
	 * the toast or waits for the server's answer.
	 */
	private void login(String phone, String password) throws Exception {
		type(module, R.id.login_viewpager_1_phone_name, phone);
		type(module, R.id.login_viewpager_1_phone_psd_value, password);
		module.findViewById(R.id.login_viewpager_1_login_layout).performClick();
		idle();
	}

	/**
	 * Registration and password reset share these second-page fields; which one runs depends on
	 * the link pressed before.
	 */
	private void page2(String phone, String code, String password, String again) throws Exception {
		type(module, R.id.login_viewpager_2_phone_name, phone);
		type(module, R.id.login_viewpager_2_code_num, code);
		type(module, R.id.login_viewpager_2_psd_value, password);
		type(module, R.id.login_viewpager_2_psd_value_ag, again);
		module.findViewById(R.id.login_viewpager_2_register_layout).performClick();
		idle();
	}

	@Test
	public void loginChecksPhoneAndPasswordThenLogsIn() throws Exception {
		// Ten digits give the same 请输入手机号 (enter a phone number) toast as an empty field, and five
		// password characters are one short of the six required; all of these are answered before
		// any request.
		login("", "123456");
		assertToast("请输入手机号");
		login("1380000000", "123456");
		assertToast("请输入手机号");
		login("13800000001", "12345");
		assertToast("请输入至少6位的密码");
		// A well-formed but wrong password reaches the server, so its error toast is awaited and
		// no login is stored.
		login("13800000001", "654321");
		waitUntil(() -> "手机号或密码错误".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(DalratorLoginAdapter.hasLogin());
		// With the right password the module reloads, which isUpdate reports, and hides its login
		// panel.
		login("13800000001", "123456");
		waitUntil(() -> module.isUpdate());
		assertTrue(DalratorLoginAdapter.hasLogin());
		assertEquals(View.GONE, module.loginUiLayout.getVisibility());
	}

	@Test
	public void registerChecksInOrderThenCreatesAnAccountThatCanLogIn() throws Exception {
		// The registration link moves the pager to its second page in register mode.
		module.findViewById(R.id.registration).performClick();
		idle();
		// Checks run in order: a ten-digit phone fails first, then a five-digit code, then a
		// five-character password in either field, then two six-character passwords that differ.
		page2("1390000000", "123456", "abcdef", "abcdef");
		assertToast("手机号长度不对");
		page2("13900000002", "12345", "abcdef", "abcdef");
		assertToast("验证码有误");
		page2("13900000002", "123456", "abcde", "abcdef");
		assertToast("请输入至少6位数字的密码");
		page2("13900000002", "123456", "abcdef", "abcde");
		assertToast("请输入至少6位数字的密码");
		page2("13900000002", "123456", "abcdef", "abcdeg");
		assertToast("两次密码输入不相同");
		// The code button makes the fake cloud issue a code, which the test reads back instead of
		// guessing one.
		module.findViewById(R.id.login_viewpager_2_check_btn).performClick();
		waitUntil(() -> cloud.codeFor("13900000002") != null);
		page2("13900000002", cloud.codeFor("13900000002"), "abcdef", "abcdef");
		// A correct second page moves on to the third, where surname and display name finish the
		// account.
		type(module, R.id.login_viewpager_3_lastname, "李");
		type(module, R.id.login_viewpager_3_display_enter, "小李");
		module.findViewById(R.id.login_viewpager_3_register_layout).performClick();
		waitUntil(() -> module.isUpdate());
		assertEquals(View.GONE, module.loginUiLayout.getVisibility());
		// The stored user record must carry sex M, although no sex was entered on the form.
		assertTrue(SpotLiveEngine.userInfo.getString("user", "").contains("\"sex\":\"M\""));
		// Dropping the stored token before a direct engine login shows that the new phone and
		// password work on their own.
		SpotLiveEngine.userInfo.edit().remove("token").commit();
		SpotLiveEngine.instance.loginByPhone("13900000002", "abcdef");
		waitUntil(DalratorLoginAdapter::hasLogin);
	}

	@Test
	public void resetWithTheSentCodeChangesThePassword() throws Exception {
		module.findViewById(R.id.login_viewpager_1_forget_psd).performClick();
		idle();
		type(module, R.id.login_viewpager_2_phone_name, "13800000001");
		module.findViewById(R.id.login_viewpager_2_check_btn).performClick();
		waitUntil(() -> cloud.codeFor("13800000001") != null);
		String code = cloud.codeFor("13800000001");
		// Picks a code that cannot match the sent one: 000000, or 111111 when 000000 was sent.
		page2("13800000001", code.equals("000000") ? "111111" : "000000", "newpass", "newpass");
		waitUntil(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
		page2("13800000001", code, "newpass", "newpass");
		waitUntil(() -> "密码已重置，请登录".equals(ShadowToast.getTextOfLatestToast()));
		// After the reset the old password is refused and only the new one logs in.
		login("13800000001", "123456");
		waitUntil(() -> "手机号或密码错误".equals(ShadowToast.getTextOfLatestToast()));
		login("13800000001", "newpass");
		waitUntil(DalratorLoginAdapter::hasLogin);
	}

	@Test
	public void agreementLinkOpensShowHtmlWithItsTitle() throws Exception {
		// The link starts a new activity, whose module must be ShowHtmlModule titled 服务协议 (service
		// agreement).
		module.findViewById(R.id.login_viewpager_1_xieyi_txt_click).performClick();
		SpotliveTabBarRootActivity html = started(host);
		assertEquals(ShowHtmlModule.class, html.module.getClass());
		assertTrue(shows(html.module, "服务协议"));
	}
}
