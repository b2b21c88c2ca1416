package com.dalrator.sdk.ui.module.suyun;

import android.os.Bundle;
import android.view.View;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TimePicker;
import com.dalrator.sdk.ui.stage.base.DalratorActivity;

import java.util.Locale;

/**
 * Chooses a date and a time of day (24-hour). 确定 returns the text "yyyy-MM-dd HH:mm", zero
 * padded, under "result".
 */
public class ChoosTimeActivity extends DalratorActivity {

	DatePicker datePicker;
	TimePicker timePicker;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);

		datePicker = new DatePicker(this);
		layout.addView(datePicker);

		timePicker = new TimePicker(this);
		timePicker.setIs24HourView(true);
		layout.addView(timePicker);

		addConfirm(layout, new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				answer(getTimeText());
			}
		});

		// Both pickers together are taller than a small screen.
		ScrollView scroll = new ScrollView(this);
		scroll.addView(layout);
		setContentView(scroll);
	}

	/**
	 * For example 2024-03-05 09:07. DatePicker months start at 0.
	 */
	final String getTimeText() {
		return String.format(Locale.US, "%04d-%02d-%02d %02d:%02d", datePicker.getYear(),
				datePicker.getMonth() + 1, datePicker.getDayOfMonth(), timePicker.getHour(),
				timePicker.getMinute());
	}
}
