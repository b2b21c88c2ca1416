package com.dalrator.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.dalrator.sdk.adapter.DalratorLoginAdapter;
import com.dalrator.sdk.engine.SpotLiveEngine;
import com.dalrator.sdk.pay.ShoppingPeople;
import com.dalrator.sdk.settings.DalratorConfSetting;
import com.dalrator.sdk.tools.AvoidDoubleClick;
import com.dalrator.sdk.ui.module.lazyboss.LazyBossProductManagerModule;
import com.dalrator.sdk.ui.module.lazyboss.LazyBossReleaseProductModule;
import com.dalrator.sdk.ui.module.miaomu.MMMerchantsDetailsModule;
import com.dalrator.sdk.ui.module.miaomu.MMReleaseGoodsModule;
import com.dalrator.sdk.ui.module.miaomu.MM_Kind;
import com.dalrator.sdk.ui.stage.SpotliveTabBarRootActivity;
import com.dalrator.sdk.ui.stage.camera.DalratorCamera;
import com.dalrator.sdk.ui.view.cropper.CropImageActivity;
import com.dalrator.sdk.ui.view.RefreshListView;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import cloud.CloudServer;

/**
 * Starts the stand-in server for each test and drives the program from its host activity.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
	protected CloudServer cloud;

	@Before
	public void startCloud() throws Exception {
		cloud = new CloudServer(0);
		DalratorConfSetting.server = cloud.url();
		SpotLiveEngine.instance = null;
		SpotLiveEngine.SecretKey = "YOUR_LANZHUANGGUI_APP_KEY";
		MM_Kind.LZClassifyData = MM_Kind.LZRegionData = null;
		MMMerchantsDetailsModule.merchantsId = null;
		LazyBossProductManagerModule.currentBooth = null;
		LazyBossReleaseProductModule.editProduct = null;
		MMReleaseGoodsModule.currentEditProduct = null;
		// Each test's clock starts anew, so a click of an earlier test must not count as recent.
		Field lastClick = AvoidDoubleClick.class.getDeclaredField("lastClick");
		lastClick.setAccessible(true);
		lastClick.setLong(null, -500);
		ShoppingPeople.shoppingPeople = new ShoppingPeople();
	}

	@After
	public void stopCloud() {
		cloud.stop();
	}

	/** Runs the main thread until the condition holds, while requests are out. */
	protected static void waitUntil(BooleanSupplier done) throws InterruptedException {
		long deadline = System.currentTimeMillis() + 5000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			if (done.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > deadline) {
				fail("timed out");
			}
			Thread.sleep(10);
		}
	}

	protected static void idle() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}

	/** Starts the program and waits for the home page's list. */
	protected static SpotliveTabBarRootActivity startHome() throws InterruptedException {
		SpotliveTabBarRootActivity home = Robolectric.buildActivity(SpotliveTabBarRootActivity.class).setup().get();
		waitUntil(() -> homeList(home) != null);
		return home;
	}

	protected static ListView homeList(SpotliveTabBarRootActivity home) {
		View content = ((ViewGroup) home.findViewById(android.R.id.content)).getChildAt(0);
		return content instanceof ListView ? (ListView) content : null;
	}

	/** Taps the home item with this title and returns the host of its module. */
	protected static SpotliveTabBarRootActivity open(SpotliveTabBarRootActivity home, String title) {
		ListView list = homeList(home);
		for (int i = list.getHeaderViewsCount(); i < list.getCount(); i++) {
			if (title.equals(list.getItemAtPosition(i))) {
				list.performItemClick(null, i, 0);
				return started(home);
			}
		}
		throw new AssertionError("no home item " + title);
	}

	/** Builds the host activity that the given one started last. */
	protected static SpotliveTabBarRootActivity started(Activity from) {
		Intent next = shadowOf(from).getNextStartedActivity();
		SpotliveTabBarRootActivity host = Robolectric.buildActivity(SpotliveTabBarRootActivity.class, next).setup().get();
		idle();
		return host;
	}

	/** Logs in as phone (every seeded user's password is 123456). */
	protected static void login(String phone) throws InterruptedException {
		SpotLiveEngine.instance.loginByPhone(phone, "123456");
		waitUntil(DalratorLoginAdapter::hasLogin);
	}

	/** The data rows a list shows. */
	protected static int rows(ListView list) {
		return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount();
	}

	protected static Object row(ListView list, int position) {
		return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getItem(position);
	}

	/** Pulls the list down from its top, as a finger does to refresh it. */
	protected static void pull(ListView list) {
		long now = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 5, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_MOVE, 10, 300, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(now, now + 200, MotionEvent.ACTION_UP, 10, 400, 0));
	}

	/** Lets the list come to rest at its end, as after scrolling to the last row. */
	protected static void scrollToEnd(RefreshListView list) {
		list.setSelection(list.getCount() - 1);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
		list.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
	}

	/** The data of the activity the given one started last. */
	protected static Intent startedIntent(Activity from) {
		return shadowOf(from).getNextStartedActivity();
	}

	/** The first shown view below root of the given class, or null. */
	protected static <T extends View> T find(View root, Class<T> type) {
		if (type.isInstance(root) && root.isShown()) {
			return type.cast(root);
		}
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				T found = find(((ViewGroup) root).getChildAt(i), type);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** The shown text view below root that reads text, or with that hint. */
	protected static TextView withText(View root, String text) {
		if (root instanceof TextView && root.isShown() && (text.equals(((TextView) root).getText().toString())
				|| text.equals(String.valueOf(((TextView) root).getHint())))) {
			return (TextView) root;
		}
		for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
			TextView found = withText(((ViewGroup) root).getChildAt(i), text);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/** Answers the picker the host started last: builds it, lets use drive it, returns its result. */
	protected static <T extends Activity> void answer(SpotliveTabBarRootActivity host, Class<T> picker, Consumer<T> use) {
		Intent started = shadowOf(host).getNextStartedActivityForResult().intent;
		assertEquals(picker.getName(), started.getComponent().getClassName());
		T activity = Robolectric.buildActivity(picker, started).setup().get();
		use.accept(activity);
		shadowOf(host).receiveResult(started, shadowOf(activity).getResultCode(), shadowOf(activity).getResultIntent());
		idle();
	}

	/** Taps the grid's cell at position, takes a photo in the sheet and crops it. */
	protected static void takePhoto(SpotliveTabBarRootActivity host, int grid, int position) {
		((GridView) host.findViewById(grid)).performItemClick(null, position, 0);
		chooseInSheet("拍照");
		answer(host, DalratorCamera.class, camera -> {
		});
		answer(host, CropImageActivity.class, crop -> {
		});
	}

	protected static View content(Activity activity) {
		return activity.findViewById(android.R.id.content);
	}

	/** Taps the shown action sheet's button with that title. */
	protected static void chooseInSheet(String title) {
		withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), title).performClick();
		idle();
	}

	/** The message of the dialog shown last. */
	protected static String dialogMessage() {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		return dialog == null ? null : shadowOf(dialog).getMessage().toString();
	}

	protected static void type(View root, int id, String text) {
		((TextView) root.findViewById(id)).setText(text);
	}

	/** Whether a shown text view below root reads text. */
	protected static boolean shows(View root, String text) {
		if (root instanceof TextView && root.isShown() && text.equals(((TextView) root).getText().toString())) {
			return true;
		}
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				if (shows(((ViewGroup) root).getChildAt(i), text)) {
					return true;
				}
			}
		}
		return false;
	}

	protected static void assertToast(String text) {
		assertEquals(text, ShadowToast.getTextOfLatestToast());
	}
}
