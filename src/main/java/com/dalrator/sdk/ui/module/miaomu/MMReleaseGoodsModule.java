/*
 * Runs a screen for publishing a tree product or editing one, with a form for one picture, title,
 * price, quantity and four measurements that each have a unit. When the static currentEditProduct
 * is set, setAndStart fills the form from it; meanwhile a category request and a one-time location
 * lookup fill categoryId, lat, lon, city and province in the background. On submit,
 * completeBeforeSubmit checks the form and copies it into string fields, which getPostMap and
 * getAttrSetArray later read. releaseProduct then runs a picture step and a release upload, and
 * the shared counter reports success once both have succeeded. The four unit pickers and the photo
 * picker share one ActionSheet, and action_current records which one opened it.
 */
package com.dalrator.sdk.ui.module.miaomu;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.location.Address;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalrator.sdk.R;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.SpotLiveEngine;
import com.dalrator.sdk.engine.levelhandler.AyTransaction;
import com.dalrator.sdk.settings.DalratorConfSetting;
import com.dalrator.sdk.tools.AvoidDoubleClick;
import com.dalrator.sdk.tools.AyLog;
import com.dalrator.sdk.tools.merchants.MerchantsCategory;
import com.dalrator.sdk.tools.merchants.MerchantsImage;
import com.dalrator.sdk.tools.merchants.MerchantsProduct;
import com.dalrator.sdk.ui.module.base.SpotliveModule;
import com.dalrator.sdk.ui.module.dazibao.DazibaoModule;
import com.dalrator.sdk.ui.module.login.UploadFile;
import com.dalrator.sdk.ui.module.map.tools.AvailableRegion;
import com.dalrator.sdk.ui.module.map.tools.MapLocationManager;
import com.dalrator.sdk.ui.module.task.BaseTask;
import com.dalrator.sdk.ui.module.task.Task_Body_JsonEntity;
import com.dalrator.sdk.ui.module.task.UploadFilesAndMapTask;
import com.dalrator.sdk.ui.module.wuliushijie.release.AyfoAttr;
import com.dalrator.sdk.ui.module.wuliushijie.release.AyfoAttribute;
import com.dalrator.sdk.ui.module.wuliushijie.release.WuliushijieTools;
import com.dalrator.sdk.ui.stage.SpotliveTabBarRootActivity;
import com.dalrator.sdk.ui.stage.camera.DalratorCamera;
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
 * Implements ActionSheetListener so that the photo sheet and the unit sheets both report their
 * choice back to onOtherButtonClick in this class.
 */
public class MMReleaseGoodsModule extends SpotliveModule implements ActionSheet.ActionSheetListener {
	
	/**
	 * Codes for what the shared action sheet is currently serving. onOtherButtonClick switches on
	 * them to decide which field a chosen button index updates.
	 */
	private final static int action_takePhoto = 1;
	private final static int action_height = 2;
	private final static int action_roughness = 3;
	private final static int action_crown = 4;
	private final static int action_tuqiu = 5;
	
	/**
	 * Must be set before showActionSheet is called, because initCurrentStr picks the button titles
	 * from it and onOtherButtonClick reads it again when a button is pressed.
	 */
	int action_current = action_takePhoto;

	/**
	 * One params object shared by every label and unit view; initMainLayout sets its width to the
	 * adjusted fifth of the screen width.
	 */
	LinearLayout.LayoutParams nameTitleP;
	
	LinearLayout mainLayout;
	//-------------------img-----------------------
	TextView imgTitle;
	TextView imgCount;
	DalratorGridView dalratorGridView;
	MMChooseImgAdapter imageAdapter;
	//--------------------------------------------
	TextView goodsTitle;
	EditText goodsTitleName;
	
	TextView goodsPrice;
	EditText goodsPriceValue;
	
	TextView goodsNum;
	EditText goodsNumValue;
	
	TextView goodsHeight;
	EditText goodsHeightValue;
	TextView goodsHeightDanwei;
	TextView goodsHeightDanweiValue;
	
	TextView goodsRoughness;
	EditText goodsRoughnessValue;
	TextView goodsRoughnessDanwei;
	TextView goodsRoughnessDanweiValue;
	
	TextView goodsCrown;
	EditText goodsCrownValue;
	TextView goodsCrownDanwei;
	TextView goodsCrownDanweiValue;
	
	TextView goodsTuqiu;
	EditText goodsTuqiuValue;
	TextView goodsTuqiuDanwei;
	TextView goodsTuqiuDanweiValue;
	//----------------------------------------------
	EditText desc;
	AyButton submit;
	//-----------------------------------------------
	
	int IMG_count = 1;
	
	public MMReleaseGoodsModule(Context context) {
		super(context);
		// Integer division gives one percent of the screen width, used for grid spacing and
		// padding; a 1080 px wide screen gives 10.
		space = SpotliveTabBarRootActivity.getScreenWidth()/100;
	}

	@Override
	public void setAndStart(AyTransaction taskItem) {
		item = MousekeTools.getItemFromItemId(taskItem.getTransactionId(),
				taskItem.getParentId());
		if (item != null)
			setTitle(item.getTitle());
		else
			setTitle("发布商品");
		// initMainLayout must come first, because setGridViewFunction uses the grid view and
		// initCurrentProduct writes into the views and the adapter that it creates. The category
		// and location requests answer later, asynchronously.
		initMainLayout();
		setGridViewFunction();
		getMcategory();
		getCityInfo();
		initCurrentProduct();
	}

