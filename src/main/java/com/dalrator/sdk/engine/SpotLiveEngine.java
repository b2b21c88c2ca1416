/*
 * The host creates this central state holder once. The constructor publishes the instance and the
 * userInfo preferences as statics that other classes read, so it must run before them. start
 * chains four server requests, each sent only from the previous one's answer: the kind tree, the
 * region tree, the attribute sets and then the home level, after which the host shows home. Levels
 * are cached by id in a map that getLevel reads. Every request goes through request, and Answer
 * toasts failures and unreadable replies. Login and registration share the session answer, which
 * stores the token and user and notifies the module in front.
 */
package com.dalrator.sdk.engine;

import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationManager;
import android.widget.Toast;

import com.dalrator.sdk.engine.levelhandler.AyTransaction;
import com.dalrator.sdk.handler.GpsLocation;
import com.dalrator.sdk.ormdb.entities.CoreData.Item;
import com.dalrator.sdk.settings.DalratorConfSetting;
import com.dalrator.sdk.tools.AyLog;
import com.dalrator.sdk.ui.fragment.GetUserInfoInterface;
import com.dalrator.sdk.ui.module.base.SpotliveModule;
import com.dalrator.sdk.ui.module.miaomu.MM_Kind;
import com.dalrator.sdk.ui.module.miaomu.MM_Tree;
import com.dalrator.sdk.ui.module.task.BaseTask;
import com.dalrator.sdk.ui.module.task.Task_Body_JsonEntity;
import com.dalrator.sdk.ui.module.wuliushijie.release.AyfoAttr;
import com.dalrator.sdk.ui.module.wuliushijie.release.AyfoAttribute;
import com.dalrator.sdk.ui.stage.SpotliveTabBarRootActivity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The engine: created by the host at start, it keeps the app's settings, the levels loaded from
 * the server and the login session, and tells the module in front when the user has logged in.
 */
public class SpotLiveEngine {
	/**
	 * The constructor sets this, so the engine created last is the one everybody sees. It stays
	 * null until then.
	 */
	public static SpotLiveEngine instance;
	/**
	 * These are the "userInfo" preferences. The login state is whether they hold a "token" key.
	 */
	public static SharedPreferences userInfo;
	/** The app key: which app this build runs as. */
	public static String SecretKey = System.getProperty("dalrator.appkey", "YOUR_LANZHUANGGUI_APP_KEY");

	/** The cloud's attribute sets (AyfoAttribute), loaded at start. */
	public static AyfoCloud ayfoCloud = new AyfoCloud();

	/**
	 * A holder whose raw attributeSet list is filled with AyfoAttribute objects during start.
	 */
	public static class AyfoCloud {
		public List attributeSet = new ArrayList();
	}

	private final Context context;
	/**
	 * Maps a level id to its items. loadLevel fills it and replaces a level whole when it loads
	 * again.
	 */
	private final Map<Long, List<Item>> levels = new HashMap<Long, List<Item>>();
	/**
	 * The front tab-bar activity, which the host sets. The UI helpers use it, and the session
	 * answer checks it for null.
	 */
	private SpotliveTabBarRootActivity root;

	public SpotLiveEngine(Context context) {
		// The application context outlives any activity and serves preferences, toasts, location
		// and requests.
		this.context = context.getApplicationContext();
		userInfo = this.context.getSharedPreferences("userInfo", Context.MODE_PRIVATE);
		instance = this;
	}

	/**
	 * Loads the kind and region trees and the attribute sets, then the home level, which the host
	 * then shows.
	 */
	public void start(final SpotliveTabBarRootActivity home) {
		// The nesting fixes the order of the loads. A failure at any step toasts its message and
		// ends the chain, so home is never shown.
		request("/kinds", new Answer() {
			void answer(String response) throws JSONException {
				MM_Kind.LZClassifyData = getKinds(response);
				request("/regions", new Answer() {
					void answer(String response) throws JSONException {
						MM_Kind.LZRegionData = getKinds(response);
						request("/attributes", new Answer() {
							void answer(String response) throws JSONException {
								ayfoCloud.attributeSet = getAttributeSets(response);
								// The home level is cached before showHome runs, so the home
								// screen can read it through getLevel.
								loadLevel(DalratorConfSetting.HomePageId, new Runnable() {
									public void run() {
										home.showHome();
									}
								});
							}
						});
					}
				});
			}
		});
	}

