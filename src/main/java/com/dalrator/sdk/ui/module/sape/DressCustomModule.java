/*
 * Runs a custom clothing order screen: four photo slots, one input row per product attribute, a
 * remark field and a submit button. updateList drives setup: it takes the first product from the
 * transaction's options, inflates the layout, builds the attribute rows, wires the grid and then
 * loads saved values into those rows. The shared action_current field decides what a later action
 * sheet click or image result does, either filling a photo slot through camera or album and then
 * crop, or writing a size into an attribute row. Submit validates the rows, posts an order whose
 * options carry the attribute values, and saves the values back as a collection.
 */
package com.dalrator.sdk.ui.module.sape;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dalrator.apps.AyColorSetList;
import com.dalrator.myapp.FrontScreen;
import com.dalrator.sdk.R;
import com.dalrator.sdk.alipay.Fiap;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.levelhandler.AyTransaction;
import com.dalrator.sdk.pay.Goods;
import com.dalrator.sdk.settings.DalratorConfSetting;
import com.dalrator.sdk.tools.AvoidDoubleClick;
import com.dalrator.sdk.tools.AyLog;
import com.dalrator.sdk.tools.collection.CollectionOperator;
import com.dalrator.sdk.tools.collection.ShunfengcheCollection;
import com.dalrator.sdk.tools.merchants.MerchantsAttribute;
import com.dalrator.sdk.tools.merchants.MerchantsAttributes;
import com.dalrator.sdk.tools.merchants.MerchantsProduct;
import com.dalrator.sdk.ui.module.base.SpotliveModule;
import com.dalrator.sdk.ui.module.dazibao.DazibaoModule;
import com.dalrator.sdk.ui.module.subsidy.MakeProductOrderTask;
import com.dalrator.sdk.ui.module.subsidy.MerchantsGoodsDetailsModule;
import com.dalrator.sdk.ui.module.suyun.SuyunSubmitTask;
import com.dalrator.sdk.ui.module.suyun.order.OrderSubmitItem;
import com.dalrator.sdk.ui.stage.SpotliveTabBarRootActivity;
import com.dalrator.sdk.ui.stage.camera.DalratorCamera;
import com.dalrator.sdk.ui.view.ActionSheet;
import com.dalrator.sdk.ui.view.AyButton;
import com.dalrator.sdk.ui.view.AyDialog;
import com.dalrator.sdk.ui.view.DalratorGridView;
import com.dalrator.sdk.ui.view.cropper.CropImageActivity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 服装定制
 */

public class DressCustomModule extends SpotliveModule implements ActionSheet.ActionSheetListener {

	/**
	 * These views come from the sape_dress_custom layout and stay null until initMainLayout runs
	 * from updateList.
	 */
	private LinearLayout mainLayout;
	private DalratorGridView dalratorGridView;
	private LinearLayout attrLayout;
	private EditText beizhu;
	private AyButton submit;
	private TextView picTitle;
	private TextView beizhuTitle;

	// 当前动作
	int action_current = action_takePhoto;
	/**
	 * action_current, declared just above, is set to this constant when a photo slot is tapped and
	 * to action_chooseAttr when a size field is tapped.
	 */
	private static final int action_takePhoto = 1;
	private static final int action_chooseAttr = 2;
	private SapeChooseImgAdapter imageAdapter;
	/**
	 * Holds four IndexUrl entries with index 0 to 3, created in setAndStart; a crop result is
	 * stored on the entry whose index equals currentPosition.
	 */
	private List indexUrls;
	/**
	 * The order matters: onOtherButtonClick treats index 0 as the camera entry and index 1 as the
	 * album entry.
	 */
	String[] currentStr = { "拍照", "从相册中获取" };
	/**
	 * space is never changed here, so grid spacing, grid padding and the remark title's left
	 * padding are all 0.
	 */
	private int space = 0;
	int currentPosition = 0;
	/**
	 * Keeps the last array given to showActionSheet so that onOtherButtonClick can turn a clicked
	 * index back into its text.
	 */
	String[] currentShowArray;
	/**
	 * Passed to both ShunfengcheCollection.getSAPECollection and operator.sendRequest when saving.
	 */
	private String currentOperation = "write";

	// 需要接收参数
	MerchantsProduct currentProduct;
	/**
	 * Stays empty here, so the remark field always starts blank.
	 */
	String beizhuValue = "";

	/**
	 * Filled by initAttrValue with one AttrValue per attribute row; it is null until checkInfo
	 * first runs, and getAttrJsonStr iterates it.
	 */
	List attrsReadFromUi;

