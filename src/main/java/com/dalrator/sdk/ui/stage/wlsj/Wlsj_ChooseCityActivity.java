/*
 * Two lists share one state: a province tap records its index in currentPosition and refills the
 * single city adapter, and a city tap reads that index back to pair the city with its province.
 * Elements of the region list are cast to MM_Kind and their trees to MM_Tree.
 */
package com.dalrator.sdk.ui.stage.wlsj;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.dalrator.sdk.ui.module.miaomu.MM_Kind;
import com.dalrator.sdk.ui.module.miaomu.MM_Tree;
import com.dalrator.sdk.ui.stage.base.DalratorActivity;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Chooses a city from the region tree MM_Kind.LZRegionData: provinces on the left, the chosen
 * province's cities on the right. Tapping a city returns {"province": ..., "city": ...} under
 * "result".
 */
public class Wlsj_ChooseCityActivity extends DalratorActivity {

	/**
	 * The same list object as MM_Kind.LZRegionData when that is loaded; this class only reads it
	 * by index.
	 */
	List regions;
	/**
	 * The province whose cities the right-hand list shows; the first one at start.
	 */
	int currentPosition = 0;
	ArrayAdapter<String> cityAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A tree that has not been loaded yet gives two empty lists.
		regions = MM_Kind.LZRegionData != null ? MM_Kind.LZRegionData : new ArrayList();

		List<String> provinceNames = new ArrayList<String>();
		for (int i = 0; i < regions.size(); i++) {
			provinceNames.add(((MM_Kind) regions.get(i)).kindName);
		}

		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.HORIZONTAL);

		final ListView provinceList = new ListView(this);
		provinceList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		provinceList.setAdapter(new ArrayAdapter<String>(this,
				android.R.layout.simple_list_item_activated_1, provinceNames));
		layout.addView(provinceList, new LinearLayout.LayoutParams(0,
				LinearLayout.LayoutParams.MATCH_PARENT, 1));

		ListView cityList = new ListView(this);
		cityAdapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_list_item_1, new ArrayList<String>());
		cityList.setAdapter(cityAdapter);
		layout.addView(cityList, new LinearLayout.LayoutParams(0,
				LinearLayout.LayoutParams.MATCH_PARENT, 2));

		// Without a province, showCities(0) would throw on regions.get(0).
		if (regions.size() > 0) {
			// Checking row 0 highlights the province whose cities showCities(0) puts on the right.
			provinceList.setItemChecked(0, true);
			showCities(0);
		}

		provinceList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				provinceList.setItemChecked(position, true);
				showCities(position);
			}
		});
		cityList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				chooseCity(position);
			}
		});
		setContentView(layout);
	}

	private void showCities(int position) {
		// Recorded so chooseCity reads the province this city list was filled from.
		currentPosition = position;
		List trees = ((MM_Kind) regions.get(position)).trees;
		// The city list reuses one adapter, emptied before each province's names are added.
		cityAdapter.clear();
		for (int i = 0; i < trees.size(); i++) {
			cityAdapter.add(((MM_Tree) trees.get(i)).name);
		}
		cityAdapter.notifyDataSetChanged();
	}

	private void chooseCity(int position) {
		// For example, with province 2 shown, tapping city row 0 answers province 2's kindName and
		// its trees.get(0).name.
		MM_Kind province = (MM_Kind) regions.get(currentPosition);
		MM_Tree city = (MM_Tree) province.trees.get(position);
		JSONObject json = new JSONObject();
		try {
			json.put("province", province.kindName);
			json.put("city", city.name);
		} catch (JSONException e) {
			e.printStackTrace();
			return;
		}
		answer(json.toString());
	}
}
