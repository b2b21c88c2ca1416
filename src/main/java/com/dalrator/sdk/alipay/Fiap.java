package com.dalrator.sdk.alipay;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.dalrator.sdk.tools.AyLog;

/**
 * Stand-in for the Alipay payment, which cannot be had here: it never takes money. Each new
 * Fiap answers once, later on the main looper so the listener can be set after the
 * constructor, and the answer is always onFailed (unpaid) unless a test set paidForTests.
 */
public class Fiap {

	public interface AlipayListener {
		void onSuccess();

		void onFailed();

		void onCancel();
	}

	/**
	 * Only tests set this. While it is true, a new Fiap answers onSuccess. It is read when the
	 * Fiap is made.
	 */
	public static boolean paidForTests = false;

	AlipayListener alipayListener;

	/**
	 * The activity and the flag b are not used by the stand-in.
	 */
	public Fiap(Activity activity, String orderNumber, String productName, boolean b) {
		final boolean paid = paidForTests;
		AyLog.d("Fiap", "stand-in payment for order " + orderNumber + " (" + productName
				+ "): " + (paid ? "paid by a test" : "not paid"));
		new Handler(Looper.getMainLooper()).post(new Runnable() {

			@Override
			public void run() {
				// No listener set by now means nobody hears the answer.
				if (alipayListener == null) {
					return;
				}
				if (paid) {
					alipayListener.onSuccess();
				} else {
					alipayListener.onFailed();
				}
			}
		});
	}

	public void setAlipayListener(AlipayListener alipayListener) {
		this.alipayListener = alipayListener;
	}
}
