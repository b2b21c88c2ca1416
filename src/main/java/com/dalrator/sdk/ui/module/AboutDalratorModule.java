/*
 * Builds an About screen whose logo and text depend on which branded app the SDK runs as.
 * setAndStart first calls initLogoAndText, which walks a fixed chain of tests and stores a logo
 * drawable id, an app name string id and the about text in fields. The chain first compares
 * SpotLiveEngine.SecretKey with literal keys, then asks CurrentApp predicates, and a final else
 * supplies a default. setAndStart then inflates the layout, attaches it to the inherited
 * currentLayout, sets the title and pushes the stored values into the views. clearChildMemery
 * later hands the views to the inherited allViewsInLayout list and recycles the bitmap field.
 */
package com.dalrator.sdk.ui.module;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.dalrator.sdk.R;
import com.dalrator.sdk.engine.CurrentApp;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.SpotLiveEngine;
import com.dalrator.sdk.engine.levelhandler.AyTransaction;
import com.dalrator.sdk.settings.DalratorConfSetting;
import com.dalrator.sdk.ui.module.base.SpotliveModule;
import com.dalrator.sdk.tools.AyLog;
import com.dalrator.sdk.ui.module.task.BaseTask;
import com.dalrator.sdk.ui.module.task.Task_Body_JsonEntity;
import com.dalrator.sdk.ui.view.TextView_Login;

/**
 * About screen module. It shows a per-app logo and about text, both chosen in initLogoAndText
 * from SpotLiveEngine.SecretKey or the CurrentApp checks.
 */
public class AboutDalratorModule extends SpotliveModule {

	/**
	 * Root view inflated in setAndStart. It stays null until then, and clearChildMemery adds it to
	 * allViewsInLayout either way.
	 */
	private RelativeLayout layout;
	/**
	 * Logo view found inside layout. It shows whatever drawable id initLogoAndText stored in
	 * currentLogoIdRes.
	 */
	private ImageView currentAppImg;
	/**
	 * Every branch of initLogoAndText assigns this outright, so it is never null when
	 * setAndStart appends to it, and text from an earlier call does not pile up.
	 */
	private String show = "";
	/**
	 * String resource id of the app name, set by every branch of initLogoAndText. In this class it
	 * is read only by the one branch that builds its second text line from it, which is why that
	 * branch assigns it first.
	 */
	private int currentAppNameIdRes;
	/**
	 * Drawable id read once in setAndStart to fill currentAppImg. Many of the later branches and
	 * the default share the generic app_logo drawable.
	 */
	private int currentLogoIdRes;
	/**
	 * Text view found in layout. It receives show after the optional trailing period is added.
	 */
	private TextView_Login txt_about;

	public AboutDalratorModule(Context context) {
		super(context);
	}

	@Override
	public void clearChildMemery() {
		// The base cleanup runs before this module's three views are added to allViewsInLayout. If
		// setAndStart never ran, the three fields are still null and null entries are added.
		super.clearChildMemery();
		allViewsInLayout.add(layout);
		allViewsInLayout.add(currentAppImg);
		allViewsInLayout.add(txt_about);
		MousekeTools.recycleBitmap(bmp);
	}

	private Bitmap bmp;

	/**
	 * The order matters: initLogoAndText must run before the views are filled, because
	 * currentLogoIdRes and show are read from fields it sets.
	 */
	@Override
	public void setAndStart(AyTransaction tran) {
		initLogoAndText();
		// This check is made apart from the branch chain. The share button is therefore set up
		// whenever the Wuliushijie predicate is true, even if a secret key branch chose the logo
		// and text.
		if (CurrentApp.currentAppIsWuliushijie())
			editRightBtn2Share();

		// With a null root, View.inflate ignores the layout parameters of the XML root. The view
		// is then sized by the params passed to addView.
		layout = (RelativeLayout) View.inflate(context, R.layout.com_bjrn_spotlive_foundation_activity_about, null);
		currentLayout.addView(layout, params);

		setTitle(MousekeTools.getTextFromResId(context, R.string._about_us_));

		// The layout must contain these ids with matching view types. A missing id gives null and
		// a NullPointerException on the next line, and a wrong type fails the cast.
		currentAppImg = (ImageView) layout.findViewById(R.id.current_app_logo);
		currentAppImg.setImageResource(currentLogoIdRes);
		txt_about = (TextView_Login) layout.findViewById(R.id.txt_about);
		txt_about.setTextColor(Color.GRAY);
		// Fake bold makes the Paint draw a thicker stroke, so the text looks bold even when the
		// font has no bold face.
		txt_about.getPaint().setFakeBoldText(true);
		// When map_state is 0, a single "." is added to the end of the last text line; for example
		// "…Power by Dalrator" becomes "…Power by Dalrator.".
		if (DalratorConfSetting.map_state == 0)
			show += ".";

		txt_about.setText(show);
	}

