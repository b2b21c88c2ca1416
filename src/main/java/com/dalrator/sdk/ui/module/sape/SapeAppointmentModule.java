/*
 * Shows an appointment form (contact, phone, time, visiting address) for the first merchant
 * product in the module's transaction, then submits it as a one-item order and builds a Fiap
 * payment for it. setAndStart checks login, sets the title and builds the layout; initViewValue
 * labels the fields and initInfo prefills them from the local user and from values saved per
 * account phone. updateList must run before a submit, since it sets currentProduct, which
 * appointment() reads. A submit click runs checkInfo, then appointment, which saves the form,
 * sends the order through SuyunSubmitTask and acts on the returned order number.
 */
package com.dalrator.sdk.ui.module.sape;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dalrator.apps.AyColorSetList;
import com.dalrator.myapp.FrontScreen;
import com.dalrator.sdk.R;
import com.dalrator.sdk.adapter.DalratorLoginAdapter;
import com.dalrator.sdk.alipay.Fiap;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.levelhandler.AyTransaction;
import com.dalrator.sdk.helpers.UserInfo;
import com.dalrator.sdk.pay.Goods;
import com.dalrator.sdk.settings.DalratorConfSetting;
import com.dalrator.sdk.tools.AvoidDoubleClick;
import com.dalrator.sdk.tools.PreferenceUtil;
import com.dalrator.sdk.tools.merchants.MerchantsProduct;
import com.dalrator.sdk.ui.fragment.GetUserInfoInterface;
import com.dalrator.sdk.ui.module.base.SpotliveModule;
import com.dalrator.sdk.ui.module.dazibao.DazibaoModule;
import com.dalrator.sdk.ui.module.subsidy.MakeProductOrderTask;
import com.dalrator.sdk.ui.module.subsidy.MerchantsGoodsDetailsModule;
import com.dalrator.sdk.ui.module.suyun.ChoosTimeActivity;
import com.dalrator.sdk.ui.module.suyun.SuyunSubmitTask;
import com.dalrator.sdk.ui.module.suyun.order.OrderSubmitItem;
import com.dalrator.sdk.ui.module.suyun.order.SuyunSingleAddressInfo;
import com.dalrator.sdk.ui.module.userinfo.UserInfoModule;
import com.dalrator.sdk.ui.stage.SpotliveTabBarRootActivity;
import com.dalrator.sdk.ui.view.AyButton;
import com.dalrator.sdk.ui.view.AyDialog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * afterGetUserInfo from GetUserInfoInterface reruns initInfo, so the form can be refilled from
 * user info without rebuilding the layout.
 */
public class SapeAppointmentModule extends SpotliveModule implements GetUserInfoInterface {
	private LinearLayout mainLayout;
	private TextView nameTitle;
	private EditText name;
	private TextView phoneTitle;
	private EditText phone;
	private TextView timeTitle;
	private EditText time;
	private TextView addressTitle;
	private EditText address;
	private AyButton submit;
	/**
	 * One LayoutParams object is shared by all four label views, so every label gets the same
	 * width.
	 */
	private LinearLayout.LayoutParams titleP;
	private String lastSaveName;
	private String lastSavePhone;
	private String lastSaveAddress;
	/**
	 * Account phone from local user info, used as the preference key suffix for both loading and
	 * saving; it stays null until initInfo finds a user.
	 */
	private String currenUserPhone;
	/**
	 * Raw list of SuyunSingleAddressInfo, rebuilt by initAddressList and read by the order builder
	 * and makeSubmitOptionsJson.
	 */
	private List addressList;

	/**
	 * Set in the submit success callback and reset to null for each result.
	 */
	String orderNumber;
	MerchantsProduct currentProduct;

	public SapeAppointmentModule(Context context) {
		super(context);
		// A quarter of the screen width goes through getRightSize with both extra arguments 0; for
		// a 1080-pixel screen the input is 270.
		int width = (int) MousekeTools.getRightSize(SpotliveTabBarRootActivity.getScreenWidth() / 4, 0, 0);
		titleP = new LinearLayout.LayoutParams(width, LinearLayout.LayoutParams.WRAP_CONTENT);
	}

