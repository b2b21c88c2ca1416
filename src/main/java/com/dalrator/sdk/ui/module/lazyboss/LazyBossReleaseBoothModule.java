/*
 * A form where a logged-in user creates or edits a merchant booth: name, phone, contact, area,
 * address, map point, kinds sold, description and one photo. On start it fills the form from the
 * booths reply cached in preferences. It then fetches the booths again, caches the new reply and
 * fills the form once more. Each click on the photo, area, point or kind field records in
 * currentAction which picker it opened, and sendInitImageMessage uses that value to route the
 * returned string. On submit the fields are checked, then the booth release and the picture change
 * both run, and a shared counter shows the success dialog only once both have counted.
 */
package com.dalrator.sdk.ui.module.lazyboss;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.amap.api.maps.model.LatLng;
import com.dalrator.myapp.FrontScreen;
import com.dalrator.sdk.R;
import com.dalrator.sdk.adapter.DalratorLoginAdapter;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.SpotLiveEngine;
import com.dalrator.sdk.engine.levelhandler.AyTransaction;
import com.dalrator.sdk.handler.GpsLocation;
import com.dalrator.sdk.settings.DalratorConfSetting;
import com.dalrator.sdk.tools.AvoidDoubleClick;
import com.dalrator.sdk.tools.AyLog;
import com.dalrator.sdk.tools.PreferenceUtil;
import com.dalrator.sdk.tools.merchants.Merchants;
import com.dalrator.sdk.tools.merchants.MerchantsAddress;
import com.dalrator.sdk.tools.merchants.MerchantsImage;
import com.dalrator.sdk.ui.module.base.SpotliveModule;
import com.dalrator.sdk.ui.module.dazibao.DazibaoModule;
import com.dalrator.sdk.ui.module.login.UploadFile;
import com.dalrator.sdk.ui.module.miaomu.MMChooseImgAdapter;
import com.dalrator.sdk.ui.module.task.BaseTask;
import com.dalrator.sdk.ui.module.task.Task_Body_JsonEntity;
import com.dalrator.sdk.ui.module.task.UploadFilesAndMapTask;
import com.dalrator.sdk.ui.module.userinfo.UserInfoModule;
import com.dalrator.sdk.ui.stage.SpotliveTabBarRootActivity;
import com.dalrator.sdk.ui.stage.camera.DalratorCamera;
import com.dalrator.sdk.ui.stage.miaomu.MMChooseKindActivity;
import com.dalrator.sdk.ui.stage.miaomu.MMChooseLocationActivity;
import com.dalrator.sdk.ui.stage.wlsj.Wlsj_ChooseCityActivity;
import com.dalrator.sdk.ui.view.ActionSheet;
import com.dalrator.sdk.ui.view.AyButton;
import com.dalrator.sdk.ui.view.AyDialog;
import com.dalrator.sdk.ui.view.DalratorGridView;
import com.dalrator.sdk.ui.view.cropper.CropImageActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Also serves as the ActionSheet listener for the camera-or-gallery choice opened by
 * showActionSheet.
 */
