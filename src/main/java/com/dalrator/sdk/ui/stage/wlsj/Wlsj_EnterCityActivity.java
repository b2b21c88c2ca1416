package com.dalrator.sdk.ui.stage.wlsj;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;
import com.dalrator.sdk.ui.stage.base.DalratorActivity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lets the user type the start and end city of a route. 确定 returns {"start": ..., "end": ...}
 * under "result"; an empty field shows a toast and the screen stays open.
 */
public class Wlsj_EnterCityActivity extends DalratorActivity {

	EditText startCity;
	EditText endCity;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setPadding(24, 24, 24, 24);

		startCity = new EditText(this);
		startCity.setHint("出发地");
		startCity.setSingleLine();
		layout.addView(startCity);

		endCity = new EditText(this);
		endCity.setHint("目的地");
		endCity.setSingleLine();
		layout.addView(endCity);

		addConfirm(layout, new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				confirm();
			}
		});
		setContentView(layout);
	}

	/**
	 * Both cities are trimmed; the first empty one is reported and nothing is returned.
	 */
	final void confirm() {
		String start = startCity.getText().toString().trim();
		String end = endCity.getText().toString().trim();
		if (start.equals("")) {
			Toast.makeText(this, "请输入出发地", Toast.LENGTH_SHORT).show();
			return;
		}
		if (end.equals("")) {
			Toast.makeText(this, "请输入目的地", Toast.LENGTH_SHORT).show();
			return;
		}
		JSONObject json = new JSONObject();
		try {
			json.put("start", start);
			json.put("end", end);
		} catch (JSONException e) {
			// Only a null key throws, and both keys are constants.
			e.printStackTrace();
			return;
		}
		answer(json.toString());
	}
}