	/**
	 * Stores the typed form values under a key built from the account phone, not the typed phone,
	 * so the same account gets them back next time. A null accountPhone yields the key
	 * "SAPE_AppointmentInfo_null".
	 */
	private void saveCurrentUserInfo(String accountPhone) {
		PreferenceUtil.init(context);
		JSONObject json = new JSONObject();
		try {
			json.put("name", name.getText().toString().trim());
			json.put("phone", phone.getText().toString().trim());
			json.put("address", address.getText().toString().trim());
		} catch (Exception e) {
		}
		PreferenceUtil.commitString("SAPE_AppointmentInfo_" + accountPhone, json.toString());
	}

	/**
	 * Reads back the JSON that saveCurrentUserInfo wrote under the same key.
	 */
	private void getLastSaveInfoAndInit(String accountPhone) {
		PreferenceUtil.init(context);
		// When nothing is stored, parsing fails and is caught; the lastSave fields then stay null,
		// as they do for any key missing from the JSON.
		lastSaveName = lastSavePhone = lastSaveAddress = null;
		String lastSaveInfo = PreferenceUtil.getString("SAPE_AppointmentInfo_" + accountPhone, "");
		try {
			JSONObject json = new JSONObject(lastSaveInfo);
			if (json.has("name")) {
				lastSaveName = json.getString("name");
			}
			if (json.has("phone")) {
				lastSavePhone = json.getString("phone");
			}
			if (json.has("address")) {
				lastSaveAddress = json.getString("address");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void setAndStart(AyTransaction transaction) {
		this.transaction = transaction;

		// When login is needed, the login UI is shown and super.setAndStart is skipped; in both
		// branches the title and form are still built below.
		if (DalratorLoginAdapter.needLogin(transaction, null, true)) {
			showLoginUi();
			UserInfoModule.isLogining = true;
		} else {
			super.setAndStart(transaction);
		}

		item = MousekeTools.getItemWithTransaction(transaction);
		if (null != item) {
			setTitle(item.getTitle());
		}
		// Runs in both branches, so the form already exists behind the login UI.
		initMainLayout();
	}

	/**
	 * Only the first product is used. If there is no item, or the list is null or empty,
	 * currentProduct keeps its earlier value, and appointment() relies on it being set.
	 */
	private void initCurrentProduct() {
		item = MousekeTools.getItemWithTransaction(transaction);
		if (null == item) {
			return;
		}
		List merchantsProducts = MerchantsProduct.getMerchantsProductsFromStr(item.getOptions());
		if (null != merchantsProducts && merchantsProducts.size() > 0) {
			currentProduct = (MerchantsProduct) merchantsProducts.get(0);
		}
	}

	private void initMainLayout() {
		// Added to the inherited currentLayout with the inherited params.
		mainLayout = (LinearLayout) View.inflate(context, R.layout.sape_appointment, null);
		currentLayout.addView(mainLayout, params);
		nameTitle = (TextView) findViewById(mainLayout, R.id.sape_appointment_name_title);
		name = (EditText) findViewById(mainLayout, R.id.sape_appointment_name);
		phoneTitle = (TextView) findViewById(mainLayout, R.id.sape_appointment_phone_title);
		phone = (EditText) findViewById(mainLayout, R.id.sape_appointment_phone);
		timeTitle = (TextView) findViewById(mainLayout, R.id.sape_appointment_time_title);
		time = (EditText) findViewById(mainLayout, R.id.sape_appointment_time);
		addressTitle = (TextView) findViewById(mainLayout, R.id.sape_appointment_address_title);
		address = (EditText) findViewById(mainLayout, R.id.sape_appointment_address);
		submit = (AyButton) findViewById(mainLayout, R.id.sape_appointment_submit);

		submit.setText("立即预约");
		submit.setBackGroundResource(R.drawable.bg_blue_bian_gary_pad_big, AyColorSetList.COLOR_THEME_PRIMARY, Color.WHITE);
		submit.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// A click rejected by AvoidDoubleClick does nothing.
				if (!AvoidDoubleClick.clickAble()) {
					return;
				}
				// checkInfo shows its own dialog on failure, so the click simply stops there.
				if (checkInfo()) {
					appointment();
				}
			}

		});

		// The time field is made non-focusable in initViewValue, so a tap opens ChoosTimeActivity
		// instead of a keyboard; this cast requires the context to be a FragmentActivity.
		time.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (!AvoidDoubleClick.clickAble()) {
					return;
				}
				Intent intent = new Intent();
				intent.setClass(context, ChoosTimeActivity.class);
				((FragmentActivity) context).startActivityForResult(intent, DazibaoModule.RESULT_Suyun_Time);
			}
		});

		initViewValue();
	}

	/**
	 * Checks name, phone, time and address in that order and stops at the first one that is empty
	 * after trimming, showing one dialog for it; whitespace-only text counts as empty.
	 */
	final boolean checkInfo() {
		String showMessage = "";

		String checkValue = name.getText().toString().trim();
		if (null == checkValue || "".equals(checkValue)) {
			showMessage = "请输入联系人";
			AyDialog.showSimpleMsgOnlyOk(context, showMessage);
			return false;
		}

		checkValue = phone.getText().toString().trim();
		if (null == checkValue || "".equals(checkValue)) {
			showMessage = "请输入手机号";
			AyDialog.showSimpleMsgOnlyOk(context, showMessage);
			return false;
		}
		checkValue = time.getText().toString().trim();
		if (null == checkValue || "".equals(checkValue)) {
			showMessage = "请选择预约时间";
			AyDialog.showSimpleMsgOnlyOk(context, showMessage);
			return false;
		}

		checkValue = address.getText().toString().trim();
		if (null == checkValue || "".equals(checkValue)) {
			showMessage = "请输入上门地址";
			AyDialog.showSimpleMsgOnlyOk(context, showMessage);
			return false;
		}

		return true;
	}

	/**
	 * Labels, hints and text sizes come first; initInfo runs last so any prefilled text goes into
	 * fully set-up fields.
	 */
	private void initViewValue() {
		nameTitle.setText("联系人:");
		nameTitle.setLayoutParams(titleP);
		nameTitle.setTextSize(currentTxtSize);
		name.setHint("请输入");
		name.setTextSize(currentTxtSize);

		phoneTitle.setText("手机号:");
		phoneTitle.setLayoutParams(titleP);
		phoneTitle.setTextSize(currentTxtSize);
		phone.setHint("请输入");
		phone.setTextSize(currentTxtSize);

		timeTitle.setText("预约时间:");
		timeTitle.setLayoutParams(titleP);
		time.setHint("请选择");
		time.setFocusable(false);
		timeTitle.setTextSize(currentTxtSize);
		time.setTextSize(currentTxtSize);

		addressTitle.setText("上门地址:");
		addressTitle.setLayoutParams(titleP);
		address.setHint("请输入");
		addressTitle.setTextSize(currentTxtSize);
		address.setTextSize(currentTxtSize);

		initInfo();
	}

	/**
	 * With no local user the form stays empty. A saved phone takes priority over the account
	 * phone; name and address are filled only when saved values exist. Because saving happens only
	 * after checkInfo passes, a saved phone is never empty.
	 */
	private void initInfo() {
		UserInfo userInfo = DalratorLoginAdapter.getUserInfoFromLocal();
		if (null != userInfo) {
			currenUserPhone = userInfo.getPhone();
			getLastSaveInfoAndInit(currenUserPhone);
			if (null != lastSavePhone) {
				phone.setText(lastSavePhone);
			} else {
				phone.setText(currenUserPhone);
			}
			if (null != lastSaveAddress) {
				address.setText(lastSaveAddress);
			}
			if (null != lastSaveName) {
				name.setText(lastSaveName);
			}
		}
	}

	/**
	 * Builds exactly one entry from the name, phone and address fields.
	 */
	private void initAddressList() {
		// Each call to appointment() sends just the address now in the form.
		if (null == addressList) {
			addressList = new ArrayList();
		}
		addressList.clear();
		SuyunSingleAddressInfo addressInfo = new SuyunSingleAddressInfo();
		addressInfo.firstname = name.getText().toString().trim();
		addressInfo.phone = phone.getText().toString().trim();
		addressInfo.street = address.getText().toString().trim();
		addressList.add(addressInfo);
	}

	/**
	 * The address list is built first because getOrderSubmitItem and makeSubmitOptionsJson both
	 * read it; the form is saved before the request, so the values persist even if submission
	 * fails.
	 */
	final void appointment() {
		initAddressList();
		saveCurrentUserInfo(currenUserPhone);
		// The goods are built from currentProduct with null as the second argument, and the
		// quantity below is fixed at 1.
		Goods goods = MerchantsGoodsDetailsModule.getGoodsFromMerchantsGoods(currentProduct, null);
		goods.setGoodsNum(1);
		List<Goods> orderGoods = new ArrayList<Goods>();
		orderGoods.add(goods);

		OrderSubmitItem orderSubmitItem = MakeProductOrderTask.getOrderSubmitItem(orderGoods, addressList);

		orderSubmitItem.setOptions(makeSubmitOptionsJson());

		SuyunSubmitTask task = new SuyunSubmitTask(context, orderSubmitItem);
		task.setRequestUrl(DalratorConfSetting.CR_New_Goods_OrderNumber_Zhifubao);
		task.setSuyunSubmitSuccessListener(new SuyunSubmitTask.SuyunSubmitSuccessListener() {
			// The result is parsed as JSON; if the orderNumber key is missing, nothing is shown,
			// while a parse error falls through to the onFailed toast.
			public void onSuccess(String result, double needPayPrice) {
				try {
					JSONObject orderNumJson = new JSONObject(result);
					orderNumber = null;
					if (orderNumJson.has("orderNumber")) {
						orderNumber = orderNumJson.getString("orderNumber");
					}
					// The success dialog and payment run only for a non-empty order number of this
					// result.
					if (orderNumber != null && !orderNumber.equals("")) {
						// Pressing OK on the success dialog closes FrontScreen.
						AyDialog.showSimpleMsgOnlyOk(context, "预约成功", new AyDialog.AyDialogListener() {
							@Override
							public void afterClick() {
								FrontScreen.close();
							}
						});

						String productName = currentProduct.getName();
						// The Fiap is built in the same step as the dialog above, so it does not
						// wait for OK; the context must be an Activity here.
						Fiap alipay = new Fiap((Activity) context, orderNumber, productName.toString(), true);
						// Success is silent; failure and cancel each show their own dialog.
						alipay.setAlipayListener(new Fiap.AlipayListener() {
							@Override
							public void onSuccess() {
							}

							@Override
							public void onFailed() {
								AyDialog.showSimpleMsgOnlyOk(context, "支付失败");
							}

							@Override
							public void onCancel() {
								AyDialog.showSimpleMsgOnlyOk(context, "取消支付");
							}
						});
					}
				} catch (JSONException e) {
					e.printStackTrace();
					onFailed();
				}
			}

			public void onFailed() {
				Toast.makeText(context, "提交失败", Toast.LENGTH_SHORT).show();
			}
		});
		// No arguments are passed; the task already holds the order item and URL.
		task.execute(new String[0]);
	}

	/**
	 * Returns an options object with two keys, the route from the buffer and an empty service
	 * mode; if put throws, the object is returned as filled so far.
	 */
	private JSONObject makeSubmitOptionsJson() {
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < addressList.size(); i++) {
		}

		JSONObject json = null;
		try {
			json = new JSONObject();
			json.put("运货路线", sb.toString());
			json.put("服务方式", "");
		} catch (Exception e) {
		}
		return json;
	}

	/**
	 * Hides the no-data layout and chooses the product that the next submit will order.
	 */
	public void updateList() {
		super.updateList();
		hideNodataLayout();
		initCurrentProduct();
	}

	/**
	 * Shows or hides the login UI again on each resume, depending on whether a user is logged in
	 * now.
	 */
	public void spotliveOnResume() {
		super.spotliveOnResume();
		if (!DalratorLoginAdapter.hasLogin()) {
			showLoginUi();
		} else {
			hideLoginUi();
		}
	}

	/**
	 * Reloads saved values; the phone is always overwritten when a user exists, while name and
	 * address change only when saved values exist.
	 */
	public void afterGetUserInfo(String userJson) {
		initInfo();
	}

	/**
	 * The only code in this class that writes the time field, which is otherwise non-editable.
	 */
	public void sendInitImageMessage(String timeStr) {
		super.sendInitImageMessage(timeStr);
		time.setText(timeStr);
	}
}
