package com.dalrator.sdk.ui.stage.base;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

/**
 * The base of the app's own screens. A picker ends with a 确定 button and answers the screen that
 * started it with the picked text under "result".
 */
public class DalratorActivity extends Activity {

	protected void addConfirm(LinearLayout layout, View.OnClickListener onConfirm) {
		Button confirm = new Button(this);
		confirm.setText("确定");
		confirm.setOnClickListener(onConfirm);
		layout.addView(confirm);
	}

	protected void answer(String result) {
		setResult(RESULT_OK, new Intent().putExtra("result", result));
		finish();
	}
}
