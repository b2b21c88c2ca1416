package com.dalrator.sdk.ui.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Button;

/**
 * A message dialog with a 确定 button and, unless hidden, a 取消 button. The listener hears which
 * button closed it.
 */
public class AyDialog {

	/**
	 * Both methods do nothing unless overridden. afterClick runs only after 确定.
	 */
	public static interface AyDialogListener {

		default void afterClick() {
		}

		default void dialogClicked(boolean ok) {
		}
	}

	private final Context context;
	private AyDialogListener listener;
	private boolean showCancel = true;
	private boolean cancelable = true;
	private AlertDialog dialog;

	public AyDialog(Context context) {
		this.context = context;
	}

	public static void showSimpleMsgOnlyOk(Context context, String msg) {
		showSimpleMsgOnlyOk(context, msg, null);
	}

	public static void showSimpleMsgOnlyOk(Context context, String msg, AyDialogListener l) {
		AyDialog dialog = new AyDialog(context);
		dialog.setListener(l);
		dialog.hideCancelBtn();
		dialog.show("温馨提示", msg);
	}

	public static void showSimpleMsg(Context context, String msg) {
		new AyDialog(context).show("温馨提示", msg);
	}

	/**
	 * May be called before or after show; the listener is read when a button is tapped.
	 */
	public void setListener(AyDialogListener listener) {
		this.listener = listener;
	}

	/**
	 * Also removes the 取消 button from a dialog that is already showing.
	 */
	public void hideCancelBtn() {
		showCancel = false;
		if (dialog != null) {
			Button cancel = dialog.getButton(DialogInterface.BUTTON_NEGATIVE);
			if (cancel != null) {
				cancel.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Back and touches outside no longer close the dialog, including one already showing; the
	 * buttons still do.
	 */
	public void dialogNeverDismiss() {
		cancelable = false;
		if (dialog != null) {
			dialog.setCancelable(false);
			dialog.setCanceledOnTouchOutside(false);
		}
	}

	public void show(String title, String message) {
		// A dialog on a finishing activity has no window to attach to and would crash.
		if (context instanceof Activity && ((Activity) context).isFinishing()) {
			return;
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(title);
		builder.setMessage(message);
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface d, int which) {
				if (listener != null) {
					listener.dialogClicked(true);
					listener.afterClick();
				}
			}
		});
		if (showCancel) {
			builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface d, int which) {
					if (listener != null) {
						listener.dialogClicked(false);
					}
				}
			});
		}
		builder.setCancelable(cancelable);
		dialog = builder.create();
		dialog.setCanceledOnTouchOutside(cancelable);
		dialog.show();
	}
}
