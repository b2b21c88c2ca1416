/*
 * Static helpers shared by the modules. They map a module type to the class that shows it, read
 * the items of a level held by SpotLiveEngine, open the next screen, build picture paths, and open
 * dialogs, maps or other activities from the front activity. Level lookups go through
 * SpotLiveEngine.instance.getLevel, which gives an empty list for a level not yet loaded, so those
 * helpers give empty results or null rather than failing. Helpers that show UI need the engine's
 * front activity to be set first, and displayNextUi needs its context to be a
 * SpotliveTabBarRootActivity.
 */
package com.dalrator.sdk.engine;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.dalrator.sdk.engine.levelhandler.AyTransaction;
import com.dalrator.sdk.helpers.BitmapDisplaySize;
import com.dalrator.sdk.helpers.PostImageState;
import com.dalrator.sdk.ormdb.entities.CoreData.Item;
import com.dalrator.sdk.settings.DalratorConfSetting;
import com.dalrator.sdk.tools.imagecache.SpotliveImageView;
import com.dalrator.sdk.tools.merchants.Merchants;
import com.dalrator.sdk.tools.merchants.MerchantsImage;
import com.dalrator.sdk.ui.module.AboutDalratorModule;
import com.dalrator.sdk.ui.module.ShowHtmlModule;
import com.dalrator.sdk.ui.module.base.SpotliveModule;
import com.dalrator.sdk.ui.module.lazyboss.LazyBossAllCategoriesModule;
import com.dalrator.sdk.ui.module.lazyboss.LazyBossBoothListModule;
import com.dalrator.sdk.ui.module.lazyboss.LazyBossBuyersOrderListModule;
import com.dalrator.sdk.ui.module.lazyboss.LazyBossMerchantsOrderModule;
import com.dalrator.sdk.ui.module.lazyboss.LazyBossProductManagerModule;
import com.dalrator.sdk.ui.module.lazyboss.LazyBossReleaseBoothModule;
import com.dalrator.sdk.ui.module.lazyboss.LazyBossReleaseProductModule;
import com.dalrator.sdk.ui.module.lazyboss.LazyBossSaleCatesModule;
import com.dalrator.sdk.ui.module.lazyboss.LazyBossSearchProductsModule;
import com.dalrator.sdk.ui.module.miaomu.MMMerchantsDetailsModule;
import com.dalrator.sdk.ui.module.miaomu.MMReleaseGoodsModule;
import com.dalrator.sdk.ui.module.sape.DressCustomModule;
import com.dalrator.sdk.ui.module.sape.SapeAppointmentModule;
import com.dalrator.sdk.ui.module.subsidy.MerchantsGoodsDetailsModule;
import com.dalrator.sdk.ui.module.subsidy.order.SubsidyOrderDetails;
import com.dalrator.sdk.ui.module.wuliushijie.WLSJBoothDetailsModule;
import com.dalrator.sdk.ui.module.wuliushijie.WLSJLinesModule;
import com.dalrator.sdk.ui.module.dazibao.DazibaoModule;
import com.dalrator.sdk.ui.stage.SpotliveTabBarRootActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MousekeTools {

	/** Module type -> module class; a type not listed opens the plain module shell. */
	static final Map<Integer, Class<?>> modules = new HashMap<Integer, Class<?>>();

	static {
		modules.put(100018, DazibaoModule.class);
		modules.put(100047, ShowHtmlModule.class);
		modules.put(100065, MerchantsGoodsDetailsModule.class);
		modules.put(100068, SubsidyOrderDetails.class);
		modules.put(100075, WLSJBoothDetailsModule.class);
		modules.put(100089, MMMerchantsDetailsModule.class);
		modules.put(100104, LazyBossProductManagerModule.class);
		modules.put(100105, LazyBossReleaseProductModule.class);
		modules.put(100200, AboutDalratorModule.class);
		modules.put(100201, LazyBossBoothListModule.class);
		modules.put(100202, WLSJLinesModule.class);
		modules.put(100203, LazyBossAllCategoriesModule.class);
		modules.put(100204, LazyBossSaleCatesModule.class);
		modules.put(100205, LazyBossSearchProductsModule.class);
		modules.put(100206, LazyBossBuyersOrderListModule.class);
		modules.put(100207, LazyBossMerchantsOrderModule.class);
		modules.put(100208, LazyBossReleaseBoothModule.class);
		modules.put(100209, MMReleaseGoodsModule.class);
		modules.put(100210, DressCustomModule.class);
		modules.put(100211, SapeAppointmentModule.class);
	}

	public static Class<?> getModuleClass(int type) {
		// containsKey guards the lookup so the result is never null. Any type not registered, e.g.
		// 100000, opens SpotliveModule.
		return modules.containsKey(type) ? modules.get(type) : SpotliveModule.class;
	}

	/**
	 * Keeps a size within [min, max]; a bound of 0 is no bound.
	 */
	public static float getRightSize(float size, float min, float max) {
		// A bound counts only when it is positive. getRightSize(5, 10, 0) gives 10, and
		// getRightSize(50, 10, 0) gives 50 because max 0 is ignored. The min check runs first, so
		// when min exceeds max a small size comes back as min.
		if (min > 0 && size < min) {
			return min;
		}
		if (max > 0 && size > max) {
			return max;
		}
		return size;
	}

	/**
	 * An item is listed among its parent's children, so the transaction's own item is found by
	 * searching the parent level for its id.
	 */
	public static Item getItemWithTransaction(AyTransaction transaction) {
		return getItemFromItemId(transaction.getTransactionId(), transaction.getParentId());
	}

	public static Item getItemFromItemId(Long itemId, Long parentId) {
		for (Item item : SpotLiveEngine.instance.getLevel(parentId)) {
			// getItemId never gives null because optLong boxes 0 for a missing id, so this call
			// cannot throw. A null itemId argument simply never matches, and the method then
			// returns null.
			if (item.getItemId().equals(itemId)) {
				return item;
			}
		}
		return null;
	}

	/**
	 * When the level is loaded this is the engine's cached list itself, so changes made through it
	 * alter the stored level.
	 */
	public static List getAllItems(Long transactionId) {
		return SpotLiveEngine.instance.getLevel(transactionId);
	}

	/**
	 * The items of a level from the given position on, leaving out background pictures.
	 */
	public static List getShowItems(Long transactionId, int from, int level) {
		// Background items are dropped first, and from then counts within what is left. For
		// example, four items with one of the background type and from 1 give the last two of the
		// remaining three.
		List<Item> items = getItemsApartFromType(transactionId, DalratorConfSetting.type_background);
		// from is clamped to the size, so a start past the end gives an empty list. A negative
		// from still throws IndexOutOfBoundsException.
		return items.subList(Math.min(from, items.size()), items.size());
	}

	/**
	 * Keeps only items whose type equals type, with the same clamping as getShowItems. The result
	 * is a view over a fresh list, so the engine's level is untouched.
	 */
	public static List getItemsFromType(Long transactionId, String type, int from) {
		List<Item> items = new ArrayList<Item>();
		for (Item item : SpotLiveEngine.instance.getLevel(transactionId)) {
			// getType never gives null because optString returns text, so a null type argument
			// matches nothing.
			if (item.getType().equals(type)) {
				items.add(item);
			}
		}
		return items.subList(Math.min(from, items.size()), items.size());
	}

	/**
	 * This is the reverse filter of getItemsFromType. It returns the whole new list without a
	 * start position.
	 */
	public static List getItemsApartFromType(Long transactionId, String type) {
		List<Item> items = new ArrayList<Item>();
		for (Item item : SpotLiveEngine.instance.getLevel(transactionId)) {
			if (!item.getType().equals(type)) {
				items.add(item);
			}
		}
		return items;
	}

	/**
	 * Opens the module of the given type for the level kindId, reached from the level parentId,
	 * with extra as its title. The type and the item's theme are kept in userInfo for the module.
	 */
	public static void displayNextUi(Long parentId, Long kindId, int type, String extra, Long extraId,
									 SharedPreferences userInfo, Context context) {
		// Null ids become 0 so that the item lookup and Bundle.putLong, which takes a primitive
		// long, never unbox null.
		Long transactionId = kindId == null ? 0L : kindId;
		Long parent = parentId == null ? 0L : parentId;
		Item item = getItemFromItemId(transactionId, parent);
		// commit writes synchronously, so the values are stored before the next screen is asked
		// for. An item not found in the parent level stores an empty theme.
		userInfo.edit().putInt("type", type).putString("theme", item == null ? "" : item.getOption1()).commit();
		Bundle bundle = new Bundle();
		bundle.putLong("transactionId", transactionId);
		bundle.putLong("parentId", parent);
		bundle.putString("title", extra);
		((SpotliveTabBarRootActivity) context).showNextLevelUi(getModuleClass(type).getName(), bundle, false, true);
	}

	/**
	 * The returned state is built from id alone.
	 */
	public static PostImageState getImagePis(String id, String index, int size, String kind, String crop) {
		return new PostImageState(id);
	}

	/**
	 * The server address of the picture pis names, as stored at the time ts.
	 */
	public static String makeMerchantsImageUrl(String ts, PostImageState pis) {
		// Builds a path relative to the server with both values joined as given. For example, id
		// 42 and ts 5 give /image?id=42&ts=5.
		return "/image?id=" + pis.id + "&ts=" + ts;
	}

	/**
	 * Uses the time stored with the image.
	 */
	public static String makeMerchantsImageUrl(MerchantsImage image, PostImageState pis) {
		return makeMerchantsImageUrl(image.ts, pis);
	}

	/**
	 * The result equals makeMerchantsImageUrl(time, pis); base does not enter the path.
	 */
	public static String makeImageUrl(String base, String time, PostImageState pis) {
		return makeMerchantsImageUrl(time, pis);
	}

	/**
	 * Tiles as wide as given and as tall: square pictures.
	 */
	public static BitmapDisplaySize getBitmapDisplaySizeFromItemAndWidth(int width, Item item) {
		// Height copies width and the item plays no part, so width 300 gives a 300 by 300 tile.
		BitmapDisplaySize size = new BitmapDisplaySize();
		size.setWidth(width);
		size.setHeight(width);
		return size;
	}

	/**
	 * Shows all pictures of the merchant, one under the other.
	 */
	public static void showMerchantsImageDetail(Merchants merchants) {
		// The dialog is built on the activity the engine holds, so that activity must have been
		// set before this runs.
		Context context = SpotLiveEngine.instance.getDalratorPhoneTabbarRoot();
		LinearLayout images = new LinearLayout(context);
		images.setOrientation(LinearLayout.VERTICAL);
		// getImages is walked as raw objects and each one is cast, so an entry of another class
		// throws ClassCastException.
		for (Object object : merchants.getImages()) {
			MerchantsImage image = (MerchantsImage) object;
			SpotliveImageView view = new SpotliveImageView(context);
			// Each view asks for its picture by the image's id and stored time, and it is given
			// the configured fallback drawable.
			view.setImageUrl("true", makeMerchantsImageUrl(image, new PostImageState(image.id)), null, null,
					DalratorConfSetting.defaultFallbackResource);
			images.addView(view);
		}
		// The column sits in a ScrollView so that a long set of pictures can scroll inside the
		// dialog.
		ScrollView scroll = new ScrollView(context);
		scroll.addView(images);
		new AlertDialog.Builder(context).setTitle(merchants.getName()).setView(scroll).show();
	}

	/**
	 * Opens a map at the point.
	 */
	public static void NaviToAddress(double lat, double lon) {
		// The point is given both as the map position and as the query, e.g.
		// geo:31.2,121.5?q=31.2,121.5. startActivity throws ActivityNotFoundException when no app
		// handles geo URIs.
		SpotLiveEngine.instance.getDalratorPhoneTabbarRoot().startActivity(
				new Intent(Intent.ACTION_VIEW, Uri.parse("geo:" + lat + "," + lon + "?q=" + lat + "," + lon)));
	}

	/**
	 * Walks the tree depth-first and clears each background drawable's callback so the drawable no
	 * longer refers to its view. Children are handled before their group removes them.
	 */
	public static void unbindDrawables(View view) {
		if (view == null) {
			return;
		}
		if (view.getBackground() != null) {
			view.getBackground().setCallback(null);
		}
		// AdapterView is skipped because its removeAllViews throws UnsupportedOperationException,
		// so its children are not visited.
		if (view instanceof ViewGroup && !(view instanceof AdapterView)) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				unbindDrawables(group.getChildAt(i));
			}
			group.removeAllViews();
		}
	}

	/**
	 * The priority this app gives what it publishes.
	 */
	public static int getCustomPriority() {
		return 0;
	}

	/**
	 * The number in a text, e.g. "3" of "3m" and "1.5" of "1.5cm".
	 */
	public static String getNumFromString(String text) {
		// Deletes every character that is not a digit or a dot. "1.5cm" gives "1.5", but "v2.0 x3"
		// gives "2.03", and a null text throws NullPointerException.
		return text.replaceAll("[^0-9.]", "");
	}

	public static String getTextFromResId(Context context, int resId) {
		return context.getString(resId);
	}

	/**
	 * Null or already recycled bitmaps are skipped, so a second call on the same bitmap does
	 * nothing.
	 */
	public static void recycleBitmap(Bitmap bitmap) {
		if (bitmap != null && !bitmap.isRecycled()) {
			bitmap.recycle();
		}
	}
}