	private CollectionOperator operator;

	public DressCustomModule(Context context) {
		super(context);
		// The collection operator's dialog is hidden once here and stays hidden for this module's
		// requests.
		operator = new CollectionOperator(context);
		operator.hideDialog(true);
	}

	/**
	 * Must run before initViewValue and setGridViewFunction, because it assigns every view field
	 * they use.
	 */
	private void initMainLayout() {
		mainLayout = (LinearLayout) View.inflate(context,
				R.layout.sape_dress_custom, null);
		showSlidelayout();
		hasSlideCurrentLayout.addView(mainLayout, params);

		picTitle = (TextView) findViewById(mainLayout,
				R.id.sape_dress_custom_pic_demo);
		beizhuTitle = (TextView) findViewById(mainLayout,
				R.id.sape_dress_custom_beizhu_title);
		dalratorGridView = (DalratorGridView) findViewById(mainLayout,
				R.id.sape_dress_custom_imgs);
		attrLayout = (LinearLayout) findViewById(mainLayout,
				R.id.sape_attrs_layout);
		beizhu = (EditText) findViewById(mainLayout,
				R.id.sape_dress_custom_beizhu);
		submit = (AyButton) findViewById(mainLayout,
				R.id.sape_dress_custom_submit);

	}

	final void orderRequest() {
		// The order always holds a single goods entry built from currentProduct, with quantity 1.
		Goods goods = MerchantsGoodsDetailsModule.getGoodsFromMerchantsGoods(
				currentProduct, null);
		goods.setGoodsNum(1);
		List<Goods> goodsList = new ArrayList<Goods>();
		goodsList.add(goods);
		OrderSubmitItem item = MakeProductOrderTask.getOrderSubmitItem(
				goodsList, null);
		// getAttrJsonStr(false) reads attrsReadFromUi, so checkInfo has to fill it before this
		// method runs.
		item.setOptions(getAttrJsonStr(false));
		SuyunSubmitTask orderTask = new SuyunSubmitTask(context,
				item);
		orderTask.setRequestUrl(DalratorConfSetting.CR_New_Goods_OrderNumber_Zhifubao);
		orderTask
				.setSuyunSubmitSuccessListener(new SuyunSubmitTask.SuyunSubmitSuccessListener() {

					@Override
					public void onSuccess(String entity, double amount) {
						try {
							JSONObject json = new JSONObject(entity);
							String outTradeNo = "";
							// A missing or empty orderNumber ends the callback silently: no dialog
							// is shown and no payment starts.
							if (json.has("orderNumber")) {
								outTradeNo = json.getString("orderNumber");
							}
							if (!outTradeNo.equals("")) {
								// Pressing OK on the success dialog calls FrontScreen.close(),
								// independent of how the payment turns out.
								AyDialog.showSimpleMsgOnlyOk(context, "订单提交成功",
										new AyDialog.AyDialogListener() {

											@Override
											public void afterClick() {
												FrontScreen.close();
											}
										});
								String orderName = currentProduct.getName();

								// The payment starts right after the dialog is shown. A payment
								// success does nothing, while failure or cancel shows a further
								// message.
								new Fiap((Activity) context, outTradeNo,
										orderName.toString(), true)
										.setAlipayListener(new Fiap.AlipayListener() {

											@Override
											public void onSuccess() {

											}

											@Override
											public void onFailed() {
												AyDialog
														.showSimpleMsgOnlyOk(
																context,
																"支付失败");
											}

											@Override
											public void onCancel() {
												AyDialog
														.showSimpleMsgOnlyOk(
																context,
																"取消支付");
											}
										});
							}
						} catch (JSONException e) {
							// An unparsable response is only logged, so the user sees no message.
							e.printStackTrace();
						}

					}

					@Override
					public void onFailed() {
						// Runs when the submit task reports failure; the toast says the order
						// submit failed.
						Toast.makeText(context, "订单提交失败", Toast.LENGTH_SHORT).show();
					}
				});
		orderTask.execute(new String[] {});
	}