	@Override
	public void ayRecycle() {
		super.ayRecycle();
		// currentEditProduct is static and is read when setAndStart runs, so clearing it here
		// makes the next opened module start as a new release.
		locationManager.stop();
		currentEditProduct = null;
	}
	
	private void initCurrentProduct() {
		if(currentEditProduct != null) {
			goodsTitleName.setText(currentEditProduct.getName());
			List<MerchantsImage> productImgs = currentEditProduct.getProductImgs();
			// Only the first image is given to the adapter, which matches the one-picture limit.
			if(productImgs.size()>0) {
				List<MerchantsImage> images = new ArrayList<MerchantsImage>();
				images.add(productImgs.get(0));
				imageAdapter.setImageList(images);
				imageAdapter.notifyDataSetChanged();
			}
			goodsPriceValue.setText(currentEditProduct.getPricing().getDefaultPrice().price + "");
			int quantity = currentEditProduct.getInventory().getDefaultInventory().quantity;
			String numStr;
			// A quantity of 9999 or more is shown as 充足, and completeBeforeSubmit turns that word
			// back into 9999, so an unchanged edit submits the same quantity.
			if(quantity >= 9999){
				numStr = "充足";
			}else{
				numStr = quantity + "";
			}
			goodsNumValue.setText(numStr);
			desc.setText(currentEditProduct.getDescription());
			
			// Attribute values are stored as a number followed by a unit, such as "12cm". The part
			// that getNumFromString extracts goes into the field, and the remaining text is turned
			// into a display unit, so "cm" becomes 厘米. Height, crown and soil ball are read from
			// attributes only when the roughness attribute is present.
			String remark = WuliushijieTools.getResultOfAttr(currentEditProduct, "MStreeAttributes", "MSA11");
			if(remark != null && !remark.equals("")) {
				String numFromString = MousekeTools.getNumFromString(remark);
				String danwei = remark.replace(numFromString, "");
				danwei = getDisplayDanwei(danwei);
				goodsRoughnessValue.setText(numFromString);
				goodsRoughnessDanweiValue.setText(danwei);
				
				remark = WuliushijieTools.getResultOfAttr(currentEditProduct, "MStreeAttributes", "MSA12");
				if(remark != null && !remark.equals("")) {
					numFromString = MousekeTools.getNumFromString(remark);
					danwei = remark.replace(numFromString, "");
					danwei = getDisplayDanwei(danwei);
					goodsHeightValue.setText(numFromString);
					goodsHeightDanweiValue.setText(danwei);
				}
				remark = WuliushijieTools.getResultOfAttr(currentEditProduct, "MStreeAttributes", "MSA13");
				if(remark != null && !remark.equals("")) {
					numFromString = MousekeTools.getNumFromString(remark);
					danwei = remark.replace(numFromString, "");
					danwei = getDisplayDanwei(danwei);
					goodsCrownValue.setText(numFromString);
					goodsCrownDanweiValue.setText(danwei);
				}
				remark = WuliushijieTools.getResultOfAttr(currentEditProduct, "MStreeAttributes", "MSA14");
				if(remark != null && !remark.equals("")) {
					numFromString = MousekeTools.getNumFromString(remark);
					danwei = remark.replace(numFromString, "");
					danwei = getDisplayDanwei(danwei);
					goodsTuqiuValue.setText(numFromString);
					goodsTuqiuDanweiValue.setText(danwei);
				}
			}else {
				// Fallback for products without the roughness attribute: the measurements are
				// parsed from shortDescription in the form getPostMap writes, for example
				// "高度2m,粗度12cm".
				String shortDescription = currentEditProduct.getShortDescription();
				TreeAttr height = getChooseAttr(shortDescription, TreeAttr.attr_name_Height);
				// getChooseAttr returns null for a blank description, and a non-null result whose
				// attrValue is null when no segment has that name, so both cases leave the field
				// at its default.
				if(height != null && height.attrValue != null) {
					goodsHeightValue.setText(height.attrValue);
					goodsHeightDanweiValue.setText(getDisplayDanwei(height.attrDanwei));
				}
				TreeAttr roughness = getChooseAttr(shortDescription, TreeAttr.attr_name_Cudu);
				if(roughness != null && roughness.attrValue != null) {
					goodsRoughnessValue.setText(roughness.attrValue);
					goodsRoughnessDanweiValue.setText(getDisplayDanwei(roughness.attrDanwei));
				}
				TreeAttr crown = getChooseAttr(shortDescription, TreeAttr.attr_name_GuanF);
				if(crown != null && crown.attrValue != null) {
					goodsCrownValue.setText(crown.attrValue);
					goodsCrownDanweiValue.setText(getDisplayDanwei(crown.attrDanwei));
				}
				TreeAttr tuqiu = getChooseAttr(shortDescription, TreeAttr.attr_name_Tuqiu);
				if(tuqiu != null && tuqiu.attrValue != null) {
					goodsTuqiuValue.setText(tuqiu.attrValue);
					goodsTuqiuDanweiValue.setText(getDisplayDanwei(tuqiu.attrDanwei));
				}
			}
		}
	}
	
	MapLocationManager locationManager;
	
