/*
 * An EditText subclass that adds no behaviour; only the inflation constructor exists.
 */
package com.dalrator.sdk.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

public class EditText_Login extends EditText {

	public EditText_Login(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
