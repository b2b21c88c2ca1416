package com.dalrator.sdk.ui.stage.miaomu;

import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.amap.api.maps.model.LatLng;
import com.dalrator.sdk.ui.stage.base.DalratorActivity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the map point picker: no map can run here, so the point is typed as latitude and
 * longitude. 确定 returns {"lat": double, "lon": double} under "result".
 */
public class MMChooseLocationActivity extends DalratorActivity {

	/**
	 * The point shown at start, or null for empty fields. Callers set it before starting.
	 */
	public static LatLng fromBeforeUi;

	EditText latitude;
	EditText longitude;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setPadding(24, 24, 24, 24);

		int numberType = InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL
				| InputType.TYPE_NUMBER_FLAG_SIGNED;
		latitude = new EditText(this);
		latitude.setHint("纬度");
		latitude.setInputType(numberType);
		layout.addView(latitude);

		longitude = new EditText(this);
		longitude.setHint("经度");
		longitude.setInputType(numberType);
		layout.addView(longitude);

		if (fromBeforeUi != null) {
			latitude.setText(String.valueOf(fromBeforeUi.latitude));
			longitude.setText(String.valueOf(fromBeforeUi.longitude));
		}

		addConfirm(layout, new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				confirm();
			}
		});
		setContentView(layout);
	}

	/**
	 * A value that does not parse shows a toast and the screen stays open.
	 */
	final void confirm() {
		double lat;
		double lon;
		try {
			lat = Double.parseDouble(latitude.getText().toString().trim());
			lon = Double.parseDouble(longitude.getText().toString().trim());
		} catch (NumberFormatException e) {
			Toast.makeText(this, "请输入经纬度", Toast.LENGTH_SHORT).show();
			return;
		}
		JSONObject json = new JSONObject();
		try {
			json.put("lat", lat);
			json.put("lon", lon);
		} catch (JSONException e) {
			e.printStackTrace();
			return;
		}
		answer(json.toString());
	}
}