public class LazyBossReleaseBoothModule extends SpotliveModule implements
		ActionSheet.ActionSheetListener {

	/**
	 * Values for currentAction, each naming the picker last opened so that its result can be
	 * routed in sendInitImageMessage.
	 */
	private static final int action_photo = 1;
	private static final int action_area = 2;
	private static final int action_point = 3;
	private static final int action_pingzhong = 4;

	int currentAction = action_photo;

	Intent intent;

	/**
	 * Maximum number of booth photos, passed to the adapter's setMaxCount and written into the
	 * count label, which initUiViewValue hides.
	 */
	int IMG_count = 1;

	LinearLayout mainLayout;

	DalratorGridView dalratorGridView;
	MMChooseImgAdapter imageAdapter;
	TextView boothImgTitle;
	TextView boothImgCount;
	TextView boothNameTitle;
	EditText boothName;
	TextView boothPhoneTitle;
	EditText boothPhone;
	TextView boothContactTitle;
	EditText boothContact;
	TextView boothAreaTitle;
	TextView boothArea;
	TextView boothAddressTitle;
	EditText boothAddress;
	TextView boothPointTitle;
	TextView boothPoint;
	EditText desc;

	TextView pingzhongTitle;
	TextView pingzhong;

	AyButton submit;

	LinearLayout.LayoutParams nameTitleP;

	/**
	 * Action sheet options; their order matches index 0 (camera) and index 1 (gallery) in
	 * onOtherButtonClick.
	 */
	String[] currentStr = new String[] { "拍照", "从相册中获取" };

	public LazyBossReleaseBoothModule(Context context) {
		super(context);
		// Grid spacing and padding are one percent of the screen width, e.g. 10 px on a 1080 px
		// wide screen.
		space = SpotliveTabBarRootActivity.getScreenWidth() / 100;
	}

	@Override
	public void setAndStart(AyTransaction trans) {
		setTitle("提交商家信息");
		DalratorLoginAdapter.tagEditUserInfo();
		this.transaction = trans;

		// initMainLayout must run first because the later calls use the views it finds, and
		// setGridViewFunction creates the imageAdapter that getBoothInfoAndInit fills.
		initMainLayout();

		setGridViewFunction();
		initUiViewValue();
		setPartViewFunction();

		// Without a login the form stays behind the login UI, and loginSuccess later runs the same
		// load as the else branch.
		if (DalratorLoginAdapter.needLogin(trans, null, true)) {
			showLoginUi();
			UserInfoModule.isLogining = true;
		} else {
			// If a booth is cached the form is already filled, so the refresh runs without a
			// progress dialog; if none is cached, the dialog shows while fetching.
			if (getBoothInfoAndInit()) {
				getAllBooth(true);
			} else {
				getAllBooth(false);
			}

		}

	}

	@Override
	public void updateList() {
		super.updateList();
		hideNodataLayout();
	}

	@Override
	public void spotliveOnResume() {
		super.spotliveOnResume();
		// Checked on every resume so the login UI follows the login state after the user returns
		// from another screen.
		if (!DalratorLoginAdapter.hasLogin()) {
			showLoginUi();
		} else {
			hideLoginUi();
		}
	}

	/**
	 * Clears only the full booths reply; clearMMMerchantsInfo also clears the single-merchant key.
	 */
	public static void clearLazyBossBoothsInfo(Context context) {
		PreferenceUtil.init(context);
		PreferenceUtil.commitString("lazyboss_merchants_info_all", "");
	}

	public static void saveBoothInfo(Context context, String merchantsInfo) {
		PreferenceUtil.init(context);
		PreferenceUtil.commitString("lazyboss_merchants_info_all",
				merchantsInfo);
	}

	/**
	 * Reads the cached booths reply, a JSON array whose first element holds, under "object", a
	 * string that is itself the merchant's JSON. Empty or unreadable text, an empty array or a
	 * missing "object" gives null.
	 */
	public static Merchants getBoothInfo(Context context) {
		PreferenceUtil.init(context);
		String str = PreferenceUtil
				.getString("lazyboss_merchants_info_all", "");
		try {
			JSONArray jsArr = new JSONArray(str);
			if (jsArr.length() > 0) {
				JSONObject jsobj = jsArr.getJSONObject(0);
				if (jsobj.has("object")) {
					return Merchants.getMerchants(new JSONObject(jsobj
							.getString("object")));
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * @return 如果没有商家信息，就返回false
	 */
	private boolean getBoothInfoAndInit() {
		boolean result = false;
		Merchants currentMerchants = getBoothInfo(context);
		if (currentMerchants != null) {
			this.currentMerchants = currentMerchants;
			List<MerchantsImage> imgs = this.currentMerchants.getImages();
			// Only the first stored image goes to the adapter, in line with the one-photo limit.
			if (imgs.size() > 0) {
				List<MerchantsImage> tempImage = new ArrayList<MerchantsImage>();
				tempImage.add(imgs.get(0));
				imageAdapter.setImageList(tempImage);
				imageAdapter.notifyDataSetChanged();
			}
			updateUiWithBooth(this.currentMerchants);
			result = true;
		}
		return result;
	}

	/**
	 * 从server端取得商家记录，保存后回显
	 */
	private void getAllBooth(boolean hideDilaog) {

		Task_Body_JsonEntity task = new Task_Body_JsonEntity(context);
		task.setRequestUrl(DalratorConfSetting.CR_get_All_Booths, null);
		task.hideDialog(hideDilaog);
		task.setResponseListener(new BaseTask.ResponseListener() {

			@Override
			public void onSuccess(String result) {
				// The raw reply is cached before it is parsed, so getBoothInfo reads it next time
				// even if the parsing below fails.
				saveBoothInfo(context, result);
				try {
					JSONArray jsArr = new JSONArray(result);
					if (jsArr.length() > 0) {
						JSONObject jsobj = jsArr.optJSONObject(0);
						if (jsobj.has("object")) {
							JSONObject jsobj2 = new JSONObject(jsobj
									.getString("object"));
							currentMerchants = Merchants
									.getMerchants(jsobj2);
							if (currentMerchants != null) {
								updateUiWithBooth(currentMerchants);
								List<MerchantsImage> imgs = currentMerchants
										.getImages();
								if (imgs.size() > 0) {
									List<MerchantsImage> tempImage = new ArrayList<MerchantsImage>();
									tempImage.add(imgs.get(0));
									imageAdapter.setImageList(tempImage);
									imageAdapter.notifyDataSetChanged();
								}
							}
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			// A failed fetch leaves the form as it was filled from the cache.
			@Override
			public void onFailed(String failedReason) {

			}
		});
		task.executeFirst(taskTag);
	}

	/**
	 * First keyword of the booth, set from the loaded keywords or from the chosen province; on
	 * submit it leads the metaKeywords.
	 */
	String cityKeyWord;

	final void updateUiWithBooth(Merchants currentMerchants) {
		if (currentMerchants != null) {
			boothName.setText(currentMerchants.getName());
			desc.setText(currentMerchants.getDescription());
			String keywords = currentMerchants.getMetaKeywords();

			// Entry 0 is the city, and the other entries are the kinds, joined with '，' for the
			// label and with ';' for metaKeywords. E.g. "A;rose;pine" gives city "A", label
			// "rose，pine" and metaKeywords "rose;pine"; getBoothPostMap later puts the city back
			// in front.
			String[] mkeywords = keywords.split(keyWordSpit);
			int length = mkeywords.length;

			StringBuffer lables = new StringBuffer();
			StringBuffer metakeywords = new StringBuffer();

			for (int i = 0; i < length; i++) {
				String keyword = mkeywords[i];
				if (i == 0) {
					cityKeyWord = keyword;
				}
				if (i == 1) {
					lables.append(keyword);
					metakeywords.append(keyword);
				} else if (i > 1) {
					lables.append(lableSpit + keyword);
					metakeywords.append(keyWordSpit + keyword);
				}
			}
			this.metaKeywords = metakeywords.toString();
			String lable = lables.toString();
			if (TextUtils.isEmpty(lable)) {
				lable = "";
			}

			pingzhong.setText(lable);

			MerchantsAddress firstAddress = currentMerchants.getFirstAddress();
			if (firstAddress != null) {
				boothPhone.setText(firstAddress.contactTelephone);
				boothContact.setText(firstAddress.firstname);
				boothArea.setText(firstAddress.province);
				boothAddress.setText(firstAddress.streetAddress);
				// A missing or unparsable coordinate keeps the previous lat or lon. The point text
				// shows both values, e.g. "30.2,120.1".
				try {
					lat = Double.parseDouble(firstAddress.latitude);
					lon = Double.parseDouble(firstAddress.longitude);
				} catch (Exception e) {
				}
				boothPoint.setText("" + lat + "," + lon);
			}

		}
	}

	/**
	 * JSON array of kinds returned by the kind picker; getPinzhongStrWithSpit reads it.
	 */
	String pinzhongArrayStr;

	/**
	 * Text size for every label and field, three below the window title size.
	 */
	int currentTxtSize = DalratorConfSetting.window_title_txtsize - 3;

	@Override
	public void sendInitImageMessage(String image) {
		super.sendInitImageMessage(image);

		AyLog.d("发布商家", image);

		// currentAction was set by the click that opened the picker, so depending on it this one
		// callback receives a photo path or a JSON string.
		switch (currentAction) {
		case action_photo:
			editImage(image);
			break;
		case action_area:
			// A missing key leaves its part empty, and a reply that can't be parsed leaves both
			// parts empty. E.g. province "A" and city "B" put "AB" into both the area and the
			// address, overwriting any address already typed.
			String firstCity = "";
			String secondCity = "";
			try {
				JSONObject jsobj = new JSONObject(image);
				if (jsobj.has("province")) {
					firstCity = jsobj.getString("province");
					cityKeyWord = firstCity;
				}
				if (jsobj.has("city")) {
					secondCity = jsobj.getString("city");
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			boothArea.setText(firstCity + secondCity);
			boothAddress.setText(firstCity + secondCity);
			break;
		case action_point:
			// Each coordinate changes only when its key is present. An unreadable reply changes
			// neither and leaves the point text as it was.
			try {
				JSONObject jsobj = new JSONObject(image);
				if (jsobj.has("lon")) {
					lon = jsobj.getDouble("lon");
				}
				if (jsobj.has("lat")) {
					lat = jsobj.getDouble("lat");
				}
				boothPoint.setText("" + lat + "," + lon);
			} catch (JSONException e) {
				e.printStackTrace();
			}

			break;
		case action_pingzhong:
			// The kinds are stored once and joined twice: with '，' for the shown label and with
			// ';' for the metaKeywords sent on submit.
			this.pinzhongArrayStr = image;
			this.label = getPinzhongStrWithSpit(lableSpit);
			this.metaKeywords = getPinzhongStrWithSpit(keyWordSpit);
			pingzhong.setText(label);
			break;
		}
	}

	/**
	 * Joins the stored kinds array with the given separator, e.g. ["rose","pine"] with ';' gives
	 * "rose;pine". With no array, or one that fails to parse, the result is an empty string,
	 * because result is only set after the loop ends.
	 */
	private String getPinzhongStrWithSpit(String spitWord) {
		String result = "";
		try {
			if (pinzhongArrayStr != null) {
				JSONArray array = new JSONArray(pinzhongArrayStr);
				int length = array.length();
				StringBuffer sb = new StringBuffer();
				for (int i = 0; i < length; i++) {
					if (i == 0) {
						sb.append(array.getString(i));
					} else {
						sb.append(spitWord + array.getString(i));
					}
				}
				result = sb.toString();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Paths of cropped photos. The adapter is given this same list, and on submit the uploaded
	 * files are built from it.
	 */
	List imagesUrl = new ArrayList();

	@Override
	public void sendCropImageMessage(String fileUrl) {
		super.sendCropImageMessage(fileUrl);
		// Each crop adds to the list; the grid's item click clears it first only when the loaded
		// booth has no first image.
		imagesUrl.add(fileUrl);
		if (imageAdapter != null) {
			imageAdapter.setImageUrls(imagesUrl);
			imageAdapter.notifyDataSetChanged();
		}
	}

	private void editImage(String imagePath) {
		// Starts the crop screen with the picked path under "before_crop_image" and request code
		// RESULT_CropImage. The context must be a FragmentActivity.
		Intent intent = new Intent(context, CropImageActivity.class);
		intent.putExtra("before_crop_image", imagePath);
		((FragmentActivity) context).startActivityForResult(intent,
				DazibaoModule.RESULT_CropImage);
	}

	/**
	 * Pixel gap around and between grid cells; the constructor sets it before setGridViewFunction
	 * reads it.
	 */
	int space = 0;

	private void setGridViewFunction() {
		dalratorGridView.requestDisallowInterceptTouchEvent(false);
		dalratorGridView.setVerticalSpacing(space);
		dalratorGridView.setHorizontalSpacing(space);
		dalratorGridView.setPadding(space, space, space, space);
		dalratorGridView.setSelector(new ColorDrawable(Color.TRANSPARENT));

		imageAdapter = new MMChooseImgAdapter(context, space);
		// Four columns, with the adapter limited to IMG_count photos.
		imageAdapter.setColumn(4);
		imageAdapter.setImageUrls(imagesUrl);
		imageAdapter.setMaxCount(IMG_count);
		dalratorGridView.setAdapter(imageAdapter);
		dalratorGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// When the loaded booth has no first image, earlier picks are dropped so the new
				// photo replaces them instead of adding to them.
				if (currentMerchants != null) {
					if (currentMerchants.getFirstImg() == null) {
						imagesUrl.clear();
					}
				}
				// Any cell takes a new picture: the add cell, or the booth's picture to replace it.
				currentAction = action_photo;
				showActionSheet();
			}
		});
	}

	/**
	 * 获取所有分类
	 */
	private void getMcategory(boolean hideDilaog) {

		Task_Body_JsonEntity task = new Task_Body_JsonEntity(context);
		task.setRequestUrl(DalratorConfSetting.CR_get_All_category, null);
		task.hideDialog(hideDilaog);
		task.setResponseListener(new BaseTask.ResponseListener() {

			@Override
			public void onSuccess(String result) {
				// The reply itself is not read; on success only the current booth and its first
				// image are shown again.
				if (currentMerchants != null) {
					updateUiWithBooth(currentMerchants);
					List<MerchantsImage> imgs = currentMerchants.getImages();
					if (imgs.size() > 0) {
						List<MerchantsImage> tempImage = new ArrayList<MerchantsImage>();
						tempImage.add(imgs.get(0));
						imageAdapter.setImageList(tempImage);
						imageAdapter.notifyDataSetChanged();
					}
				}

			}

			@Override
			public void onFailed(String failedReason) {

			}
		});
		task.executeFirst(taskTag);
	}

	/**
	 * Counts how many of the two submit steps, booth release and picture change, have succeeded.
	 * The success dialog is shown only when the count reaches 2.
	 */
	int count_ReleaseBooth_Add_ModifyPic = 0;

	/**
	 * Booth request body. It is created once and reused; each submit overwrites its fields, and
	 * the id from a successful release stays in it for the next submit.
	 */
	JSONObject boothJson;

	final void releaseBooth() {
		// New images go with the booth request when no booth is loaded or it has no first image. If
		// it has one, they go through modifyMerchantsPicture and uploadFiles stays null.
		List uploadFiles = null;
		if (currentMerchants == null || currentMerchants.getFirstImg() == null) {
			uploadFiles = UploadFile.getUploadFiles(imagesUrl);
		}

		// getBoothPostMap runs here, so checkCompleteBeforeSubmit must already have copied the
		// form fields.
		UploadFilesAndMapTask task = new UploadFilesAndMapTask(context,
				uploadFiles, getBoothPostMap());
		task.setTag(taskTag);
		task.setCurrentUrl(DalratorConfSetting.CR_Release_the_Booth);
		task.setResponseListener(new BaseTask.ResponseListener() {

			@Override
			public void onSuccess(String result) {
				// Only err == 0 counts as this step done. A missing or non-zero "err", or a reply
				// that can't be read, is a failure.
				try {
					JSONObject jsobj = new JSONObject(result);
					if (jsobj.has("err")) {
						int err = jsobj.getInt("err");
						if (err == 0) {
							// The returned booth id is stored in boothJson, so a later submit from
							// this screen carries it even when no booth was loaded.
							long boothId = jsobj.getLong("id");
							boothJson.put("id", boothId);
							count_ReleaseBooth_Add_ModifyPic++;
							if (count_ReleaseBooth_Add_ModifyPic == 2) {
								// Reset so that a later submit on this screen counts from zero.
								count_ReleaseBooth_Add_ModifyPic = 0;
								AyDialog
										.showSimpleMsgOnlyOk(context, "提交成功");
							}
							return;
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				onFailed(result);
			}

			@Override
			public void onFailed(String failedReason) {
				AyDialog.showSimpleMsgOnlyOk(context, "提交失败");
			}
		});
		task.executeFirst();
	}

	final void modifyMerchantsPicture() {
		// With no new photo or no loaded booth there is no picture to change, so this step counts
		// as done at once.
		if (imagesUrl.size() != 0 && currentMerchants != null) {
			MerchantsImage firstImg = currentMerchants.getFirstImg();
			if (firstImg != null) {// 用firstImg是否为空来决定是修改还是上传新的图片

				UploadFilesAndMapTask task = new UploadFilesAndMapTask(
						context, UploadFile.getUploadFiles(imagesUrl),
						getModifyPicPostMap(firstImg));
				task.setTag(taskTag);
				task.setCurrentUrl(DalratorConfSetting.CR_Modify_Booth_Pic);
				task.setResponseListener(new BaseTask.ResponseListener() {

					@Override
					public void onSuccess(String result) {
						count_ReleaseBooth_Add_ModifyPic++;
						if (count_ReleaseBooth_Add_ModifyPic == 2) {
							count_ReleaseBooth_Add_ModifyPic = 0;
							AyDialog.showSimpleMsgOnlyOk(context, "提交成功");
						}
					}

					@Override
					public void onFailed(String failedReason) {
						// A failure never counts toward 2, so the booth release can't report
						// success; the failure dialog appears at once.
						AyDialog dialog = new AyDialog(context);
						dialog.show("温馨提示", "修改失败");
					}
				});
				task.executeFirst();
			} else {
				// The loaded booth has no first image, so the new photos went with the booth
				// request and this step counts as done. In either case a successful booth release
				// then brings the count to 2.
				count_ReleaseBooth_Add_ModifyPic++;
			}
		} else {
			count_ReleaseBooth_Add_ModifyPic++;
		}
	}

	/**
	 * Body for replacing the booth's first image: sid is that image's id, name is the loaded
	 * booth's name and sortOrder is 0, all sent as one JSON string under "requestData".
	 */
	private Map getModifyPicPostMap(MerchantsImage firstimg) {
		Map postMap = new HashMap();
		JSONObject obj = new JSONObject();
		try {
			obj.put("sid", firstimg.id);
			obj.put("name", currentMerchants.getName());
			obj.put("sortOrder", 0);
		} catch (Exception e) {
			e.printStackTrace();
		}
		String postStr = obj.toString();
		AyLog.d("AuditTask", "提交的json-->" + postStr);
		postMap.put("requestData", postStr);
		return postMap;
	}

	/**
	 * 发布分类
	 */
	private void releaseCategory(long boothId) {
		// Sent with no files; getCategoryPostMap builds the body around the given booth id.
		UploadFilesAndMapTask task = new UploadFilesAndMapTask(context, null,
				getCategoryPostMap(boothId));
		task.setCurrentUrl(DalratorConfSetting.CR_Release_the_Category);
		task.setResponseListener(new BaseTask.ResponseListener() {

			@Override
			public void onSuccess(String result) {
				try {
					JSONObject jsobj = new JSONObject(result);
					if (jsobj.has("err")) {
						int err = jsobj.getInt("err");
						if (err == 0) {
							// This does not add to the counter. It shows the dialog only if both
							// submit steps have already succeeded.
							if (count_ReleaseBooth_Add_ModifyPic == 2) {
								AyDialog dialog = new AyDialog(context);
								dialog.show("温馨提示", "提交成功");
							}
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailed(String failedReason) {
				AyDialog dialog = new AyDialog(context);
				// Closing this failure dialog calls FrontScreen.close().
				dialog.setListener(new AyDialog.AyDialogListener() {

					@Override
					public void afterClick() {
						FrontScreen.close();
					}
				});
				dialog.show("温馨提示", "提交失败");
			}
		});
		task.executeFirst(taskTag);
	}

	/**
	 * Category body named after the booth name typed in the form plus a fixed suffix, with fixed
	 * description and metaKeywords text.
	 */
	private Map getCategoryPostMap(long boothId) {
		Map postMap = new HashMap();
		JSONObject obj = new JSONObject();
		try {
			obj.put("booth", boothId);
			obj.put("name", boothName.getText().toString() + "的分类");
			obj.put("description", "description");
			obj.put("metaKeywords", "metaKeywords");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		String postStr = obj.toString();
		AyLog.d("AuditTask", "提交的json-->" + postStr);
		postMap.put("requestData", postStr);
		return postMap;
	}

	private Map getBoothPostMap() {
		Map postMap = new HashMap();

		if (boothJson == null) {
			boothJson = new JSONObject();
		}
		try {
			boothJson.put("priority", MousekeTools.getCustomPriority());
			boothJson.put("city", "");
			boothJson.put("lastname", "");
			boothJson.put("contactTelephone", contactTelephone);
			boothJson.put("label", "label");
			boothJson.put("province", province);
			// metaKeywords is sent as the city followed by the kinds, e.g. "A" and "rose;pine"
			// give "A;rose;pine". If either part is missing, or the kinds are empty, an empty
			// string is sent.
			String metaKeywordsStr = "";
			if (!(cityKeyWord == null || metaKeywords == null || metaKeywords
					.equals(""))) {
				metaKeywordsStr = cityKeyWord + keyWordSpit + metaKeywords;
			}
			boothJson.put("metaKeywords", metaKeywordsStr);
			boothJson.put("description", description);
			// If no point is chosen, the last known GPS location is used; if it can't be read,
			// both values stay 0.
			if (lon == 0 && lat == 0) {
				GpsLocation location = SpotLiveEngine.instance
						.readLastKnownLocation();
				try {
					lon = Double.parseDouble(location.getLongitude());
					lat = Double.parseDouble(location.getLatitude());
				} catch (Exception e) {
				}
			}
			boothJson.put("longitude", lon);
			boothJson.put("latitude", lat);
			boothJson.put("firstname", firstname);
			// A loaded booth sends its own id, overwriting any id kept from an earlier release.
			if (currentMerchants != null) {
				boothJson.put("id", currentMerchants.getId());
			}
			boothJson.put("name", name);
			boothJson.put("streetAddress", streetAddress);
			boothJson.put("streetAddress2", "个人中心-安卓2.4.0");
		} catch (JSONException e) {
			e.printStackTrace();
		}

		String postStr = boothJson.toString();
		AyLog.d("AuditTask", "提交的json-->" + postStr);
		postMap.put("requestData", postStr);
		return postMap;
	}

	/**
	 * Trimmed form values copied by checkCompleteBeforeSubmit and read by getBoothPostMap.
	 */
	String contactTelephone;
	String label;
	String province;
	String description;
	String firstname;
	String name;
	String streetAddress;

	/**
	 * Separators: '，' joins the kinds for display, and ';' joins keywords for the server and
	 * splits them on load.
	 */
	static String lableSpit = "，";
	static String keyWordSpit = ";";

	/**
	 * 提交前检查必填项：名称、电话、联系人、区域、地址、地图描点
	 */
	final boolean checkCompleteBeforeSubmit() {
		boolean result = false;
		AyDialog dialog = new AyDialog(context);
		// Every field is copied before any check, so a passing check leaves getBoothPostMap the
		// current text.
		contactTelephone = boothPhone.getText().toString().trim();
		label = pingzhong.getText().toString().trim();
		province = boothArea.getText().toString().trim();
		description = desc.getText().toString().trim();
		firstname = boothContact.getText().toString().trim();
		name = boothName.getText().toString().trim();
		streetAddress = boothAddress.getText().toString().trim();

		// The checks run in form order and stop at the first empty field, showing a prompt for it;
		// the description and the kinds are optional.
		if (name.equals("")) {
			dialog.show("温馨提示", "请输入商家名称");
			return false;
		}
		if (contactTelephone.equals("")) {
			dialog.show("温馨提示", "请输入联系电话");
			return false;
		}
		if (firstname.equals("")) {
			dialog.show("温馨提示", "请输入联系人");
			return false;
		}
		if (province.equals("")) {
			dialog.show("温馨提示", "请输入归属区域");
			return false;
		}

		if (streetAddress.equals("")) {
			dialog.show("温馨提示", "请输入联系地址");
			return false;
		}
		// 0,0 stands for no point chosen.
		if (lat == 0 && lon == 0) {
			dialog.show("温馨提示", "请选择地图描点");
			return false;
		}

		return true;
	}

	private void initMainLayout() {
		// Inflates the form into the slide layout; every view field below comes from it.
		mainLayout = (LinearLayout) View.inflate(context, R.layout.lazy_boss_release_booth, null);
		showSlidelayout();
		hasSlideCurrentLayout.addView(mainLayout, params);

		dalratorGridView = (DalratorGridView) findViewById(mainLayout, R.id.lb_release_booth_imgs);
		boothImgTitle = (TextView) findViewById(mainLayout, R.id.lb_release_booth_img_title);
		boothImgCount = (TextView) findViewById(mainLayout, R.id.lb_release_booth_img_count);
		boothNameTitle = (TextView) findViewById(mainLayout, R.id.lb_release_booth_name);
		boothName = (EditText) findViewById(mainLayout, R.id.lb_release_booth_name_value);
		boothPhoneTitle = (TextView) findViewById(mainLayout, R.id.lb_release_booth_phone);
		boothPhone = (EditText) findViewById(mainLayout, R.id.lb_release_booth_phone_value);
		boothContactTitle = (TextView) findViewById(mainLayout, R.id.lb_release_booth_contact);
		boothContact = (EditText) findViewById(mainLayout, R.id.lb_release_booth_contact_value);
		boothAreaTitle = (TextView) findViewById(mainLayout, R.id.lb_release_booth_area);
		boothArea = (TextView) findViewById(mainLayout, R.id.lb_release_booth_area_value);
		boothAddressTitle = (TextView) findViewById(mainLayout, R.id.lb_release_booth_address);
		boothAddress = (EditText) findViewById(mainLayout, R.id.lb_release_booth_address_value);
		boothPointTitle = (TextView) findViewById(mainLayout, R.id.lb_release_booth_point);
		boothPoint = (TextView) findViewById(mainLayout, R.id.lb_release_booth_point_value);
		desc = (EditText) findViewById(mainLayout, R.id.lb_release_booth_desc);
		pingzhongTitle = (TextView) findViewById(mainLayout, R.id.lb_release_booth_pinzhong_title);
		pingzhong = (TextView) findViewById(mainLayout, R.id.lb_release_booth_pinzhong);
		submit = (AyButton) findViewById(mainLayout, R.id.lb_release_booth_post);
	}

	private void setPartViewFunction() {
		submit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Rapid repeated taps are dropped before any check.
				if (!AvoidDoubleClick.clickAble()) {
					return;
				}

				if (checkCompleteBeforeSubmit()) {
					// Reset before both steps start, so their two increments add up to 2 for this
					// submit.
					count_ReleaseBooth_Add_ModifyPic = 0;
					releaseBooth();
					modifyMerchantsPicture();
				}

			}
		});
		boothArea.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Each picker click first sets currentAction, which routes the picker's result in
				// sendInitImageMessage.
				currentAction = action_area;
				intent = new Intent();
				intent.setClass(context, Wlsj_ChooseCityActivity.class);
				((FragmentActivity) context).startActivityForResult(intent,
						DazibaoModule.RESULT_MM_choose_city);
			}
		});
		boothPoint.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				currentAction = action_point;
				intent = new Intent();

				if (lat != 1 && lon != 0) {
					// The current point is passed to the location screen through its static
					// fromBeforeUi field; otherwise that field is set to null.
					MMChooseLocationActivity.fromBeforeUi = new LatLng(lat, lon);
				} else {
					MMChooseLocationActivity.fromBeforeUi = null;
				}
				intent.setClass(context, MMChooseLocationActivity.class);

				((FragmentActivity) context).startActivityForResult(intent,
						DazibaoModule.RESULT_MM_choose_location);
			}
		});

		pingzhong.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				currentAction = action_pingzhong;
				intent = new Intent();
				// The current kinds label is passed to the kind screen.
				intent.putExtra("MM_pingzhong", pingzhong.getText().toString());
				intent.setClass(context, MMChooseKindActivity.class);
				((FragmentActivity) context).startActivityForResult(intent,
						DazibaoModule.RESULT_MM_choose_kind);
			}
		});
	}

	/**
	 * Map point, filled from the loaded booth, the location picker or the GPS fallback; 0,0 means
	 * no point chosen.
	 */
	double lat = 0;
	double lon = 0;
	/**
	 * Kinds joined with ';', without the city.
	 */
	String metaKeywords;

	private void initUiViewValue() {

		int screenWidth = SpotliveTabBarRootActivity.getScreenWidth();
		// A quarter of the screen width goes to getRightSize; one LayoutParams object,
		// right-aligned, is shared by all six titles so they line up.
		int nametitle_width = (int) MousekeTools.getRightSize(screenWidth / 4, 0, 0);
		nameTitleP = new LinearLayout.LayoutParams(nametitle_width,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		nameTitleP.gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;

		boothImgTitle.setText("门店图片");
		boothImgCount.setText("(仅限" + IMG_count + "张)");
		boothImgCount.setVisibility(View.GONE);

		boothNameTitle.setText("商家名称：");
		boothPhoneTitle.setText("联系电话：");
		boothContactTitle.setText("联系人：");
		boothAreaTitle.setText("归属区域：");
		boothAddressTitle.setText("联系地址：");
		boothPointTitle.setText("地图描点：");

		boothNameTitle.setLayoutParams(nameTitleP);
		boothPhoneTitle.setLayoutParams(nameTitleP);
		boothContactTitle.setLayoutParams(nameTitleP);
		boothAreaTitle.setLayoutParams(nameTitleP);
		boothAddressTitle.setLayoutParams(nameTitleP);
		boothPointTitle.setLayoutParams(nameTitleP);

		boothName.setHint("请输入");
		boothPhone.setHint("请输入");
		boothContact.setHint("请输入");
		boothArea.setHint("请选择");
		boothAddress.setHint("请输入");
		boothPoint.setHint("点击选择");
		desc.setHint("请输入商家描述");
		pingzhongTitle.setText("经营品种（如实选择）");
		pingzhong.setHint("点击选择");

		submit.setText("提交");
		submit.setBackGroundResource(R.drawable.bg_aybutton_green, R.drawable.bg_aybutton_green,
				Color.WHITE, Color.WHITE);

		boothImgTitle.setTextSize(currentTxtSize);
		boothImgCount.setTextSize(currentTxtSize - 2);
		boothNameTitle.setTextSize(currentTxtSize);
		boothPhoneTitle.setTextSize(currentTxtSize);
		boothContactTitle.setTextSize(currentTxtSize);
		boothAreaTitle.setTextSize(currentTxtSize);
		boothAddressTitle.setTextSize(currentTxtSize);
		boothPointTitle.setTextSize(currentTxtSize);
		boothName.setTextSize(currentTxtSize);
		boothPhone.setTextSize(currentTxtSize);
		boothContact.setTextSize(currentTxtSize);
		boothArea.setTextSize(currentTxtSize);
		boothAddress.setTextSize(currentTxtSize);
		boothPoint.setTextSize(currentTxtSize);
		desc.setTextSize(currentTxtSize);
		pingzhongTitle.setTextSize(currentTxtSize);
		pingzhong.setTextSize(currentTxtSize);

	}

	/**
	 * Offers camera or gallery, and the choice comes back to onOtherButtonClick because this
	 * module is the listener.
	 */
	final void showActionSheet() {
		ActionSheet.createBuilder(context,
				((FragmentActivity) context).getSupportFragmentManager())
				.setCancelButtonTitle("Cancel")
				.setOtherButtonTitles(currentStr).setCancelableOnTouchOutside(
						true).setListener(this).show();
	}

	@Override
	public void onDismiss(ActionSheet actionSheet, boolean isCancel) {
	}

	@Override
	public void onOtherButtonClick(ActionSheet actionSheet, int index) {
		Intent intent = null;
		// Index 0 opens the in-app camera and index 1 the system gallery picker, each with its own
		// request code; any other index does nothing.
		switch (index) {
		case 0:
			intent = new Intent();
			intent.setClass(context, DalratorCamera.class);
			((FragmentActivity) context).startActivityForResult(intent,
					DazibaoModule.RESULT_TAKE_PHOTO);
			break;
		case 1:
			intent = new Intent(Intent.ACTION_PICK,
					MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
			((FragmentActivity) context).startActivityForResult(intent,
					DazibaoModule.RESULT_LOAD_IMAGE);
			break;

		default:
			break;
		}

	}

	/**
	 * Clears both the single-merchant key and the full booths reply.
	 */
	public static void clearMMMerchantsInfo(Context context) {
		PreferenceUtil.init(context);
		PreferenceUtil.commitString("lazyboss_merchants_info", "");
		PreferenceUtil.commitString("lazyboss_merchants_info_all", "");
	}

	public static void saveMyMerchantsInfo(Context context, String merchantsInfo) {
		PreferenceUtil.init(context);
		PreferenceUtil.commitString("lazyboss_merchants_info", merchantsInfo);
	}

	/**
	 * Returns an empty string when nothing has been saved.
	 */
	public static String getMyMerchantsInfo(Context context) {
		PreferenceUtil.init(context);
		return PreferenceUtil.getString("lazyboss_merchants_info", "");
	}

	/**
	 * Booth loaded from the cache or the server, or null. Its first image decides whether new
	 * photos go with the release or through modifyMerchantsPicture.
	 */
	Merchants currentMerchants;

	@Override
	public void loginSuccess() {
		// Same load as setAndStart runs after login: a silent refresh if a booth is cached, or a
		// refresh with the dialog otherwise.
		if (getBoothInfoAndInit()) {
			getAllBooth(true);
		} else {
			getAllBooth(false);
		}
	}

}
