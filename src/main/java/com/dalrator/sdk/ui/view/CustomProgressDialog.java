/*
 * Shows an indeterminate spinner as the dialog's whole content, styled by the theme passed in.
 */
package com.dalrator.sdk.ui.view;

import android.app.Dialog;
import android.content.Context;
import android.widget.ProgressBar;

/**
 * A plain waiting dialog.
 */
public class CustomProgressDialog extends Dialog {

	public CustomProgressDialog(Context context, int theme) {
		super(context, theme);
		setContentView(new ProgressBar(context));
	}
}