	/**
	 * A level not yet loaded gives a new empty list, never null. A loaded level gives the cached
	 * list itself.
	 */
	public List<Item> getLevel(Long transactionId) {
		List<Item> level = levels.get(transactionId);
		return level == null ? new ArrayList<Item>() : level;
	}

	public SpotliveTabBarRootActivity getDalratorPhoneTabbarRoot() {
		return root;
	}

	public void setDalratorPhoneTabbarRoot(SpotliveTabBarRootActivity root) {
		this.root = root;
	}

	/**
	 * Fetches the level of the transaction from the server, then lets the module update.
	 */
	public void mountLevelDescription(AyTransaction transaction, final SpotliveModule module) {
		// updateList runs only after the new level is stored. If the load fails or the reply is
		// unreadable, it is not called.
		loadLevel(transaction.getTransactionId(), new Runnable() {
			public void run() {
				module.updateList();
			}
		});
	}

	public void loginByPhone(String phone, String password) {
		request("/login", session, "phone", phone, "password", password);
	}

	/**
	 * Asks the server to send a code to the phone, for registering it or resetting its password.
	 */
	public void forgetPsdButton(String phone, String phoneType) {
		// phoneType is sent as type. The toast appears only when the server answers with success.
		request("/sendCode", new Answer() {
			void answer(String response) {
				toast("验证码已发送");
			}
		}, "phone", phone, "type", phoneType);
	}

	public void resetPsd(String code, String phone, String password) {
		request("/resetPassword", new Answer() {
			void answer(String response) {
				toast("密码已重置，请登录");
			}
		}, "code", code, "phone", phone, "password", password);
	}

	public void register(String phone, String password, String code, String qq, String weixin,
						 String avatar, String firstname, String lastname, String displayName,
						 String sex, String birthday, String description) {
		// All fields go in one JSON body. A successful reply goes through session like a login, so
		// registering also opens a session.
		request("/register", session, "phone", phone, "password", password, "code", code, "qq", qq,
				"weixin", weixin, "avatar", avatar, "firstname", firstname, "lastname", lastname,
				"displayName", displayName, "sex", sex, "birthday", birthday, "description", description);
	}

	/** A login or a registration that succeeds opens a session and shows the module's content. */
	private final Answer session = new Answer() {
		// The reply must hold token and user. If either is missing, getString or getJSONObject
		// throws JSONException, Answer toasts it, and nothing is stored.
		void answer(String response) throws JSONException {
			JSONObject reply = new JSONObject(response);
			// Both keys go in one commit, so hasLogin and getUserInfoFromLocal see them together.
			userInfo.edit().putString("token", reply.getString("token"))
					.putString("user", reply.getJSONObject("user").toString()).commit();
			// With no front activity or no module, the session is stored without notifying any UI.
			SpotliveModule module = root == null ? null : root.module;
			if (module != null) {
				// The login UI is hidden first and then loginSuccess runs. Modules that implement
				// GetUserInfoInterface also receive the user JSON.
				module.hideLoginUi();
				module.loginSuccess();
				if (module instanceof GetUserInfoInterface) {
					((GetUserInfoInterface) module).afterGetUserInfo(reply.getJSONObject("user").toString());
				}
			}
		}
	};