	/**
	 * Stay 0 until locationGot runs. A submit before that posts 0 coordinates and a null city and
	 * region.
	 */
	double lat = 0;
	double lon = 0;
	/**
	 * Starts a one-shot location lookup. Its callback writes the coordinates, city and province
	 * that getPostMap later posts.
	 */
	private void getCityInfo() {
		locationManager = new MapLocationManager(context);
		locationManager
		.startAndRunOneTime(new MapLocationManager.MapLocationListener() {
			@Override
			public void locationGot(AvailableRegion currentCity) {
				lat = currentCity.getLocation().latitude;
				lon = currentCity.getLocation().longitude;
				city = currentCity.getName();
				province = currentCity.getFatherName();
			}

			@Override
			public void regeorderGot(Address address) {

			}
		});
	}
	
	String city;
	String province;
	/**
	 * Kept as a field so that its own onSuccess callback can call savePersistence on the same
	 * task.
	 */
	Task_Body_JsonEntity getCategory;
	/**
	 * Fetches the user's categories and saves the response with savePersistence. A new product
	 * goes under the first of them; with none, categoryId stays 0.
	 */
	private void getMcategory() {
		getCategory = new Task_Body_JsonEntity(context);
		getCategory.setRequestUrl(DalratorConfSetting.CR_get_All_category, null);
		getCategory.setResponseListener(new BaseTask.ResponseListener() {
			@Override
			public void onFailed(String result) {
				AyLog.d("AuditTask", "-AuditTask-onFailed--" + result);
			}

			@Override
			public void onSuccess(String result) {
				getCategory.savePersistence(result);
				try {
					JSONArray categories = new JSONArray(result);
					if (categories.length() > 0) {
						// Each element's "object" value is itself a JSON string, so it is parsed a
						// second time before the category id string is turned into a long.
						categoryId = Long.parseLong(MerchantsCategory.getMerchantsCategory(
								new JSONObject(categories.getJSONObject(0).getString("object"))).getId());
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				AyLog.d("AuditTask", "-AuditTask-onSuccess--" + result);
			}
		});
		getCategory.executeFirst(taskTag);
	}
	
	/**
	 * Shown when no category is known. The dialog has no cancel button and never dismisses, so
	 * confirming, which leaves the module, is the only way out.
	 */
	final void pleaseReleaseBooth() {
		AyDialog ayDialog = new AyDialog(context);
		ayDialog.show("温馨提示", "请您在个人中心申请商家");
		ayDialog.setListener(new AyDialog.AyDialogListener() {

			@Override
			public void dialogClicked(boolean sure) {
				if(sure)
					goBackModule();
			}
		});
		ayDialog.hideCancelBtn();
		ayDialog.dialogNeverDismiss();
	}
	
	final void releaseProduct(String pid){
		// An edited product keeps its own cloud category; a new one goes under the user's
		// category that getMcategory found.
		if(currentEditProduct != null) {
			categoryId = currentEditProduct.getCloudCategoryId();
		}
		// Without a category the user has no booth yet and is asked to apply as a merchant.
		if(categoryId == 0) {
			pleaseReleaseBooth();
			return;
		}
		// Reset before modifyMerchantsPicture, because that method can increment the counter
		// synchronously before either upload has run.
		count_ReleaseProduct_Add_ModifyPic = 0;
		// Stays null when editing a product that already has a first image; the new picture then
		// goes through the picture step instead of riding along with the release.
		List<UploadFile> uploadFiles = null;
		// 添加以及修改图片请求
		modifyMerchantsPicture();
		
		if(currentEditProduct != null) {
			MerchantsImage firstImg = currentEditProduct.getFirstImg();
			if(firstImg == null) {
				uploadFiles = UploadFile.getUploadFiles(imagesUrl);
			}
		}else {
			uploadFiles = UploadFile
					.getUploadFiles(imagesUrl);
		}
		// getPostMap reads the strings that completeBeforeSubmit has just filled, so this must run
		// after validation.
		uploadTask = new UploadFilesAndMapTask(context,
				uploadFiles, getPostMap(pid));
		uploadTask
		.setCurrentUrl(DalratorConfSetting.CR_Release_the_product);
		uploadTask.setTag(taskTag);
		uploadTask.setResponseListener(new BaseTask.ResponseListener() {
			@Override
			public void onFailed(String result) {
				// A failed release only shows a message; the counter is not increased, so no
				// success dialog can appear for this submit.
				AyDialog ayDialog = new AyDialog(context);
				ayDialog.show("温馨提示", "提交失败");
			}

			@Override
			public void onSuccess(String result) {
				// Only a release with err 0 counts as this step done. A nonzero err, or a reply
				// that can't be read, is a failure.
				try {
					JSONObject json = new JSONObject(result);
					if(json.has("err")){
						int err = json.getInt("err");
						if(err == 0){
							++count_ReleaseProduct_Add_ModifyPic;
							if(count_ReleaseProduct_Add_ModifyPic == 2){
								// Whichever step finishes second shows the success message. When
								// the release is second, this dialog finishes the hosting activity
								// after OK; when the picture step is second, it shows its own
								// message and the activity stays open.
								AyDialog.showSimpleMsgOnlyOk(context, "发布成功", new AyDialog.AyDialogListener() {
									@Override
									public void dialogClicked(boolean sure) {
										if(sure)
											((FragmentActivity) context).finish();
									}
								});
							}
							// Returns so that a good reply does not fall through to onFailed
							// below.
							return;
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// Reached when err is missing or nonzero, or when the reply is not JSON, so each
				// of these cases is handled as a failure.
				onFailed(result);
			}

		});
		uploadTask.executeFirst();
	}
	
	/**
	 * Counts succeeded steps of one submit: the picture step and the product release. The success
	 * dialog appears only when it reaches 2, so releaseProduct must reset it before either step
	 * can finish.
	 */
	int count_ReleaseProduct_Add_ModifyPic = 0;
	UploadFilesAndMapTask uploadTask;

	//--------------------Define------------------------
	int space = 0;
	/**
	 * Button titles for the next action sheet; initCurrentStr replaces them before each show.
	 */
	String[] currentStr = {"拍照", "从相册中获取"};
	/**
	 * Snapshot of the form taken by completeBeforeSubmit; getPostMap and getAttrSetArray read only
	 * these, not the views.
	 */
	String descStr;
	String goodsNameStr;
	String goodsPriceStr;
	String goodsNumStr;
	String goodsHStr;
	String goodsCuduStr;
	String goodsGfStr;
	String goodsTqStr;
	
	/**
	 * 0 means no category is known. getMcategory sets it for a new product, and releaseProduct
	 * overrides it with the edited product's cloud category.
	 */
	long categoryId = 0L;
	
	/**
	 * Copies every field into the string fields on each call, even when the check fails, and
	 * appends the submit unit to each non-empty measurement, so "2" with 米 becomes "2m". Only
	 * title, price and roughness are required, checked in that order, and a warning names the
	 * first one missing.
	 */
	final boolean completeBeforeSubmit() {
		boolean can_sub = false;
		AyDialog warnD = new AyDialog(context);
		goodsNameStr = goodsTitleName.getText().toString().trim();
		goodsPriceStr = goodsPriceValue.getText().toString().trim();
		goodsNumStr = goodsNumValue.getText().toString().trim();
		// Both "0" and 充足 are posted as 9999; an empty field is posted as an empty quantity.
		if(goodsNumStr != null && (goodsNumStr.equals("0") || goodsNumStr.equals("充足"))){
			goodsNumStr = "9999";
		}
		goodsHStr = goodsHeightValue.getText().toString().trim();
		// An empty measurement stays empty, so getPostMap leaves it out of shortDescription.
		if(!goodsHStr.equals("")){
			goodsHStr = goodsHStr + getSubmitDanwei(goodsHeightDanweiValue.getText().toString());
		}
		goodsCuduStr = goodsRoughnessValue.getText().toString().trim();
		if(!goodsCuduStr.equals("")){
			goodsCuduStr = goodsCuduStr+ getSubmitDanwei(goodsRoughnessDanweiValue.getText().toString());
		}
		goodsGfStr = goodsCrownValue.getText().toString().trim();
		if(!goodsGfStr.equals("")){
			goodsGfStr = goodsGfStr + getSubmitDanwei(goodsCrownDanweiValue.getText().toString());
		}
		goodsTqStr = goodsTuqiuValue.getText().toString().trim();
		if(!goodsTqStr.equals("")){
			goodsTqStr = goodsTqStr + getSubmitDanwei(goodsTuqiuDanweiValue.getText().toString());
		}
		descStr = desc.getText().toString().trim();
		if (goodsNameStr.equals("")) {
			warnD.show("温馨提示", "请输入主标题");
		} else if (goodsPriceStr.equals("")) {
			warnD.show("温馨提示", "请输入报价");
		} else if (goodsCuduStr.equals("")) {
			warnD.show("温馨提示", "请输入粗度");
		} else {
			can_sub = true;
		}
		
		return can_sub;
	}

	/**
	 * Splits on commas and keeps the last segment that contains attrName. For "高度2m,粗度12cm" with
	 * 粗度, the segment "粗度12cm" leaves "12cm"; the value is what getNumFromString extracts, and the
	 * unit is the rest.
	 */
	private TreeAttr getChooseAttr(String shortDescription, String attrName) {
		TreeAttr treeAttr = null;
		if(shortDescription == null || "".equals(shortDescription) || "null".equals(shortDescription) )
			return treeAttr;
		treeAttr = new TreeAttr();
		treeAttr.attrName = attrName;
		String[] split = shortDescription.split(",");
		for(String str : split){
			if(str.contains(attrName)){
				String tempValue = str.replace(attrName, "");
				treeAttr.attrValue = MousekeTools.getNumFromString(tempValue);
				treeAttr.attrDanwei = tempValue.replace(treeAttr.attrValue, "");
			}
		}
		return treeAttr;
	}
	
	/**
	 * The four names are the labels that getPostMap writes in front of each value in
	 * shortDescription and that getChooseAttr searches for.
	 */
	class TreeAttr {

		public final static String attr_name_Height = "高度";
		public final static String attr_name_Cudu = "粗度";
		public final static String attr_name_GuanF = "冠幅";
		public final static String attr_name_Tuqiu = "土球";
		
		public String attrName;
		public String attrValue;
		public String attrDanwei;
	}
	/**
	 * Builds the whole product as one JSON string under the key "requestData". pid is added only
	 * when editing an existing product. Measurements are joined as label plus value with commas,
	 * for example height "2m" and roughness "12cm" give "高度2m,粗度12cm", which getChooseAttr can
	 * parse back.
	 */
	private Map getPostMap(String pid) {
		Map parmMap = new HashMap();
		JSONObject jsonObj = new JSONObject();
		try {
			if(pid != null)
				jsonObj.put("pid", pid);
			jsonObj.put("categoryId", categoryId);
			jsonObj.put("name", goodsNameStr);
			jsonObj.put("quantity", goodsNumStr);
			StringBuffer descBuff = new StringBuffer();
			// A comma is written only when something is already in the buffer, so skipped
			// measurements leave no empty segments.
			if(goodsHStr != null && !"".equals(goodsHStr)) {
				descBuff.append("高度" + goodsHStr);
			}
			if(goodsCuduStr != null && !"".equals(goodsCuduStr)) {
				if(descBuff.length()>0)
					descBuff.append(",粗度" + goodsCuduStr);
				else
					descBuff.append("粗度" + goodsCuduStr);
			}
			if(goodsGfStr != null && !"".equals(goodsGfStr)) {
				if(descBuff.length()>0)
					descBuff.append(",冠幅" + goodsGfStr);
				else
					descBuff.append("冠幅" + goodsGfStr);
			}
			if(goodsTqStr != null && !"".equals(goodsTqStr)) {
				if(descBuff.length()>0)
					descBuff.append(",土球" + goodsTqStr);
				else
					descBuff.append("土球" + goodsTqStr);
			}
			jsonObj.put("shortDescription", descBuff.toString().trim());
			// startDate is in Unix seconds: System.currentTimeMillis() divided by 1000.
			jsonObj.put("startDate",
					System.currentTimeMillis() / 1000);
			jsonObj.put("endDate", "");
			jsonObj.put("brand", "品牌");
			jsonObj.put("sku", WuliushijieTools.getSku());
			jsonObj.put("eDelivery", "no");
			jsonObj.put("weight", 0.0);
			jsonObj.put("unit", "kg");
			jsonObj.put("shipping", "0");

			jsonObj.put("price", goodsPriceStr);
			jsonObj.put("minPrice", "0");
			jsonObj.put("maxPrice", "0");

			jsonObj.put("latitude", lat);
			jsonObj.put("longitude", lon);
			jsonObj.put("fromChinaMap", "no");
			jsonObj.put("city", city);
			jsonObj.put("region", province);
			jsonObj.put("country", "China");

			jsonObj.put("metaKeywords", "全部商品;"+goodsNameStr);
			jsonObj.put("description",
					descStr);
			jsonObj.put("metaDescription", "");
			jsonObj.put("attrList", getAttrSetArray());
			jsonObj.put("priority", MousekeTools.getCustomPriority());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		parmMap.put("requestData", jsonObj.toString());
		return parmMap;
	}
	
	/**
	 * Writes one entry for each attribute set in SpotLiveEngine.ayfoCloud.attributeSet. Only the
	 * set named MStreeAttributes gets values; every other set is sent with an empty attr object.
	 */
	private JSONArray getAttrSetArray() {
		JSONArray attrSetArray = new JSONArray();
		List<AyfoAttribute> list = SpotLiveEngine.ayfoCloud.attributeSet;
		for(int i = 0, size = list.size(); i<size ; i++){
			JSONObject obj  = new JSONObject();
			AyfoAttribute ayfoAttr = list.get(i);
			try {
				obj.put("updateFirstFound","yes");
				obj.put("attrSetId",ayfoAttr.setid);
				obj.put("quantity", 1);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			JSONObject attrObj = new JSONObject();
			if(ayfoAttr.name.equals("MStreeAttributes")) {
				// Pool codes map as MSA12 height, MSA11 roughness, MSA13 crown and MSA14 soil
				// ball, the same codes initCurrentProduct reads back. An id stays 0 when its code
				// is missing from the pool.
				long rid_h = 0;
				long rid_c = 0;
				long rid_g = 0;
				long rid_t = 0;
				List<AyfoAttr> pool = ayfoAttr.pool;
				for(int j = 0, pool_size = pool.size(); j< pool_size; j++) {
					AyfoAttr attr = pool.get(j);
					if(attr.code.equals("MSA12")) {
						rid_h = attr.id;
					}
					if(attr.code.equals("MSA11")) {
						rid_c = attr.id;
					}
					if(attr.code.equals("MSA13")) {
						rid_g = attr.id;
					}
					if(attr.code.equals("MSA14")) {
						rid_t = attr.id;
					}
				}
				try {
					// Keys are the attribute ids as strings, and values are the same
					// value-plus-unit strings used in shortDescription.
					attrObj.put(rid_h + "", goodsHStr);
					attrObj.put(rid_c + "", goodsCuduStr);
					attrObj.put(rid_g + "", goodsGfStr);
					attrObj.put(rid_t + "", goodsTqStr);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			try {
				obj.put("attr", attrObj);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			attrSetArray.put(obj);
		}
		return attrSetArray;
	}
	
	@Override
	public void sendInitImageMessage(String imagePath) {
		super.sendInitImageMessage(imagePath);
		// A taken or picked image is not added directly; it goes to the cropper first, and only
		// the cropped path that arrives in sendCropImageMessage is added.
		editImage(imagePath);
	}
	
	@Override
	public void sendCropImageMessage(String cropPath) {
		super.sendCropImageMessage(cropPath);
		AyLog.d("CropImagePath", "cropPath => " + cropPath);
		// Appends to imagesUrl, which later feeds both the release upload and the picture step,
		// then redraws the grid if it has been set up.
		imagesUrl.add(cropPath);
		if(imageAdapter != null) {
			imageAdapter.setImageUrls(imagesUrl);
			imageAdapter.notifyDataSetChanged();
		}
	}
	
	private void editImage(String takeImagePath) {
		Intent intent = new Intent(context, CropImageActivity.class);
		// CropImageActivity receives the image path under "before_crop_image", and its result
		// comes back under RESULT_CropImage.
		intent.putExtra("before_crop_image", takeImagePath);
		((FragmentActivity) context).startActivityForResult(intent,
				DazibaoModule.RESULT_CropImage);
	}
	
	/**
	 * Raw list of picture paths. Its size also tells the grid which position is the add tile.
	 */
	List imagesUrl = new ArrayList();
	private void setGridViewFunction() {
		dalratorGridView.requestDisallowInterceptTouchEvent(false);
		dalratorGridView.setVerticalSpacing(space);
		dalratorGridView.setHorizontalSpacing(space);
		dalratorGridView.setPadding(space, space, space, space);
		dalratorGridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
		// Four columns. The maximum count is IMG_count, so the form takes at most one picture.
		imageAdapter = new MMChooseImgAdapter(context, space);
		imageAdapter.setColumn(4);
		imageAdapter.setImageUrls(imagesUrl);
		imageAdapter.setMaxCount(IMG_count);
		dalratorGridView.setAdapter(imageAdapter);
		dalratorGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// Only a tap at position imagesUrl.size(), one past the last picked picture, opens
				// the photo sheet; taps on picked pictures do nothing.
				if (position == imagesUrl.size()) {
					action_current = action_takePhoto;
					showActionSheet();
				}
			}
		});
	}
	
	private void initMainLayout() {
		// Label width is a fifth of the screen width passed through getRightSize, and it is shared
		// by all labels through nameTitleP.
		int width = SpotliveTabBarRootActivity.getScreenWidth()/5;
		int leftW = (int)MousekeTools.getRightSize(width, 0, 0);
		nameTitleP = new LinearLayout.LayoutParams(leftW, LinearLayout.LayoutParams.WRAP_CONTENT);
		nameTitleP.gravity = Gravity.CENTER;
		
		mainLayout = (LinearLayout) View.inflate(context,
				R.layout.mm_release_good, null);
		showSlidelayout();
		hasSlideCurrentLayout.addView(mainLayout, params);
		
		dalratorGridView = (DalratorGridView)findViewById(mainLayout,R.id.mm_release_good_imgs);
		imgTitle = (TextView)findViewById(mainLayout,R.id.mm_release_good_img_title);
		imgCount = (TextView)findViewById(mainLayout,R.id.mm_release_good_img_count);
		imgTitle.setLayoutParams(nameTitleP);
		imgTitle.setText("商品图片");
		// The limit text is built but the view is hidden right after.
		imgCount.setText("(最多" + IMG_count + "张)");
		imgCount.setVisibility(View.GONE);
		//set default text size
		imgTitle.setTextSize(currentTxtSize);
		imgCount.setTextSize(currentTxtSize - 2);
		
		goodsTitle = (TextView)findViewById(mainLayout,R.id.mm_release_good_title);
		goodsTitleName = (EditText)findViewById(mainLayout,R.id.mm_release_good_title_name);
		goodsTitle.setLayoutParams(nameTitleP);
		goodsTitle.setText("主标题:");
		goodsTitleName.setHint("需包含树名");
		//set default text size
		goodsTitle.setTextSize(currentTxtSize);
		goodsTitleName.setTextSize(currentTxtSize);
		
		goodsPrice = (TextView)findViewById(mainLayout,R.id.mm_release_good_price);
		goodsPriceValue = (EditText)findViewById(mainLayout,R.id.mm_release_good_price_name);
		goodsPrice.setLayoutParams(nameTitleP);
		goodsPrice.setText("报价:");
		goodsPriceValue.setHint("输入0代表面议");
		//set default text size
		goodsPrice.setTextSize(currentTxtSize);
		goodsPriceValue.setTextSize(currentTxtSize);
		
		goodsNum = (TextView)findViewById(mainLayout,R.id.mm_release_good_num);
		goodsNumValue = (EditText)findViewById(mainLayout,R.id.mm_release_good_num_name);
		goodsNum.setLayoutParams(nameTitleP);
		goodsNum.setText("数量:");
		goodsNumValue.setHint("请输入");	
		//set default text size
		goodsNum.setTextSize(currentTxtSize);
		goodsNumValue.setTextSize(currentTxtSize);
		
		goodsHeight = (TextView)findViewById(mainLayout,R.id.mm_release_good_height);
		goodsHeightValue = (EditText)findViewById(mainLayout,R.id.mm_release_good_height_name);
		goodsHeightDanwei = (TextView)findViewById(mainLayout,R.id.mm_release_good_height_danwei_title);
		goodsHeightDanweiValue = (TextView)findViewById(mainLayout,R.id.mm_release_good_height_danwei);
		goodsHeight.setLayoutParams(nameTitleP);
		goodsHeight.setText("高度:");
		goodsHeightDanweiValue.setLayoutParams(nameTitleP);
		goodsHeightValue.setHint("选填");	
		goodsHeightDanweiValue.setText("米");
		//set default text size
		goodsHeight.setTextSize(currentTxtSize);
		goodsHeightValue.setTextSize(currentTxtSize);
		goodsHeightDanwei.setTextSize(currentTxtSize);
		goodsHeightDanweiValue.setTextSize(currentTxtSize);
		
		// Each unit picker records its action code before opening the sheet, so the chosen unit
		// lands in this field's unit view. The keyboard is hidden first so it does not cover the
		// sheet.
		goodsHeightDanweiValue.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				action_current = action_height;
				initCurrentStr();
				hideKeyBoard(context, goodsHeightDanweiValue);
				showActionSheet();
			}
		});
		
		goodsRoughness = (TextView)findViewById(mainLayout,R.id.mm_release_good_roughness);
		goodsRoughnessValue = (EditText)findViewById(mainLayout,R.id.mm_release_good_roughness_name);
		goodsRoughnessDanwei = (TextView)findViewById(mainLayout,R.id.mm_release_good_roughness_danwei_title);
		goodsRoughnessDanweiValue = (TextView)findViewById(mainLayout,R.id.mm_release_good_roughness_danwei);
		goodsRoughness.setLayoutParams(nameTitleP);
		goodsRoughness.setText("粗度:");
		goodsRoughnessDanweiValue.setLayoutParams(nameTitleP);
		// Marked as required to match completeBeforeSubmit, which refuses an empty roughness.
		goodsRoughnessValue.setHint("必填");	
		// Default units: height and crown in 米, roughness and soil ball in 厘米. getSubmitDanwei
		// turns these into m and cm on submit.
		goodsRoughnessDanweiValue.setText("厘米");
		//set default text size
		goodsRoughness.setTextSize(currentTxtSize);
		goodsRoughnessValue.setTextSize(currentTxtSize);
		goodsRoughnessDanwei.setTextSize(currentTxtSize);
		goodsRoughnessDanweiValue.setTextSize(currentTxtSize);
		
		goodsRoughnessDanweiValue.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				action_current = action_roughness;
				initCurrentStr();
				hideKeyBoard(context, goodsRoughnessDanweiValue);
				showActionSheet();
			}
		});
		
		goodsCrown = (TextView)findViewById(mainLayout,R.id.mm_release_good_crown);
		goodsCrownValue = (EditText)findViewById(mainLayout,R.id.mm_release_good_crown_name);
		goodsCrownDanwei = (TextView)findViewById(mainLayout,R.id.mm_release_good_crown_danwei_title);
		goodsCrownDanweiValue = (TextView)findViewById(mainLayout,R.id.mm_release_good_crown_danwei);
		goodsCrown.setLayoutParams(nameTitleP);
		goodsCrown.setText("冠幅:");
		goodsCrownDanweiValue.setLayoutParams(nameTitleP);
		goodsCrownValue.setHint("选填");	
		goodsCrownDanweiValue.setText("米");
		//set default text size
		goodsCrown.setTextSize(currentTxtSize);
		goodsCrownValue.setTextSize(currentTxtSize);
		goodsCrownDanwei.setTextSize(currentTxtSize);
		goodsCrownDanweiValue.setTextSize(currentTxtSize);
		
		goodsCrownDanweiValue.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				action_current = action_crown;
				initCurrentStr();
				hideKeyBoard(context, goodsCrownDanweiValue);
				showActionSheet();
			}
		});
		
		goodsTuqiu = (TextView)findViewById(mainLayout,R.id.mm_release_good_tuqiu);
		goodsTuqiuValue = (EditText)findViewById(mainLayout,R.id.mm_release_good_tuqiu_name);
		goodsTuqiuDanwei = (TextView)findViewById(mainLayout,R.id.mm_release_good_tuqiu_danwei_title);
		goodsTuqiuDanweiValue = (TextView)findViewById(mainLayout,R.id.mm_release_good_tuqiu_danwei);
		goodsTuqiu.setLayoutParams(nameTitleP);
		goodsTuqiu.setText("土球:");
		goodsTuqiuDanweiValue.setLayoutParams(nameTitleP);
		goodsTuqiuValue.setHint("选填");	
		goodsTuqiuDanweiValue.setText("厘米");
		//set default text size
		goodsTuqiu.setTextSize(currentTxtSize);
		goodsTuqiuValue.setTextSize(currentTxtSize);
		goodsTuqiuDanwei.setTextSize(currentTxtSize);
		goodsTuqiuDanweiValue.setTextSize(currentTxtSize);
		
		goodsTuqiuDanweiValue.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				action_current = action_tuqiu;
				initCurrentStr();
				hideKeyBoard(context, goodsTuqiuDanweiValue);
				showActionSheet();
			}
		});
		
		desc = (EditText)findViewById(mainLayout,R.id.mm_release_good_desc);
		desc.setHint("请输入商品描述");
		//set default text size
		desc.setTextSize(currentTxtSize-1);
		
		submit = (AyButton)findViewById(mainLayout,R.id.mm_release_good_post);
		submit.setBackGroundResource(R.drawable.bg_aybutton_green,
				R.drawable.bg_aybutton_green, Color.WHITE,
				Color.WHITE);
		submit.setText("发布");
		submit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// clickAble guards against rapid repeated taps starting two submits.
				if(!AvoidDoubleClick.clickAble())
					return;
				if(completeBeforeSubmit()){
					String pid = null;
					// A non-null pid makes getPostMap send it, so an edit updates the existing
					// product instead of creating a new one.
					if(currentEditProduct != null){
						pid = currentEditProduct.getId()+"";
					}
					releaseProduct(pid);
				}
			}
		});
	}
	
	/**
	 * Rebuilds the button titles from action_current, then opens the sheet with this module as
	 * listener, so a choice comes back to onOtherButtonClick.
	 */
	final void showActionSheet() {
		initCurrentStr();
		ActionSheet.createBuilder(context,
				((FragmentActivity) context).getSupportFragmentManager())
				.setCancelButtonTitle("Cancel")
				.setOtherButtonTitles(currentStr).setCancelableOnTouchOutside(true)
				.setListener(this).show();
	}
	
	private void initCurrentStr() {
		switch (action_current) {
		case action_takePhoto:
			currentStr = new String[]{"拍照","从相册中获取" };
			break;
		default:
			// All four measurement pickers share this list, so a button index maps straight to a
			// unit: 0 is 米, 1 is 厘米, 2 is 毫米.
			currentStr = new String[]{"米","厘米","毫米" };
			break;
		}
	}
	
	@Override
	public void onDismiss(ActionSheet actionSheet, boolean isCancle) {
	}
	@Override
	public void onOtherButtonClick(ActionSheet actionSheet, int index) {
		// currentStr and action_current are the ones set when the sheet opened, so index points
		// into the same titles that were shown.
		switch (action_current) {
		case action_takePhoto:
			switch (index) {
			// Index 0 opens the in-app camera and index 1 the system gallery, each with its own
			// request code so the host can tell the results apart.
			case 0:
				Intent intent = new Intent();
				intent.setClass(context, DalratorCamera.class);
				((FragmentActivity) context).startActivityForResult(intent,
						DazibaoModule.RESULT_TAKE_PHOTO);
				break;
			case 1:
				Intent photoLibraryIntent = new Intent(Intent.ACTION_PICK,
						MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
				((FragmentActivity) context).startActivityForResult(photoLibraryIntent,
						DazibaoModule.RESULT_LOAD_IMAGE);
				break;
			}
			break;
		case action_height:
			goodsHeightDanweiValue.setText(currentStr[index]);
			break;
		case action_roughness:
			goodsRoughnessDanweiValue.setText(currentStr[index]);
			break;
		case action_crown:
			goodsCrownDanweiValue.setText(currentStr[index]);
			break;
		case action_tuqiu:
			goodsTuqiuDanweiValue.setText(currentStr[index]);
			break;
		}
	}
	
	/**
	 * Counts as done at once when there is no new picture, when the product is new, or when the
	 * edited product has no first image, since in those cases any picture travels with the
	 * release. Otherwise the new picture replaces the product's first image.
	 */
	private void modifyMerchantsPicture() {
		if(imagesUrl.size() == 0 || currentEditProduct == null) {
			++count_ReleaseProduct_Add_ModifyPic;
			return;
		}
		MerchantsImage firstImg = currentEditProduct.getFirstImg();
		if(firstImg == null) {
			++count_ReleaseProduct_Add_ModifyPic;
		}else {
			UploadFilesAndMapTask task = new UploadFilesAndMapTask(context,
					UploadFile.getUploadFiles(imagesUrl),getModifyPicPostMap(firstImg));
			task.setTag(taskTag);
			task.setCurrentUrl(DalratorConfSetting.CR_Modify_Booth_Pic);
			task.setResponseListener(new BaseTask.ResponseListener() {
				@Override
				public void onSuccess(String result) {
					// Shows its own message only when the release succeeded first; it does not
					// finish the activity.
					++count_ReleaseProduct_Add_ModifyPic;
					if(count_ReleaseProduct_Add_ModifyPic == 2)
						AyDialog.showSimpleMsg(context, "提交成功");
				}
				@Override
				public void onFailed(String result) {
					// A failed picture step never counts, so the release can't report success.
					AyDialog.showSimpleMsgOnlyOk(context, "修改失败");
				}
			});
			task.executeFirst();
		}
	}
	
	/**
	 * Targets the existing first image by its id, with the product's current name and sort order
	 * 0.
	 */
	private Map getModifyPicPostMap(MerchantsImage image) {
		Map map = new HashMap();
		JSONObject json = new JSONObject();
		try {
			json.put("sid", image.id);
			json.put("name", currentEditProduct.getName());
			json.put("sortOrder", 0);
		} catch (Exception e) {
			e.printStackTrace();
		}
		String requestData = json.toString();
		AyLog.d("AuditTask", "提交的json-->" + requestData);
		map.put("requestData", requestData);
		return map;
	}
	
	/**
	 * Turns a display unit into its submit form: 米 to m, 厘米 to cm, 毫米 to mm. Any other text is
	 * returned trimmed, and null stays null.
	 */
	private String getSubmitDanwei(String danwei) {
		if(danwei != null && !danwei.equals("")) {
			danwei = danwei.trim();
		}
		if(danwei != null && danwei.equals("米")){
			danwei = "m";
		}else if(danwei != null && danwei.equals("厘米")){
			danwei = "cm";
		}else if(danwei != null && danwei.equals("毫米")){
			danwei = "mm";
		}
		return danwei;
	}
	
	/**
	 * The reverse of getSubmitDanwei: m, cm and mm become 米, 厘米 and 毫米, and other text is returned
	 * trimmed.
	 */
	private String getDisplayDanwei(String danwei) {
		if(danwei != null && !danwei.equals("")) {
			danwei = danwei.trim();
		}
		
		if(danwei != null && danwei.equals("m")){
			danwei = "米";
		}else if(danwei != null && danwei.equals("cm")){
			danwei = "厘米";
		}else if(danwei != null && danwei.equals("mm")){
			danwei = "毫米";
		}
		return danwei;
	}
	
	/**
	 * Static, so every instance shares it. When it is non-null, setAndStart fills the form from it
	 * and submit edits that product; ayRecycle sets it back to null.
	 */
	public static MerchantsProduct currentEditProduct;
}