	/**
	 * Sends a request to DalratorConfSetting.CR_bid_products and only logs the reply. Failures are
	 * dropped, and no field of this module changes.
	 */
	private void test() {
		Task_Body_JsonEntity productTask = new Task_Body_JsonEntity(context);
		productTask.setRequestUrl(DalratorConfSetting.CR_bid_products, null);
		productTask.setResponseListener(new BaseTask.ResponseListener() {
			public void onSuccess(String response) {
				// A null success body is skipped, so only a non-null reply reaches the debug log.
				if (response != null) {
					AyLog.d("productTask", "responseString: " + response);
				}
			}

			public void onFailed(String msg) {
			}
		});
		// execute starts the task, and the listener callbacks above report its result.
		productTask.execute();
	}

	/**
	 * Fills currentLogoIdRes, currentAppNameIdRes and show from the first test that passes, in
	 * source order. A later test is never reached once an earlier one matches.
	 */
	private void initLogoAndText() {
		// Each of these tests calls equals on SpotLiveEngine.SecretKey, so the key must be
		// non-null when this runs or a NullPointerException is thrown.
		if (SpotLiveEngine.SecretKey.equals("519c413bc15b6")) {
			currentLogoIdRes = R.drawable.app_logo;
			show = "Compilation Amberwood V" + "2.4.0";
			show = show.replace("$", "");
			show += "\n"
					+ "Copyright 2013 Dalrator Inc. USA"
					+ "\n"
					+ "All right reserved - " + "info@vendor.example";
			// The name id is stored after the text here, which is harmless because this text does
			// not read it.
			currentAppNameIdRes = R.string.app_name;

		} else if (SpotLiveEngine.SecretKey.equals("530f0fd97a40a")) {
			currentLogoIdRes = R.drawable.citylife_app_logo;
			show = "Compilation Citylife V" + "2.4.0";
			show = show.replace("$", "");
			show += "\n"
					+ "Copyright 2013 Dalrator Inc. USA"
					+ "\n"
					+ "All right reserved - " + "info@vendor.example";
			currentAppNameIdRes = R.string.citylife_app_name;
		} else if (SpotLiveEngine.SecretKey.equals("538ead3ad1058")) {
			currentLogoIdRes = R.drawable.huipincheng_app_logo;
			show = "Compilation Huipincheng V" + "2.4.0";
			show = show.replace("$", "");
			show += "\n"
					+ "Copyright 2013 Dalrator Inc. USA"
					+ "\n"
					+ "All right reserved - " + "info@vendor.example";
			currentAppNameIdRes = R.string.huipincheng_app_name;
		} else if (SpotLiveEngine.SecretKey.equals("5298165ad927f")) {
			currentLogoIdRes = R.drawable.scanner_app_logo;
			show = "Compilation Scanner V" + "2.4.0";
			show = show.replace("$", "");
			show += "\n"
					+ "Copyright 2013 Dalrator Inc. USA"
					+ "\n"
					+ "All right reserved - " + "info@vendor.example";
			currentAppNameIdRes = R.string.scanner_app_name;
		} else if (SpotLiveEngine.SecretKey.equals("52c1870d70a79")) {
			currentLogoIdRes = R.drawable.tsuna_app_logo;
			show = "Compilation Tsuna V" + "2.4.0";
			show = show.replace("$", "");
			show += "\n"
					+ "Copyright 2013 Dalrator Inc. USA"
					+ "\n"
					+ "All right reserved - " + "info@vendor.example";
			currentAppNameIdRes = R.string.tsuna_app_name;

		} else if (SpotLiveEngine.SecretKey.equals("53fc2b73dc207")) {
			currentLogoIdRes = R.drawable.weidao_app_logo;
			// This first line has no "Compilation" prefix. The second line is a fixed Chinese name
			// literal and the third a short credit line, the pattern most later branches follow.
			show = "Weidao V" + "2.4.0";
			show = show.replace("$", "");
			show += "\n" + "精品购物指南" + "\n" + "Power by Dalrator";
			currentAppNameIdRes = R.string.weidao_app_name;
		} else if (SpotLiveEngine.SecretKey.equals("52a6e1c52219b")) {
			currentLogoIdRes = R.drawable.weibizhi_app_logo;
			show = "Compilation Weibizhi V" + "2.4.0";
			show = show.replace("$", "");
			show += "\n" + "Copyright 2013 Dalrator Inc. USA" + "\n" + "All right reserved - " + "info@vendor.example";
			currentAppNameIdRes = R.string.weibizhi_app_name;
		} else if (SpotLiveEngine.SecretKey.equals("531e844abf1c3")) {
			currentLogoIdRes = R.drawable.weitie_app_logo;
			show = "Compilation Weitie V" + "2.4.0";
			show = show.replace("$", "");
			show += "\n" + "Copyright 2013 Dalrator Inc. USA" + "\n" + "All right reserved - " + "info@vendor.example";
			currentAppNameIdRes = R.string.weitie_app_name;
		} else if (SpotLiveEngine.SecretKey.equals("54066d132ba17")) {
			currentLogoIdRes = R.drawable.fanqieyigou_app_logo;
			show = "Compilation Fanqieyigou V" + "2.4.0";
			show = show.replace("$", "");
			show += "\n" + "番茄易购" + "\n" + "Power by Dalrator";
			// Stored after show because this text uses a literal name, not the resource, so the
			// order does not matter here.
			currentAppNameIdRes = R.string.fanqieyigou_app_name;
		} else if (SpotLiveEngine.SecretKey.equals("541909b1b53d0")) {
			// currentAppNameIdRes is assigned before show here because the second line of show is
			// read from that string resource. Moving the assignment below it would pass a stale or
			// unset id.
			currentLogoIdRes = R.drawable.guojiaxincailiao_app_logo;
			currentAppNameIdRes = R.string.guojiaxincailiao_app_name;
			show = "Compilation GuoJiaXinCaiLiao V" + "2.4.0";
			show = show.replace("$", "");
			show += "\n" + MousekeTools.getTextFromResId(context, currentAppNameIdRes) + "\n" + "Power by Dalrator";
		} else if (SpotLiveEngine.SecretKey.equals("5487fc7c4e07a")) {
			currentLogoIdRes = R.drawable.toubiaobao_app_logo;
			show = "Compilation Toubiaobao V" + "2.4.0";
			show = show.replace("$", "");
			show += "\n" + "投标宝公开版" + "\n" + "Power by Dalrator";
			currentAppNameIdRes = R.string.toubiaobao_app_name;
		} else if (SpotLiveEngine.SecretKey.equals("550694ac60273")) {
			currentLogoIdRes = R.drawable.zhongdamen_app_logo;
			show = "Compilation Zhongdamen V" + "2.4.0";
			show = show.replace("$", "");
			show += "\n" + "中大门" + "\n" + "Power by Dalrator";
			currentAppNameIdRes = R.string.zhongdamen_app_name;
		} else if (SpotLiveEngine.SecretKey.equals("551906d03fb1f")) {
			currentLogoIdRes = R.drawable.yingshilieshou_app_logo;
			show = "Compilation Yingshilieshou V" + "2.4.0";
			show = show.replace("$", "");
			show += "\n" + "影视猎手" + "\n" + "Power by Dalrator";
			currentAppNameIdRes = R.string.yingshilieshou_app_name;
		} else if (SpotLiveEngine.SecretKey.equals("55360e855e931")) {
			currentLogoIdRes = R.drawable.zhihedianlan_app_logo;
			show = "Compilation Zhihedianlan V" + "2.4.0";
			show = show.replace("$", "");
			show += "\n" + "智核电缆" + "\n" + "Power by Dalrator";
			currentAppNameIdRes = R.string.zhihedianlan_app_name;
		} else if (SpotLiveEngine.SecretKey.equals("54741efd0fa6d")) {
			currentLogoIdRes = R.drawable.kongshenghuo_app_logo;
			show = "Compilation Kongshenghuo V" + "2.4.0";
			show = show.replace("$", "");
			show += "\n" + "控生活" + "\n" + "Power by Dalrator";
			currentAppNameIdRes = R.string.kongshenghuo_app_name;
		} else if (SpotLiveEngine.SecretKey.equals("555074646afd1")) {
			currentLogoIdRes = R.drawable.lingdongshuizu_app_logo;
			show = "Compilation Lingdongshuizu V" + "2.4.0";
			show = show.replace("$", "");
			show += "\n" + "灵动水族" + "\n" + "Power by Dalrator";
			currentAppNameIdRes = R.string.lingdongshuizu_app_name;
		} else if (SpotLiveEngine.SecretKey.equals("55114374e79f9")) {
			currentLogoIdRes = R.drawable.lehongyangche_app_logo;
			show = "Compilation Lehongyangche V" + "2.4.0";
			show = show.replace("$", "");
			show += "\n" + "乐宏养车" + "\n" + "Power by Dalrator";
			currentAppNameIdRes = R.string.lehongyangche_app_name;
		} else if (CurrentApp.currentAppIsShunfengche()) {
			currentLogoIdRes = R.drawable.shunfengche_app_logo;
			show = "Compilation Shunfengche V" + "2.4.0";
			show = show.replace("$", "");
			show += "\n" + "顺风车速运" + "\n" + "Power by Dalrator";
			currentAppNameIdRes = R.string.shunfengche_app_name;
		} else if (CurrentApp.currentAppIsBihuashijie()) {
			currentLogoIdRes = R.drawable.bihuashijie_app_logo;
			show = "Compilation Bihuashijie V" + "2.4.0";
			show = show.replace("$", "");
			show += "\n" + "壁画世界" + "\n" + "Power by Dalrator";
			currentAppNameIdRes = R.string.bihuashijie_app_name;
		} else if (CurrentApp.currentAppIsDeyiruye()) {
			currentLogoIdRes = R.drawable.deyiruye_app_logo;
			show = "Compilation Deyiruye V" + "2.4.0";
			show = show.replace("$", "");
			show += "\n" + "得益乳业" + "\n" + "Power by Dalrator";
			currentAppNameIdRes = R.string.deyiruye_app_name;
		} else if (CurrentApp.currentAppIsyourongbao()) {
			currentLogoIdRes = R.drawable.yourongbao_app_logo;
			show = "Compilation Yourongbao V" + "2.4.0";
			show = show.replace("$", "");
			show += "\n" + "优融宝" + "\n" + "Power by Dalrator";
			currentAppNameIdRes = R.string.yourongbao_app_name;
		} else if (CurrentApp.currentAppIsYuanfang()) {
			currentLogoIdRes = R.drawable.qingchunyuanfang_app_logo;
			show = "Compilation Qingchunyuanfang V" + "2.4.0";
			show = show.replace("$", "");
			show += "\n" + "青春圆方" + "\n" + "Power by Dalrator";
			currentAppNameIdRes = R.string.qingchunyuanfang_app_name;
		} else if (CurrentApp.currentAppIsChikuang()) {
			currentLogoIdRes = R.drawable.chikuang_app_logo;
			show = "Compilation ChiKuang V" + "2.4.0";
			show = show.replace("$", "");
			show += "\n" + "吃狂" + "\n" + "Power by Dalrator";
			currentAppNameIdRes = R.string.chikuang_app_name;
		} else if (CurrentApp.currentAppIsAizaizhe()) {
			currentLogoIdRes = R.drawable.aizaizhe_app_logo;
			show = "Compilation Aizaizhe V" + "2.4.0";
			show = show.replace("$", "");
			show += "\n" + "爱在这" + "\n" + "Power by Dalrator";
			currentAppNameIdRes = R.string.aizaizhe_app_name;
		} else if (CurrentApp.currentAppIsWuliushijie()) {
			// This branch uses a logo drawable meant for the About screen, not the plain app logo
			// used by most branches.
			currentLogoIdRes = R.drawable.wuliushijie_logo_in_about;
			show = "Compilation Wuliushijie V" + "2.4.0";
			show = show.replace("$", "");
			show += "\n" + "物流世界" + "\n" + "Power by Dalrator";
			currentAppNameIdRes = R.string.wuliushijie_app_name;
		} else if (CurrentApp.currentAppIsXiaoxiongyang()) {
			currentLogoIdRes = R.drawable.xiaoxiongyang_app_logo;
			show = "Compilation Xiaoxiongyang V" + "2.4.0";
			show = show.replace("$", "");
			show += "\n" + "小熊样" + "\n" + "Power by Dalrator";
			currentAppNameIdRes = R.string.xiaoxiongyang_app_name;
		} else if (CurrentApp.currentAppIsMiaomu()) {
			currentLogoIdRes = R.drawable.miaomu_app_logo;
			// The product name in this first line is a Chinese literal, not a romanized name, and
			// the same literal is repeated as the second line.
			show = "Compilation 苗商联盟 V" + "2.4.0";
			show = show.replace("$", "");
			show += "\n" + "苗商联盟" + "\n" + "Power by Dalrator";
			currentAppNameIdRes = R.string.miaomu_app_name;
		} else if (CurrentApp.currentAppIsQipei()) {
			currentLogoIdRes = R.drawable.qipei_app_logo;
			show = "Compilation 汽配百事通 V" + "2.4.0";
			show = show.replace("$", "");
			show += "\n" + "汽配百事通" + "\n" + "Power by Dalrator";
			currentAppNameIdRes = R.string.qipei_app_name;
		} else if (CurrentApp.currentAppIsXiongdiGuoye()) {
			// This layout puts the owner line first and "版本号 2.4.0" on the second line, unlike the
			// "Compilation ... V" form used elsewhere. Example: "Example Trading Ltd. 版权所有\n版本号
			// 2.4.0\nPower by Dalrator".
			currentLogoIdRes = R.drawable.app_logo;
			show = "Example Trading Ltd." + " 版权所有";
			show = show.replace("$", "");
			show += "\n" + "版本号" + " " + "2.4.0" + "\n" + "Power by Dalrator";
			currentAppNameIdRes = R.string.yeshixiongdiguoye_app_name;
		} else if (CurrentApp.currentAppIsYinshuangjie()) {
			// This gives the same owner-first three-line text as the branch above; only the app
			// name id differs.
			currentLogoIdRes = R.drawable.app_logo;
			show = "Example Trading Ltd." + " 版权所有";
			show = show.replace("$", "");
			show += "\n" + "版本号" + " " + "2.4.0" + "\n" + "Power by Dalrator";
			currentAppNameIdRes = R.string.yinshuangjiefushi_app_name;
		} else if (CurrentApp.currentAppIsXinlongjiashengxian()) {
			currentLogoIdRes = R.drawable.app_logo;
			show = "Example Trading Ltd." + " 版权所有";
			show = show.replace("$", "");
			show += "\n" + "版本号" + " " + "2.4.0" + "\n" + "Power by Dalrator";
			currentAppNameIdRes = R.string.xinlongjiashengxian_app_name;
		} else if (CurrentApp.currentAppIsHunqingji()) {
			// This uses the generic logo with the regular "Compilation" text, unlike the
			// owner-first branches around it.
			currentLogoIdRes = R.drawable.app_logo;
			show = "Compilation Hunqingji V" + "2.4.0";
			show = show.replace("$", "");
			show += "\n" + "婚庆季" + "\n" + "Power by Dalrator";
			currentAppNameIdRes = R.string.hunqingji_app_name;
		} else if (CurrentApp.currentAppIsMeimei()) {
			currentLogoIdRes = R.drawable.app_logo;
			show = "Compilation 美美的嫁 V" + "2.4.0";
			show = show.replace("$", "");
			show += "\n" + "美美的嫁" + "\n" + "Power by Dalrator";
			currentAppNameIdRes = R.string.meimeidejia_app_name;
		} else if (CurrentApp.currentAppIsXinshijie()) {
			currentLogoIdRes = R.drawable.app_logo;
			show = "Compilation 明德塾微课 V" + "2.4.0";
			show = show.replace("$", "");
			show += "\n" + "明德塾微课" + "\n" + "Power by Dalrator";
			currentAppNameIdRes = R.string.mingde_app_name;
		} else if (CurrentApp.currentAppIsFanxishengxian()) {
			currentLogoIdRes = R.drawable.app_logo;
			show = "Example Trading Ltd." + " 版权所有";
			show = show.replace("$", "");
			show += "\n" + "版本号" + " " + "2.4.0" + "\n" + "Power by Dalrator";
			currentAppNameIdRes = R.string.fanxishengxian_app_name;
		} else if (CurrentApp.currentAppIsWenshiguoye()) {
			currentLogoIdRes = R.drawable.app_logo;
			show = "Example Trading Ltd." + " 版权所有";
			show = show.replace("$", "");
			show += "\n" + "版本号" + " " + "2.4.0" + "\n" + "Power by Dalrator";
			currentAppNameIdRes = R.string.wenshiguoye_app_name;
		} else if (CurrentApp.currentAppIsLanzhuanggui() || CurrentApp.currentAppIsLanzhuanggui_booth()) {
			currentLogoIdRes = R.drawable.app_logo;
			show = "Compilation 懒掌柜 V" + "2.4.0";
			show = show.replace("$", "");
			show += "\n" + "懒掌柜" + "\n" + "Power by Dalrator";
			currentAppNameIdRes = R.string.lanzhanggui_app_name;
		} else {

			// The fallback gives the same logo, text and name id as the first key branch. For
			// example, an unknown key with every CurrentApp predicate false shows app_logo and the
			// English three-line text.
			currentLogoIdRes = R.drawable.app_logo;
			show = "Compilation Amberwood V" + "2.4.0";
			show = show.replace("$", "");
			show += "\n"
					+ "Copyright 2013 Dalrator Inc. USA"
					+ "\n"
					+ "All right reserved - " + "info@vendor.example";
			currentAppNameIdRes = R.string.app_name;

		}

	}

}
