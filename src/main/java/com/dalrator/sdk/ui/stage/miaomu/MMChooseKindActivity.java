package com.dalrator.sdk.ui.stage.miaomu;

import android.content.Intent;
import android.os.Bundle;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.dalrator.sdk.ui.module.miaomu.MM_Kind;
import com.dalrator.sdk.ui.module.miaomu.MM_Tree;
import com.dalrator.sdk.ui.stage.base.DalratorActivity;

import org.json.JSONArray;

import java.util.ArrayList;
import java.util.List;

/**
 * Chooses several kinds from MM_Kind.LZClassifyData: one checkable row per child name of every
 * kind. The names in the extra "MM_pingzhong" start checked. 确定 returns a JSON array of the
 * checked names, in list order, under "result".
 */
public class MMChooseKindActivity extends DalratorActivity {

	/**
	 * The caller's label joins the chosen names with this separator (lableSpit in
	 * LazyBossReleaseBoothModule).
	 */
	static final String LABEL_SPLIT = "，";

	List<String> names = new ArrayList<String>();
	ListView kindList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		List kinds = MM_Kind.LZClassifyData != null ? MM_Kind.LZClassifyData : new ArrayList();
		for (int i = 0; i < kinds.size(); i++) {
			List trees = ((MM_Kind) kinds.get(i)).trees;
			for (int j = 0; j < trees.size(); j++) {
				String name = ((MM_Tree) trees.get(j)).name;
				// The result holds names only, so a name under two kinds is listed once.
				if (name != null && !names.contains(name)) {
					names.add(name);
				}
			}
		}

		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);

		kindList = new ListView(this);
		kindList.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
		kindList.setAdapter(new ArrayAdapter<String>(this,
				android.R.layout.simple_list_item_multiple_choice, names));
		layout.addView(kindList, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));

		String current = getIntent().getStringExtra("MM_pingzhong");
		if (current != null) {
			List<String> chosen = new ArrayList<String>();
			for (String part : current.split(LABEL_SPLIT)) {
				chosen.add(part.trim());
			}
			for (int i = 0; i < names.size(); i++) {
				if (chosen.contains(names.get(i))) {
					kindList.setItemChecked(i, true);
				}
			}
		}

		addConfirm(layout, new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				answer(getCheckedArray());
			}
		});
		setContentView(layout);
	}

	/**
	 * The checked names as a JSON array string, e.g. ["x","y"]; "[]" when none is checked.
	 */
	final String getCheckedArray() {
		JSONArray array = new JSONArray();
		SparseBooleanArray checked = kindList.getCheckedItemPositions();
		for (int i = 0; i < names.size(); i++) {
			if (checked != null && checked.get(i)) {
				array.put(names.get(i));
			}
		}
		return array.toString();
	}
}
