package com.dalrator.sdk.ui.module.task;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.dalrator.sdk.engine.SpotLiveEngine;
import com.dalrator.sdk.settings.DalratorConfSetting;
import com.dalrator.sdk.tools.AyLog;
import com.dalrator.sdk.ui.view.CustomProgressDialog;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * One request to the backend (DalratorConfSetting.server plus a path), sent on a background
 * thread and answered on the main thread: HTTP 200 goes to onSuccess with the reply, anything else
 * to onFailed with the reply's text.
 */
public class BaseTask {

	public interface ResponseListener {
		void onSuccess(String response);

		void onFailed(String msg);
	}

	private static final ExecutorService executor = Executors.newCachedThreadPool();
	protected Context context;
	protected String url;
	private String tag = "BaseTask";
	private boolean hideDialog = false;
	private ResponseListener listener;

	public BaseTask(Context context) {
		this.context = context;
	}

	public void setTag(String tag) {
		this.tag = tag;
	}

	public void hideDialog(boolean hide) {
		hideDialog = hide;
	}

	public void setResponseListener(ResponseListener listener) {
		this.listener = listener;
	}

	public void executeFirst(String tag) {
		setTag(tag);
		execute();
	}

	public void executeFirst() {
		execute();
	}

	public void execute() {
		final CustomProgressDialog dialog = !hideDialog && context instanceof Activity
				? new CustomProgressDialog(context, 0) : null;
		if (dialog != null) {
			dialog.show();
		}
		final Handler main = new Handler(Looper.getMainLooper());
		executor.execute(new Runnable() {
			public void run() {
				int code;
				String reply;
				try {
					HttpURLConnection connection = (HttpURLConnection) new URL(DalratorConfSetting.server + url).openConnection();
					connection.setRequestMethod("POST");
					connection.setRequestProperty("X-Token", SpotLiveEngine.userInfo.getString("token", ""));
					write(connection);
					code = connection.getResponseCode();
					reply = read(code < 400 ? connection.getInputStream() : connection.getErrorStream());
				} catch (IOException e) {
					code = -1;
					reply = e.toString();
				}
				final boolean ok = code == HttpURLConnection.HTTP_OK;
				final String response = reply;
				main.post(new Runnable() {
					public void run() {
						if (dialog != null) {
							dialog.dismiss();
						}
						if (!ok) {
							AyLog.d(tag, url + " failed: " + response);
						}
						if (listener != null) {
							if (ok) {
								listener.onSuccess(response);
							} else {
								listener.onFailed(response);
							}
						}
					}
				});
			}
		});
	}

	/**
	 * Writes the request body; a plain task sends none.
	 */
	protected void write(HttpURLConnection connection) throws IOException {
	}

	private static String read(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		if (in != null) {
			in.transferTo(out);
			in.close();
		}
		return out.toString("UTF-8");
	}
}