	/**
	 * then runs only once a readable reply has been stored. A failure or bad JSON skips it.
	 */
	private void loadLevel(final Long transactionId, final Runnable then) {
		request("/level?id=" + transactionId, new Answer() {
			void answer(String response) throws JSONException {
				// The reply must be a JSON array of item objects. One entry that is not an object
				// aborts the whole level and keeps any older cached copy.
				JSONArray array = new JSONArray(response);
				List<Item> level = new ArrayList<Item>();
				for (int i = 0; i < array.length(); i++) {
					level.add(new Item(array.getJSONObject(i)));
				}
				levels.put(transactionId, level);
				then.run();
			}
		});
	}

	/**
	 * Each array entry needs kindName and a trees array of names. One kind with two names becomes
	 * one MM_Kind holding two MM_Tree objects.
	 */
	private static List getKinds(String response) throws JSONException {
		JSONArray array = new JSONArray(response);
		List kinds = new ArrayList();
		for (int i = 0; i < array.length(); i++) {
			MM_Kind kind = new MM_Kind();
			kind.kindName = array.getJSONObject(i).getString("kindName");
			JSONArray trees = array.getJSONObject(i).getJSONArray("trees");
			for (int j = 0; j < trees.length(); j++) {
				MM_Tree tree = new MM_Tree();
				tree.name = trees.getString(j);
				kind.trees.add(tree);
			}
			kinds.add(kind);
		}
		return kinds;
	}

	/**
	 * Each set needs setid, name and a pool of objects with code and id, and each pool entry
	 * becomes an AyfoAttr in the set's pool.
	 */
	private static List getAttributeSets(String response) throws JSONException {
		JSONArray array = new JSONArray(response);
		List sets = new ArrayList();
		for (int i = 0; i < array.length(); i++) {
			AyfoAttribute set = new AyfoAttribute();
			set.setid = array.getJSONObject(i).getLong("setid");
			set.name = array.getJSONObject(i).getString("name");
			JSONArray pool = array.getJSONObject(i).getJSONArray("pool");
			for (int j = 0; j < pool.length(); j++) {
				AyfoAttr attr = new AyfoAttr();
				attr.code = pool.getJSONObject(j).getString("code");
				attr.id = pool.getJSONObject(j).getLong("id");
				set.pool.add(attr);
			}
			sets.add(set);
		}
		return sets;
	}

	/**
	 * The last position any location provider knows; null when none does or it may not be read.
	 */
	public GpsLocation readLastKnownLocation() {
		// Checks enabled providers in the order getProviders gives them and returns the first
		// cached fix found. No new fix is requested, so the position can be stale.
		LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		try {
			for (String provider : manager.getProviders(true)) {
				Location location = manager.getLastKnownLocation(provider);
				if (location != null) {
					return new GpsLocation(location.getLatitude(), location.getLongitude());
				}
			}
		} catch (SecurityException e) {
			AyLog.d("SpotLiveEngine", "no location permission: " + e);
		}
		return null;
	}

	/**
	 * pairs are names and values in turn, e.g. "phone", p, "password", w. With no pairs, null goes
	 * as the body.
	 */
	private void request(String path, BaseTask.ResponseListener listener, String... pairs) {
		Task_Body_JsonEntity task = new Task_Body_JsonEntity(context);
		task.hideDialog(true);
		task.setRequestUrl(path, pairs.length == 0 ? null : Task_Body_JsonEntity.json((Object[]) pairs));
		task.setResponseListener(listener);
		task.execute();
	}

	private void toast(String msg) {
		// The application context lets a toast show even when no activity is in front.
		Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
	}

	/** An answer whose failure, or a reply that can't be read, is shown to the user. */
	private abstract class Answer implements BaseTask.ResponseListener {
		/**
		 * Handles a successful reply. A JSONException thrown here is caught by onSuccess and its
		 * message is toasted.
		 */
		abstract void answer(String response) throws JSONException;

		public void onSuccess(String response) {
			try {
				answer(response);
			} catch (JSONException e) {
				toast(e.getMessage());
			}
		}

		/**
		 * Network or server failures show the task's message as it is.
		 */
		public void onFailed(String msg) {
			toast(msg);
		}
	}
}
