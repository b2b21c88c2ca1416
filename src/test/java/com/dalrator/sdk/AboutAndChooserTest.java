/*
 * Robolectric tests of the about page, the two-level kind chooser and the city chooser, each run
 * against the server that AppTestBase starts with its default app key. The two about tests share
 * aboutText, which opens the page from the home list and checks its logo and title before
 * returning the body text, so each test only compares what that text says for its key. The chooser
 * tests build LazyBossChooseKindActivity from an intent, tap one row in the parent list and then
 * one in the child list, and read the result the chooser sets. In the city test that result is
 * handed back to the page that started the chooser, which then shows the city and stores it.
 */
package com.dalrator.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dalrator.sdk.engine.SpotLiveEngine;
import com.dalrator.sdk.tools.PreferenceUtil;
import com.dalrator.sdk.ui.stage.SpotliveTabBarRootActivity;
import com.dalrator.sdk.ui.stage.lazyboss.LazyBossChooseKindActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

/**
 * The about page, the kind and city chooser.
 */
public class AboutAndChooserTest extends AppTestBase {

	/**
	 * Opens the about page from the home list. It asserts that the logo was created from
	 * R.drawable.app_logo and that the title text is shown, then returns the about body text for
	 * the caller to compare.
	 */
	private String aboutText() throws Exception {
		SpotliveTabBarRootActivity host = open(startHome(), "关于我们");
		ImageView logo = host.findViewById(R.id.current_app_logo);
		assertEquals(R.drawable.app_logo, shadowOf(logo.getDrawable()).getCreatedFromResId());
		assertTrue(shows(host.module, "关于我们"));
		return ((TextView) host.findViewById(R.id.txt_about)).getText().toString();
	}

	@Test
	public void aboutShowsTheConfiguredAppsText() throws Exception {
		assertEquals("Compilation 懒掌柜 V2.4.0\n懒掌柜\nPower by Dalrator", aboutText());
	}

	@Test
	public void aboutFallsBackForAnUnknownKey() throws Exception {
		// The key is changed before aboutText starts the program, so the page is built for a key
		// that matches no app and its text begins with the Amberwood line.
		SpotLiveEngine.SecretKey = "unknown";
		assertTrue(aboutText().startsWith("Compilation Amberwood V2.4.0\n"));
	}

	/**
	 * setup() takes the chooser through create, start and resume, so its lists are filled before a
	 * test taps them.
	 */
	private LazyBossChooseKindActivity chooser(Intent intent) {
		return Robolectric.buildActivity(LazyBossChooseKindActivity.class, intent).setup().get();
	}

	@Test
	public void chooserListsTheKindTreeAndReturnsParentAndChild() throws Exception {
		startHome();
		// The action extra asks the chooser for a kind rather than a region; the same activity
		// serves the city button later in the file.
		Intent intent = new Intent().putExtra(LazyBossChooseKindActivity.LazyBoss_choose_action,
				LazyBossChooseKindActivity.LazyBoss_action_chooseKind);
		LazyBossChooseKindActivity chooser = chooser(intent);
		ListView parents = chooser.findViewById(R.id.wlsj_choose_province);
		ListView children = chooser.findViewById(R.id.wlsj_choose_city);
		assertEquals(2, parents.getAdapter().getCount());
		// Tapping parent position 1 fills the child list. idle() runs the queued main-thread work
		// so the child rows exist before position 1 there is tapped.
		parents.performItemClick(null, 1, 0);
		idle();
		children.performItemClick(null, 1, 0);
		ShadowActivity result = shadowOf(chooser);
		assertEquals(Activity.RESULT_OK, result.getResultCode());
		// The result joins parent and child with " - ", here the second parent and its second
		// child.
		assertEquals("蔬菜 - 萝卜", result.getResultIntent().getStringExtra(LazyBossChooseKindActivity.LazyBoss_chooseKind));
	}

	@Test
	public void cityButtonOpensTheRegionChooserAndShowsAndSavesTheChoice() throws Exception {
		SpotliveTabBarRootActivity host = open(startHome(), "附近商家");
		// Waiting for isUpdate lets the page's data arrive before the title button's visibility
		// and text are read.
		waitUntil(() -> host.module.isUpdate());
		Button city = host.findViewById(R.id.title_right);
		assertEquals(View.VISIBLE, city.getVisibility());
		assertEquals("杭州", city.getText().toString());
		// The chooser is built from the exact intent the host started for a result, so it gets the
		// same extras, and the same intent can be passed to receiveResult below.
		Intent started = shadowOf(host).getNextStartedActivityForResult().intent;
		LazyBossChooseKindActivity chooser = chooser(started);
		((ListView) chooser.findViewById(R.id.wlsj_choose_province)).performItemClick(null, 1, 0);
		idle();
		((ListView) chooser.findViewById(R.id.wlsj_choose_city)).performItemClick(null, 1, 0);
		// Hands the chooser's result to the host as the system would. The button then reads only
		// the city, while the preference keeps province and city joined by "-" without spaces.
		shadowOf(host).receiveResult(started, Activity.RESULT_OK, shadowOf(chooser).getResultIntent());
		assertEquals("苏州", city.getText().toString());
		PreferenceUtil.init(host);
		assertEquals("江苏-苏州", PreferenceUtil.getString("lazyboss_area_default", ""));
		// A three-part region string passed to sendInitImageMessage hides the city button.
		host.module.sendInitImageMessage("江苏 - 苏州 - 园区");
		assertEquals(View.GONE, city.getVisibility());
	}
}
