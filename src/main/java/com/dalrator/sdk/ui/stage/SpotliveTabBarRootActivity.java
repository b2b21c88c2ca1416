/*
 * Hosts either the engine's home flow or one module per activity instance: onCreate reads the
 * intent's "module" extra and, when it is present, builds that class by reflection and starts it
 * with a transaction made from the extras. showNextLevelUi opens each further level as a new
 * instance of this same activity, so the back stack holds one module per screen. The engine's root
 * pointer is set to whichever instance was created or resumed last, and the static display metrics
 * are shared by all instances. Picker results and lifecycle events are passed on to the hosted
 * module.
 */
package com.dalrator.sdk.ui.stage;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.dalrator.sdk.R;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.SpotLiveEngine;
import com.dalrator.sdk.engine.levelhandler.AyTransaction;
import com.dalrator.sdk.ormdb.entities.CoreData.Item;
import com.dalrator.sdk.settings.DalratorConfSetting;
import com.dalrator.sdk.ui.module.base.SpotliveModule;
import com.dalrator.sdk.ui.module.dazibao.DazibaoModule;
import com.dalrator.sdk.ui.stage.lazyboss.LazyBossChooseKindActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * The host. Started without extras it starts the engine and lists the home page's items; started
 * by showNextLevelUi it hosts exactly one module.
 */
public class SpotliveTabBarRootActivity extends FragmentActivity {
	/**
	 * Starts from the system metrics so the static getters work before any instance exists; each
	 * onCreate replaces it with that activity's own metrics.
	 */
	public static DisplayMetrics dm = Resources.getSystem().getDisplayMetrics();
	public SpotliveModule module;

	public static int getScreenWidth() {
		return dm.widthPixels;
	}

	public static int getScreenHeight() {
		return dm.heightPixels;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		dm = getResources().getDisplayMetrics();
		if (SpotLiveEngine.instance == null) {
			// The new engine is not kept here; the next line relies on this constructor having set
			// SpotLiveEngine.instance.
			new SpotLiveEngine(this);
		}
		SpotLiveEngine.instance.setDalratorPhoneTabbarRoot(this);
		Bundle extras = getIntent().getExtras();
		if (extras == null || extras.getString("module") == null) {
			SpotLiveEngine.instance.start(this);
			return;
		}
		try {
			// The named class must be a SpotliveModule with a public constructor taking a Context;
			// any failure, including a wrong cast, is rethrown below with the class name.
			module = (SpotliveModule) Class.forName(extras.getString("module"))
					.getConstructor(Context.class).newInstance(this);
		} catch (Exception e) {
			throw new IllegalArgumentException("cannot create " + extras.getString("module"), e);
		}
		module.setFragmentManager(getSupportFragmentManager());
		module.setTaskTag(extras.getString("module"));
		module.initSpotliveModuleUi();
		setContentView(module);
		module.setAyTitle(extras.getString("title"));
		// getLong gives 0 for an id the extras lack.
		module.setAndStart(new AyTransaction(extras.getLong("transactionId"), extras.getLong("parentId")));
	}

	/**
	 * Lists the home page's items; a tap opens the item's module.
	 */
	public void showHome() {
		final List<Item> items = MousekeTools.getShowItems(DalratorConfSetting.HomePageId, 0, 1);
		List<String> titles = new ArrayList<String>();
		for (Item item : items) {
			titles.add(item.getTitle());
		}
		ListView list = new ListView(this);
		TextView title = new TextView(this);
		title.setText(R.string.app_name);
		title.setTextSize(DalratorConfSetting.window_title_txtsize);
		list.addHeaderView(title, null, false);
		list.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, titles));
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Position 0 is the unselectable title header, so row 1 maps to items.get(0).
				Item item = items.get(position - 1);
				MousekeTools.displayNextUi(DalratorConfSetting.HomePageId, item.getItemId(),
						Integer.parseInt(item.getType()), item.getTitle(), 0L, SpotLiveEngine.userInfo,
						SpotliveTabBarRootActivity.this);
			}
		});
		setContentView(list);
	}

	public void showNextLevelUi(String className, Bundle bundle, boolean b1, boolean b2) {
		Intent intent = new Intent(this, SpotliveTabBarRootActivity.class);
		intent.putExtras(bundle);
		// Put after the bundle's extras, so the class name wins over any "module" key the bundle
		// carries.
		intent.putExtra("module", className);
		startActivity(intent);
	}

	/**
	 * The app's pages: back to the home list.
	 */
	public void showLeftMenu() {
		startActivity(new Intent(this, SpotliveTabBarRootActivity.class));
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode != RESULT_OK || module == null) {
			return;
		}
		if (requestCode == DazibaoModule.RESULT_CropImage) {
			module.sendCropImageMessage(data.getStringExtra("path"));
			return;
		}
		// The first non-null of these wins: a picker's "result", the city key, the kind key, then
		// a gallery Uri; null is still passed on when none is present.
		String payload = data.getStringExtra("result");
		if (payload == null) {
			payload = data.getStringExtra(LazyBossChooseKindActivity.LazyBoss_chooseCity);
		}
		if (payload == null) {
			payload = data.getStringExtra(LazyBossChooseKindActivity.LazyBoss_chooseKind);
		}
		if (payload == null && data.getData() != null) {
			payload = getPath(data.getData());
		}
		module.sendInitImageMessage(payload);
	}

	/**
	 * The file of a picture the gallery returned.
	 */
	private String getPath(Uri uri) {
		if ("file".equals(uri.getScheme())) {
			return uri.getPath();
		}
		// try-with-resources closes the cursor and skips closing when the query returns null.
		try (Cursor cursor = getContentResolver().query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null)) {
			return cursor != null && cursor.moveToFirst() ? cursor.getString(0) : null;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Re-registered because each level is its own instance; returning to one makes it the
		// engine's root again.
		SpotLiveEngine.instance.setDalratorPhoneTabbarRoot(this);
		if (module != null) {
			module.spotliveOnResume();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (module != null) {
			module.spotliveOnPause();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (module != null) {
			module.ayRecycle();
		}
	}
}
