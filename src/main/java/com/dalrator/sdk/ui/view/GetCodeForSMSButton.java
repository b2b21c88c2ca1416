package com.dalrator.sdk.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

import com.dalrator.sdk.ui.module.base.SpotliveModule;

/**
 * The "get code" button of the register and reset page; a click goes to its listener.
 */
public class GetCodeForSMSButton extends Button {

	public GetCodeForSMSButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setSMSBtnListener(final SpotliveModule.ClearSmsLoginUiListener listener) {
		setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				listener.clear();
			}
		});
	}
}
