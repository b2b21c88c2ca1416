package com.dalrator.sdk.ui.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.app.FragmentManager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;

/**
 * A sheet of buttons at the bottom of the screen with a cancel button below them. Build one with
 * createBuilder.
 */
public class ActionSheet extends Dialog {

	/**
	 * onDismiss is called once for every sheet, with isCancel false only when a title was tapped.
	 */
	public interface ActionSheetListener {
		void onDismiss(ActionSheet actionSheet, boolean isCancel);

		void onOtherButtonClick(ActionSheet actionSheet, int index);
	}

	private ActionSheetListener listener;
	/** Cleared only by a title tap, so back, outside touches and the cancel button count as cancel. */
	private boolean cancelled = true;

	private ActionSheet(Context context) {
		super(context);
	}

	/**
	 * The fragment manager is not needed, since the sheet is a plain dialog.
	 */
	public static Builder createBuilder(Context context, FragmentManager fragmentManager) {
		return new Builder(context);
	}

	/**
	 * Collects the titles and listener, then show builds and shows the sheet.
	 */
	public static class Builder {
		private final Context context;
		private String cancelTitle = "取消";
		private String[] otherTitles = new String[0];
		private boolean cancelableOnTouchOutside;
		private ActionSheetListener listener;

		private Builder(Context context) {
			this.context = context;
		}

		public Builder setCancelButtonTitle(String title) {
			cancelTitle = title;
			return this;
		}

		public Builder setOtherButtonTitles(String... titles) {
			otherTitles = titles == null ? new String[0] : titles;
			return this;
		}

		public Builder setCancelableOnTouchOutside(boolean cancelable) {
			cancelableOnTouchOutside = cancelable;
			return this;
		}

		public Builder setListener(ActionSheetListener listener) {
			this.listener = listener;
			return this;
		}

		public void show() {
			ActionSheet sheet = new ActionSheet(context);
			sheet.listener = listener;
			sheet.build(cancelTitle, otherTitles);
			sheet.setCanceledOnTouchOutside(cancelableOnTouchOutside);
			sheet.show();
		}
	}

	private void build(String cancelTitle, String[] otherTitles) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		Context context = getContext();
		int pad = (int) (8 * context.getResources().getDisplayMetrics().density + 0.5f);
		LinearLayout panel = new LinearLayout(context);
		panel.setOrientation(LinearLayout.VERTICAL);
		panel.setPadding(pad, pad, pad, pad);
		for (int i = 0; i < otherTitles.length; i++) {
			final int index = i;
			Button button = addButton(panel, otherTitles[i], 0);
			button.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					cancelled = false;
					if (listener != null) {
						listener.onOtherButtonClick(ActionSheet.this, index);
					}
					dismiss();
				}
			});
		}
		Button cancel = addButton(panel, cancelTitle, pad);
		cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				cancelled = true;
				dismiss();
			}
		});
		setContentView(panel);
		setOnDismissListener(new DialogInterface.OnDismissListener() {

			@Override
			public void onDismiss(DialogInterface dialog) {
				if (listener != null) {
					listener.onDismiss(ActionSheet.this, cancelled);
				}
			}
		});
		Window window = getWindow();
		window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		window.setGravity(Gravity.BOTTOM);
		window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
	}

	private Button addButton(LinearLayout panel, String title, int topMargin) {
		Button button = new Button(getContext());
		button.setText(title);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		lp.topMargin = topMargin;
		panel.addView(button, lp);
		return button;
	}
}
