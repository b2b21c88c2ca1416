/*
 * Shows a two-level picker: a left list of MM_Kind parents and a right list of the chosen parent's
 * MM_Tree children. The action extra decides whether they come from the shared category tree or
 * the shared region tree. onCreate picks and resets that tree, then builds the title bar and both
 * lists. The field currentPosition links the lists: a tap on the left changes it, a tap on the
 * right reads it. Tapping a child toggles its isSelect flag, writes "parent - child" into the
 * launching intent and finishes with RESULT_OK.
 */
package com.dalrator.sdk.ui.stage.lazyboss;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalrator.apps.AyColorSetList;
import com.dalrator.sdk.R;
import com.dalrator.sdk.engine.CurrentApp;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.SpotLiveEngine;
import com.dalrator.sdk.settings.DalratorConfSetting;
import com.dalrator.sdk.tools.AvoidDoubleClick;
import com.dalrator.sdk.ui.module.miaomu.MM_Kind;
import com.dalrator.sdk.ui.module.miaomu.MM_Tree;
import com.dalrator.sdk.ui.stage.SpotliveTabBarRootActivity;
import com.dalrator.sdk.ui.stage.base.DalratorActivity;
import com.dalrator.sdk.ui.view.AyButton;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class LazyBossChooseKindActivity extends DalratorActivity {

	//懒老板的选择分类和选择地域界面

	public static final String LazyBoss_choose_action = "LazyBoss_choose_action";
	/**
	 * Result extra keys; the value is "kindName - childName" for a single tap, or a JSON array of
	 * names from the title button.
	 */
	public static final String LazyBoss_chooseKind = "LazyBoss_chooseKind";
	public static final String LazyBoss_chooseCity = "LazyBoss_chooseCity";
	/**
	 * Any other action value, including the 0 that onCreate falls back to when the extra is
	 * absent, leaves both lists empty.
	 */
	public static final int LazyBoss_action_chooseKind = 1;
	public static final int LazyBoss_action_chooseCity = 2;

	int currentChoose = LazyBoss_action_chooseKind;
	/**
	 * Index into wlsj_Cities of the parent whose children fill the right list; both click
	 * listeners depend on it.
	 */
	int currentPosition = 0;//当前被选中的省份或城市,初始值是0
	ListView provinceListView,cityListView;
	TextView login_title;
	RelativeLayout login_title_layout;
	RelativeLayout.LayoutParams params_title_icon_left;
	LinearLayout.LayoutParams provinceP,cityP;
	ImageView login_back;
	/**
	 * Raw list whose elements are cast to MM_Kind wherever they are read.
	 */
	List wlsj_Cities;/*整个树结构 MM_Kind（二级分类）分类树*/
	ProvinceAdapter provinceAdapter;
	CityAdapter cityAdapter;
	/**
	 * The launching intent is reused as the result, so any extras it arrived with are returned as
	 * well.
	 */
	Intent intent;
	AyButton title_right_btn;

	/**
	 * One step smaller than the title text, e.g. a title size of 18 gives 16 for list rows.
	 */
	int currentTxtSize = DalratorConfSetting.window_title_txtsize-2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wlsj_choose_city);
		intent = getIntent();
		// initWLSJCitys must run before initOtherUi, which reads wlsj_Cities to fill the adapters.
		currentChoose = intent.getIntExtra(LazyBoss_choose_action, 0);
		initWLSJCitys();
		initTitleLayout();
		initOtherUi();
	}

	private void initWLSJCitys() {
		// 根据选择类型取分类树或地域树，并清除之前的选中状态
		List list = new ArrayList();
		switch (currentChoose) {
		case LazyBoss_action_chooseKind://选择类别
			if (MM_Kind.LZClassifyData != null) {//懒老板分类数据不为空
				list = MM_Kind.LZClassifyData;/*代表懒老板二级分类-分类树*/
			}
			break;
		case LazyBoss_action_chooseCity://选择地域
			if (MM_Kind.LZRegionData != null) {//懒老板地域数据不为空
				list = MM_Kind.LZRegionData;/*代表懒老板二级地域树*/
			}
			break;
		default:
			break;
		}
		// This clears flags on the shared static lists themselves, so selections from an earlier
		// visit are not shown again.
		resetList(list);
		wlsj_Cities = list;
	}

	/**
	 * Walks every MM_Kind and each MM_Tree in its trees and sets isSelect to false. A null list
	 * does nothing, but each parent's trees list must be non-null.
	 */
	private void resetList(List list) {
		if (list != null) {
			int size = list.size();
			for (int i = 0; i < size; i++) {
				MM_Kind parent = (MM_Kind) list.get(i);
				Iterator iter = parent.trees.iterator();
				while (iter.hasNext()) {
					MM_Tree element = (MM_Tree) iter.next();
					if (element.isSelect) {
						element.isSelect = false;
					}
				}
			}
		}

	}

	private void initOtherUi() {
		provinceListView = (ListView) findViewById(R.id.wlsj_choose_province);/*代表懒老板二级类型-一级标题分类-listView*/
		cityListView = (ListView) findViewById(R.id.wlsj_choose_city);/*代表懒老板二级类型-二级业务类型分类-listView*/
		// The left column takes a third of the screen, e.g. 360 px on a 1080 px screen.
		int width = SpotliveTabBarRootActivity.getScreenWidth()/3;
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				width, LinearLayout.LayoutParams.MATCH_PARENT);
		provinceListView.setLayoutParams(params);

		provinceAdapter = new ProvinceAdapter(this);
		provinceAdapter.setCitys(wlsj_Cities);/**传输树结构*/
		provinceListView.setAdapter(provinceAdapter);
		cityAdapter = new CityAdapter(this);
		// With an empty tree the right list gets no adapter at all.
		if(wlsj_Cities.size()>0){
			cityAdapter.setCitys(((MM_Kind) wlsj_Cities.get(currentPosition)).trees);
			cityListView.setAdapter(cityAdapter);
		}

		cityListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				if (AvoidDoubleClick.clickAble()) {
					// The tapped position indexes the children of the parent at currentPosition,
					// which is the one the right list shows.
					MM_Tree child = (MM_Tree) ((MM_Kind)wlsj_Cities.get(currentPosition)).trees.get(position);
					if (child.isSelect) {
						child.isSelect = false;
					} else {
						child.isSelect = true;
					}
					switch (currentChoose) {
					case LazyBoss_action_chooseKind:
						// E.g. a parent named "Food" and a child named "Noodles" give "Food -
						// Noodles".
						intent.putExtra(LazyBoss_chooseKind,
								((MM_Kind) wlsj_Cities.get(currentPosition)).kindName + " - " + child.name);
						break;
					case LazyBoss_action_chooseCity:
						intent.putExtra(LazyBoss_chooseCity,
								((MM_Kind) wlsj_Cities.get(currentPosition)).kindName + " - " + child.name);
						break;
					default:
						break;
					}
					// The activity finishes right after one tap, so this path returns a single
					// pair.
					setResult(Activity.RESULT_OK, intent);
					LazyBossChooseKindActivity.this.finish();
				}
			}

		});

		provinceListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				currentPosition = position;
				// Moves the highlight and redraws the left list before swapping the children shown
				// on the right.
				provinceAdapter.selectIndex = position;
				provinceAdapter.notifyDataSetChanged();
				if(wlsj_Cities.size()>0){
					cityAdapter.setCitys(((MM_Kind) wlsj_Cities.get(position)).trees);
					cityAdapter.notifyDataSetChanged();
				}
			}
		});

	}

	private void initTitleLayout() {
		// The back icon is a square of 70% of the title height, e.g. 70 px for a 100 px title.
		int length = DalratorConfSetting.title_height * 7 / 10;
		params_title_icon_left = new RelativeLayout.LayoutParams(length, length);
		params_title_icon_left.addRule(RelativeLayout.CENTER_VERTICAL,
				RelativeLayout.TRUE);
		params_title_icon_left.addRule(RelativeLayout.ALIGN_PARENT_LEFT,
				RelativeLayout.TRUE);

		login_title = (TextView) findViewById(R.id.title_aylist);

		login_title_layout = (RelativeLayout) findViewById(R.id.window_title_layout);

		// The first matching branch wins; if none matches, the title keeps the colors from the
		// layout.
		if (CurrentApp.currentAppIsYangche()) {
			login_title_layout
					.setBackgroundColor(AyColorSetList.COLOR_WINDOW_TITLE_BACKGROUND_YANGCHE);
			login_title
					.setTextColor(AyColorSetList.COLOR_WINDOW_TITLE_TEXT_GENERAL);
		} else if (CurrentApp.currentAppIsKuaigou()) {
			login_title_layout
					.setBackgroundColor(AyColorSetList.COLOR_WINDOW_TITLE_BACKGROUND_KUAIGOU);
			login_title
					.setTextColor(AyColorSetList.COLOR_WINDOW_TITLE_TEXT_GENERAL);
		} else if (SpotLiveEngine.SecretKey.equals("<APP_SECRET_KEY_A>")) {
			login_title_layout
					.setBackgroundColor(AyColorSetList.COLOR_WINDOW_TITLE_BACKGROUND_YUEFAN);
			login_title
					.setTextColor(AyColorSetList.COLOR_WINDOW_TITLE_TEXT_GENERAL);
		} else if (SpotLiveEngine.SecretKey.equals("<APP_SECRET_KEY_B>")) {
			login_title_layout
					.setBackgroundColor(AyColorSetList.COLOR_WINDOW_TITLE_BACKGROUND_FENGYI);
			login_title
					.setTextColor(AyColorSetList.COLOR_WINDOW_TITLE_TEXT_GENERAL);
		} 
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, DalratorConfSetting.title_height);
		// The back icon is looked up under the id title_share.
		login_back = (ImageView) login_title_layout.findViewById(R.id.title_share);
		editLeftIcon(login_back);
		login_back.setLayoutParams(params_title_icon_left);

		login_title_layout.setLayoutParams(params);

		login_title.setTextSize(DalratorConfSetting.window_title_txtsize);
		login_title.setSingleLine();

		title_right_btn = (AyButton) login_title_layout
				.findViewById(R.id.title_right);
		title_right_btn.setVisibility(View.VISIBLE);
		title_right_btn.setText("确定");
		// The two branches differ only in the button text color.
		if (CurrentApp.currentAppIsWuliushijie()) {
			title_right_btn.setBackGroundResource(
					R.drawable.bg_aybutton_transparent,
					R.drawable.bg_aybutton_transparent,
					AyColorSetList.COLOR_THEME_SECONDARY,
					AyColorSetList.COLOR_WINDOW_TITLE_TEXT_GENERAL);
		} else {
			title_right_btn
					.setBackGroundResource(
							R.drawable.bg_aybutton_transparent,
							R.drawable.bg_aybutton_transparent,
							AyColorSetList.COLOR_THEME_SECONDARY,
							AyColorSetList.AYBUTTON_TEXT_WHITE_COLOR);
		}
		title_right_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Stores the JSON array of all selected names under the city key, whatever the
				// current action is.
				intent.putExtra(LazyBoss_chooseCity, getKindArray());
				setResult(Activity.RESULT_OK, intent);
				LazyBossChooseKindActivity.this.finish();
			}
		});
		// Visibility is set to GONE last, so the button is wired but not shown.
		title_right_btn.setVisibility(View.GONE);

	}

	/**
	 * 把所有选中项的名称转换成JSON数组字符串
	 * @return
	 */
	final String getKindArray() {
		int countCitys = wlsj_Cities.size();
		// Collects names of selected children across all parents in list order, e.g. two selected
		// "A" and "B" give ["A","B"] and none gives "[]".
		List<String> kindArray = new ArrayList<String>();
		for (int i = 0; i < countCitys; i++) {
			MM_Kind city = (MM_Kind) wlsj_Cities.get(i);
			for (MM_Tree tree : (List<MM_Tree>) city.trees) {
				if (tree.isSelect) {
					kindArray.add(tree.name);
				}
			}
		}
		// JSONArray does the quoting and escaping of each name.
		org.json.JSONArray jsonArray = new org.json.JSONArray();
		for (String city : kindArray) {
			jsonArray.put(city);
		}
		return jsonArray.toString();
	}

	/**
	 * Makes the icon a back button that finishes without setting a result.
	 */
	private void editLeftIcon(ImageView leftIcon) {
		leftIcon.setEnabled(true);
		leftIcon.setClickable(true);
		// When viewOnHomePage is set the icon is hidden, though its click listener is still
		// attached.
		if (DalratorConfSetting.viewOnHomePage) {
			leftIcon.setVisibility(View.GONE);
		} else {
			leftIcon.setVisibility(View.VISIBLE);
			if (CurrentApp.currentAppIsYangche()
					|| CurrentApp.currentAppIsWuliushijie()) {
				leftIcon.setImageResource(R.drawable.back_icon_car);
			} else {
				leftIcon.setImageResource(R.drawable.back_icon);
			}
		}
		leftIcon.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
	}



	/**
	 * Adapter for the left list; selectIndex is the highlighted row and starts at 0, matching
	 * currentPosition.
	 */
	class ProvinceAdapter extends BaseAdapter {

		int selectIndex = 0;
		List citys;
		Context context;

		public ProvinceAdapter(Context context) {
			super();
			this.context = context;
			citys = new ArrayList();
		}

		/**
		 * A null argument is ignored and the previous list, at first an empty one, is kept, so
		 * getCount stays valid.
		 */
		public void setCitys(List citys) {
			if (citys != null) {
				this.citys = citys;
			}
		}

		@Override
		public int getCount() {
			return citys.size();
		}

		@Override
		public Object getItem(int position) {
			// getItem returns the position and getItemId returns 0; the click listeners index
			// wlsj_Cities directly instead.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (null == convertView) {
				holder = new ViewHolder();
				convertView = View.inflate(context,
						R.layout.wlsj_choosecity_item, null);
				holder.name = (TextView) convertView
						.findViewById(R.id.wlsj_choosecity_item_txt);
				holder.name.setTextSize(currentTxtSize);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.name.setText(((MM_Kind) citys.get(position)).kindName);
			// Both branches use black text; only the background marks the selected row.
			if (selectIndex == position) {
				convertView.setBackgroundColor(AyColorSetList.COLOR_THEME_SECONDARY);
				holder.name.setTextColor(Color.BLACK);
			} else {
				convertView.setBackgroundColor(AyColorSetList.COLOR_WINDOW_TITLE_TEXT_GENERAL);
				holder.name.setTextColor(Color.BLACK);
			}
			return convertView;
		}

	}

	/**
	 * Adapter for the right list; it shows a mark icon on children whose isSelect is true.
	 */
	class CityAdapter extends BaseAdapter {

		LinearLayout.LayoutParams selectIconP;

		List citys;
		Context context;

		public CityAdapter(Context context) {
			super();
			this.context = context;
			citys = new ArrayList();
			// The icon size starts from a twentieth of the screen width, e.g. 54 for 1080 px,
			// passed through getRightSize; the margin is a fifth of the result.
			int length = (int) MousekeTools
					.getRightSize(SpotliveTabBarRootActivity.getScreenWidth() / 20,
							0, 0);
			selectIconP = new LinearLayout.LayoutParams(length, length);
			int margin = (int) MousekeTools.getRightSize(length / 5, 0, 0);
			selectIconP.setMargins(margin, margin, margin, margin);
		}

		/**
		 * Unlike ProvinceAdapter, this stores whatever list it is given without a null check.
		 */
		public void setCitys(List citys) {
			this.citys = citys;
		}

		@Override
		public int getCount() {
			return citys.size();
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (null == convertView) {
				holder = new ViewHolder();
				convertView = View.inflate(context,
						R.layout.wlsj_choosecity_item, null);
				holder.name = (TextView) convertView
						.findViewById(R.id.wlsj_choosecity_item_txt);
				holder.chooseIcon = (ImageView) convertView
						.findViewById(R.id.wlsj_choosecity_item_img);
				// Image and size are set once per inflated row; recycled rows keep them and only
				// the visibility changes on each bind.
				holder.chooseIcon.setImageResource(R.drawable.sf_select_red);
				holder.chooseIcon.setLayoutParams(selectIconP);
				holder.name.setTextSize(currentTxtSize);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			MM_Tree node = (MM_Tree) citys.get(position);
			holder.name.setText(node.name);
			if (node.isSelect) {
				holder.chooseIcon.setVisibility(View.VISIBLE);
			} else {
				// INVISIBLE keeps the icon's space, so names line up whether or not a row is
				// selected.
				holder.chooseIcon.setVisibility(View.INVISIBLE);
			}
			return convertView;
		}

	}

	/**
	 * Shared by both adapters over the same row layout; only CityAdapter fills chooseIcon.
	 */
	class ViewHolder {
		TextView name;
		ImageView chooseIcon;
	}
}
