package com.dalrator.sdk.alipay;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.dalrator.sdk.tools.AyLog;

/**
 * Stand-in for the Alipay payment, which cannot be had here: it never takes money. Each new
 * Fiap answers once, later on the main looper so the listener can be set after the
 * constructor, and the answer is always onFailed (unpaid).
 */
public class Fiap {

	public interface AlipayListener {
		void onSuccess();

		void onFailed();

		void onCancel();
	}

	AlipayListener alipayListener;

	/**
	 * The activity and the flag b are not used by the stand-in.
	 */
	public Fiap(Activity activity, String orderNumber, String productName, boolean b) {
		AyLog.d("Fiap", "stand-in payment for order " + orderNumber + " (" + productName
				+ "): not paid");
		new Handler(Looper.getMainLooper()).post(new Runnable() {

			@Override
			public void run() {
				// No listener set by now means nobody hears the answer.
				if (alipayListener == null) {
					return;
				}
				alipayListener.onFailed();
			}
		});
	}

	public void setAlipayListener(AlipayListener alipayListener) {
		this.alipayListener = alipayListener;
	}
}