	private void initViewValue() {
		beizhuTitle.setPadding(space, 0, 0, 0);
		beizhuTitle.setText("备注");
		picTitle.setText("样式图片");
		submit.setText("确认订单");

		beizhu.setText(beizhuValue);
		beizhuTitle.setTextSize(currentTxtSize);
		picTitle.setTextSize(currentTxtSize);
		beizhu.setTextSize(currentTxtSize);

		submit.setBackGroundResource(
				R.drawable.bg_white_bian_gary_pad_big, AyColorSetList.COLOR_THEME_SECONDARY, Color.BLACK);
		submit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// checkInfo refreshes attrsReadFromUi and blocks on the first empty field. The
				// order request and the collection save then both read those values, and the save
				// is sent without waiting for the order result.
				if (AvoidDoubleClick.clickAble()) {
					if (checkInfo()) {
						orderRequest();
						saveToCollection();
						
					}
				}
			}
		});

		// With no product, getAllAttr returns an empty list and addAttrToLayout adds no rows.
		List attrs = getAllAttr(currentProduct);
		addAttrToLayout(attrs);
	}

	private void initImagesUrl() {
		
		indexUrls = new ArrayList();
		// Four slots, matching the four columns set on the adapter in setGridViewFunction.
		for (int i = 0; i < 4; i++) {
			IndexUrl indexUrl = new IndexUrl();
			indexUrl.index = i;
			indexUrls.add(indexUrl);
		}
	}

	private void setGridViewFunction() {
		dalratorGridView.requestDisallowInterceptTouchEvent(false);
		dalratorGridView.setVerticalSpacing(space);
		dalratorGridView.setHorizontalSpacing(space);
		dalratorGridView.setPadding(space, space, space, space);
		dalratorGridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
		imageAdapter = new SapeChooseImgAdapter(context, space);
		imageAdapter.setColumn(4);
		imageAdapter.setImageUrls(indexUrls);
		dalratorGridView.setAdapter(imageAdapter);
		dalratorGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				if (AvoidDoubleClick.clickAble()) {
					// The position and action are stored before the sheet opens, because the photo
					// result arrives later through sendInitImageMessage and sendCropImageMessage.
					currentPosition = position;
					action_current = action_takePhoto;
					showActionSheet(currentStr);
				}
			}
		});
	}

	final void showActionSheet(String[] choose) {
		currentShowArray = choose;
		// context must be a FragmentActivity; this module receives the button clicks as the
		// sheet's listener.
		ActionSheet.createBuilder(context,
				((FragmentActivity) context).getSupportFragmentManager())
				.setCancelButtonTitle("Cancel").setOtherButtonTitles(choose)
				.setCancelableOnTouchOutside(true).setListener(this).show();
	}

	public void sendInitImageMessage(String imagePath) {

		super.sendInitImageMessage(imagePath);
		// A picked or taken photo goes to cropping only while a photo slot is the current action.
		switch (action_current) {
		case action_takePhoto:
			editImage(imagePath);
			break;

		default:
			break;
		}

	}

	public void sendCropImageMessage(String imagePath) {

		super.sendCropImageMessage(imagePath);
		// Only the slot whose index equals currentPosition takes the cropped path; the list is
		// then handed to the adapter again and redrawn.
		for (Object indexObject : indexUrls) {
			IndexUrl indexUrl = (IndexUrl) indexObject;
			if (indexUrl.index == currentPosition) {
				indexUrl.url = imagePath;
			}
		}
		if (imageAdapter != null) {
			imageAdapter.setImageUrls(indexUrls);
			imageAdapter.notifyDataSetChanged();
		}

	}

	private void editImage(String imagePath) {

		Intent cropIntent = new Intent(context, CropImageActivity.class);
		// The crop screen receives the source path under the key before_crop_image, and its result
		// returns with request code RESULT_CropImage.
		cropIntent.putExtra("before_crop_image", imagePath);
		((FragmentActivity) context).startActivityForResult(cropIntent,
				DazibaoModule.RESULT_CropImage);

	}

	@Override
	public void onDismiss(ActionSheet actionSheet, boolean isCancel) {

	}

	@Override
	public void onOtherButtonClick(ActionSheet actionSheet, int index) {
		// The same sheet serves two purposes, so action_current decides whether the index means
		// camera or album, or a value to write into an attribute row.
		switch (action_current) {
		case action_takePhoto:
			switch (index) {
			case 0:
				Intent cameraIntent = new Intent();
				cameraIntent.setClass(context, DalratorCamera.class);
				((FragmentActivity) context).startActivityForResult(
						cameraIntent, DazibaoModule.RESULT_TAKE_PHOTO);
				break;
			case 1:
				Intent photoLibraryIntent = new Intent(Intent.ACTION_PICK,
						MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
				((FragmentActivity) context).startActivityForResult(
						photoLibraryIntent, DazibaoModule.RESULT_LOAD_IMAGE);
				break;

			default:
				break;
			}
			break;
		case action_chooseAttr:
			// Writes the chosen text into the row whose field tag equals currentClickValueID.
			setValue(currentShowArray[index]);
			break;

		default:
			break;
		}

	}

	/**
	 * Holds the attrId tag of the size field that was tapped last; setValue compares the row tags
	 * against it.
	 */
	String currentClickValueID;

	/**
	 * One attribute row as read from the screen: its label, the typed value, and the unit text set
	 * from the attribute's valueName.
	 */
	class AttrValue {
		public String name;
		public String value;
		public String danwei;

	}

	/**
	 * JSON text of the saved SAPE attribute collection; getAttrJsonStr(true) uses it as the base
	 * when saving.
	 */
	String collectionValue = "";
	private List requestCollections = new ArrayList();
	List responseCollections = new ArrayList();

	/**
	 * The keys of the saved JSON are row label texts, so a value is restored only into a row whose
	 * trimmed label matches a key; invalid JSON leaves every field unchanged.
	 */
	final void initAttrValueWithCollection(String collectionValueStr) {
		try {
			JSONObject json = new JSONObject(collectionValueStr);
			int childCount = attrLayout.getChildCount();
			if (childCount <= 0) {
				return;
			}
			for (int i = 0; i < childCount; i++) {
				View childView = attrLayout.getChildAt(i);

				TextView attrName = (TextView) childView
						.findViewById(R.id.sape_custom_attr_item_name);
				EditText attrValue = (EditText) childView
						.findViewById(R.id.sape_custom_attr_item_value);
				TextView attrDanwei = (TextView) childView
						.findViewById(R.id.sape_custom_attr_item_danwei);
				String attrNameStr = attrName.getText().toString().trim();
				if (json.has(attrNameStr)) {
					attrValue.setText(json.getString(attrNameStr));
				}

			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 服装定制- 个人信息收藏说明：
	 * 存放attrName作为key， attr作为value
	 * 
	 * 收藏时以已读出的收藏内容为基础，订单时不带单位以外的收藏内容，订单的值附加单位
	 * 
	 * */

	private JSONObject getAttrJsonStr(boolean isCollection) {

		JSONObject json = new JSONObject();
		try {
			// When saving, the previously loaded collection is the starting point, so keys for
			// attributes not shown on screen are kept; if it fails to parse, an empty object is
			// used.
			if (isCollection) {
				json = new JSONObject(collectionValue);
			}
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		try {
			// An order also carries the remark; an attribute row of the same name takes its place.
			if (!isCollection) {
				json.put("备注", beizhu.getText().toString().trim());
			}
			// For an order the unit is appended, so value 90 with unit cm goes out as 90cm, while
			// the collection stores just 90. If an exception occurs, the rows not yet added are
			// left out and the partial object is returned.
			for (Object object : attrsReadFromUi) {
				AttrValue attrValue = (AttrValue) object;
				String valueToAdd = attrValue.value;
				if (!isCollection) {
					valueToAdd = valueToAdd + attrValue.danwei;
				}
				json.put(attrValue.name, valueToAdd);
			}
		} catch (Exception exception) {
			
			
		}
		return json;
	}

	final void saveToCollection() {
		String collection_value = getAttrJsonStr(true).toString();
		// The whole attribute JSON is sent as one SAPE collection; both result callbacks ignore
		// the outcome.
		ShunfengcheCollection coll = ShunfengcheCollection.getSAPECollection(
				collection_value, currentOperation);
		requestCollections.clear();
		requestCollections.add(coll);
		String requestBody = ShunfengcheCollection
				.getEntity(requestCollections);
		operator.sendRequest(requestBody, currentOperation,
				new CollectionOperator.CollectionResultListener() {

					@Override
					public void onSuccess(String returnValue) {

					}

					@Override
					public void onFailed(String returnValue) {

					}
				});
	}

	private void getCollections() {

		// The request runs after updateList has built the rows. On success, the first collection
		// that is a SAPE attribute collection fills the rows and ends the loop; later matches are
		// ignored.
		operator.getResponse(context, new CollectionOperator.CollectionResultListener() {

			@Override
			public void onSuccess(String returnValue) {
				responseCollections.clear();

				responseCollections = ShunfengcheCollection
						.getShunfengcheCollections(returnValue);

				if (responseCollections.size() == 0) {
					return;
				}
				for (Object object : responseCollections) {
					ShunfengcheCollection coll = (ShunfengcheCollection) object;
					if (coll.isSAPEAttrsCollection()) {
						collectionValue = coll.getValue();
						initAttrValueWithCollection(collectionValue);
						return;
					}
				}

			}

			@Override
			public void onFailed(String returnValue) {

			}
		});
	}

	/**
	 * 服装定制 - 属性
	 * */
	private List getAllAttr(MerchantsProduct goodsProduct) {

		// Flattens every attribute of every attribute group in the product's inventory. Null or
		// empty groups are skipped, and any exception, such as a null product, keeps whatever was
		// collected so far.
		List attrList = new ArrayList();

		try {
			List<MerchantsAttributes> attrS = goodsProduct.getInventory()
					.getAttributesList();
			if (attrS != null && attrS.size() > 0) {
				for (MerchantsAttributes attributes : attrS) {
					List<MerchantsAttribute> attrsList = attributes
							.getAttributeList();
					if (attrsList != null && attrsList.size() > 0) {
						for (MerchantsAttribute merchantsAttribute : attrsList) {
							attrList.add(merchantsAttribute);
						}
					}
				}
			}
		} catch (Exception exception) {
		}
		// attr按valueName中的数字升序排列
		sortAttrs(attrList, false);
		return attrList;
	}

	/**
	 * Insertion sort: each element moves left while it should come before its neighbour, and a
	 * null element or an element already in place stops the move. With isAsc false the smaller
	 * number moves first; for example 40, 35, 38 becomes 35, 40, 38 and then 35, 38, 40. Equal
	 * values never swap.
	 */
	private void sortAttrs(List attrs, boolean isAsc) {
		int length = attrs.size();
		boolean exchange = false;

		for (int i = 1; i < length; i++) {
			for (int j = i; j > 0; j--) {
				MerchantsAttribute attr1 = (MerchantsAttribute) attrs.get(j);
				MerchantsAttribute attr2 = (MerchantsAttribute) attrs
						.get(j - 1);
				if (attr1 == null || attr2 == null) {
					exchange = false;
				} else {
					if (isAsc) {
						if (getIntAttr(attr1) > getIntAttr(attr2)) {
							exchange = true;
						} else {
							exchange = false;
						}
					} else {
						if (getIntAttr(attr1) < getIntAttr(attr2)) {
							exchange = true;
						} else {
							exchange = false;
						}
					}

				}

				if (!exchange) {
					break;
				}

				MerchantsAttribute temp = (MerchantsAttribute) attrs.get(j);
				MerchantsAttribute temp_1 = (MerchantsAttribute) attrs
						.get(j - 1);
				attrs.set(j, temp_1);
				attrs.set(j - 1, temp);
			}
		}
	}

	/**
	 * Parses the string that MousekeTools.getNumFromString returns for valueName. If parsing fails
	 * for any reason, including overflow, the result is 0, so such attributes sort as zero.
	 */
	private int getIntAttr(MerchantsAttribute attr) {
		int value = 0;
		try {
			String attrStr = MousekeTools.getNumFromString(attr.valueName);
			value = Integer.parseInt(attrStr);
		} catch (Exception exception) {
		}

		return value;
	}

	final boolean checkInfo() {

		// Rebuilds attrsReadFromUi from the current rows first, which is why orderRequest and
		// saveToCollection must run after this method.
		initAttrValue();

		for (Object object : attrsReadFromUi) {
			AttrValue attrValue = (AttrValue) object;
			if (attrValue.value == null || "".equals(attrValue.value)) {
				// Stops at the first row with an empty value and asks for that row's label. If
				// there are no rows, the check passes.
				String warn = "请输入" + attrValue.name;
				AyDialog.showSimpleMsgOnlyOk(context, warn);
				return false;
			}
		}
		return true;
	}

	/**
	 * Reads the rows in screen order, trimming each label, value and unit text; an empty layout
	 * leaves the list cleared.
	 */
	private void initAttrValue() {
		if (attrsReadFromUi == null) {
			attrsReadFromUi = new ArrayList();
		}

		attrsReadFromUi.clear();

		int childCount = attrLayout.getChildCount();
		if (childCount <= 0) {
			return;
		}
		for (int i = 0; i < childCount; i++) {
			View childView = attrLayout.getChildAt(i);

			TextView attrName = (TextView) childView
					.findViewById(R.id.sape_custom_attr_item_name);
			EditText attrValue = (EditText) childView
					.findViewById(R.id.sape_custom_attr_item_value);
			TextView attrDanwei = (TextView) childView
					.findViewById(R.id.sape_custom_attr_item_danwei);
			AttrValue value = new AttrValue();
			value.name = attrName.getText().toString().trim();
			value.value = attrValue.getText().toString().trim();
			value.danwei = attrDanwei.getText().toString().trim();
			attrsReadFromUi.add(value);

		}
	}

	private void setValue(String currentValue) {

		int childCount = attrLayout.getChildCount();
		if (childCount <= 0) {
			return;
		}

		for (int i = 0; i < childCount; i++) {
			View childView = attrLayout.getChildAt(i);

			TextView attrName = (TextView) childView
					.findViewById(R.id.sape_custom_attr_item_name);
			EditText attrValue = (EditText) childView
					.findViewById(R.id.sape_custom_attr_item_value);
			TextView attrDanwei = (TextView) childView
					.findViewById(R.id.sape_custom_attr_item_danwei);
			// Tags are the attrIds set in addAttrToLayout, and every row whose tag matches gets
			// the value.
			String valueTag = (String) attrValue.getTag();
			if (valueTag != null && currentClickValueID != null) {
				if (currentClickValueID.equals(valueTag)) {
					attrValue.setText(currentValue);
				}
			}

		}

	}

	private void addAttrToLayout(List attrs) {

		if (attrs.size() == 0) {
			return;
		}

		// The label and unit columns each take 9/40 of the screen width; a 1080 pixel screen gives
		// 243 pixels. One params object is shared by all rows.
		int textWidth = SpotliveTabBarRootActivity.getScreenWidth() * 9 / 40;
		LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(
				textWidth, LinearLayout.LayoutParams.WRAP_CONTENT);
		textParams.gravity = Gravity.CENTER;
		for (Object object : attrs) {

			MerchantsAttribute attr = (MerchantsAttribute) object;

			LinearLayout singleAttrLayout = (LinearLayout) View.inflate(
					context, R.layout.sape_dress_custom_single_attr,
					null);
			TextView title = (TextView) singleAttrLayout
					.findViewById(R.id.sape_custom_attr_item_name);
			final EditText value = (EditText) singleAttrLayout
					.findViewById(R.id.sape_custom_attr_item_value);
			TextView danwei = (TextView) singleAttrLayout
					.findViewById(R.id.sape_custom_attr_item_danwei);
			// add tag
			value.setTag(attr.attrId);
			// add content and size
			String titleStr = attr.label;
			AyLog.d("服装定制", titleStr);
			title.setText(titleStr);
			danwei.setText(attr.valueName);
			title.setLayoutParams(textParams);
			danwei.setLayoutParams(textParams);
			title.setGravity(Gravity.CENTER);
			danwei.setGravity(Gravity.CENTER);
			value.setGravity(Gravity.CENTER);
			title.setTextSize(currentTxtSize);
			danwei.setTextSize(currentTxtSize);
			value.setTextSize(currentTxtSize);

			// For attributes of type 1050 the field is not focusable, so the keyboard never opens;
			// tapping it offers the fixed list 35, 36, 38 and 42 instead.
			if (attr.type.equals("1050")) {
				value.setFocusable(false);
				value.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						if (AvoidDoubleClick.clickAble()) {
							action_current = action_chooseAttr;
							// The tag is captured now because setValue runs later, when the sheet
							// button is clicked.
							currentClickValueID = (String) value.getTag();

							String[] dataArr = { "35", "36", "38", "42" };
							showActionSheet(dataArr);
						}

					}
				});
			}

			attrLayout.addView(singleAttrLayout);
		}
	}

	@Override
	public void setAndStart(AyTransaction transaction) {
		super.setAndStart(transaction);
		// Creates the four photo slots that setGridViewFunction later hands to the adapter.
		initImagesUrl();
	}

	@Override
	public void updateList() {
		super.updateList();
		this.hideNodataLayout();
		// The first product parsed from the item's options becomes currentProduct; if none is
		// parsed, the field keeps its earlier value.
		item = MousekeTools.getItemWithTransaction(transaction);
		if (item != null) {
			setTitle(item.getTitle());
			List merchantsProducts = MerchantsProduct
					.getMerchantsProductsFromStr(item.getOptions());
			if (merchantsProducts != null && merchantsProducts.size() > 0) {
				currentProduct = (MerchantsProduct) merchantsProducts.get(0);
			}
		}
		// The order matters: the layout has to exist before its values, grid and listeners are
		// set, and the attribute rows must exist before getCollections fills them.
		initMainLayout();
		initViewValue();
		setGridViewFunction();
		getCollections();

	}

}
