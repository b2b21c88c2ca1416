package com.dalrator.sdk.ui.module.task;

import android.content.Context;

import com.dalrator.sdk.tools.PreferenceUtil;

import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A request whose body, if any, is a JSON text.
 */
public class Task_Body_JsonEntity extends BaseTask {
	private String body;

	public Task_Body_JsonEntity(Context context) {
		super(context);
	}

	public void setRequestUrl(String url, String body) {
		this.url = url;
		this.body = body;
	}

	/**
	 * Keeps a reply on this device under the request's address.
	 */
	public void savePersistence(String response) {
		PreferenceUtil.init(context);
		PreferenceUtil.commitString(url, response);
	}

	/**
	 * A JSON object text of the given name, value pairs; pairs whose value is null are left out.
	 */
	public static String json(Object... pairs) {
		Map<String, Object> body = new LinkedHashMap<String, Object>();
		for (int i = 0; i + 1 < pairs.length; i += 2) {
			if (pairs[i + 1] != null) {
				body.put((String) pairs[i], pairs[i + 1]);
			}
		}
		return new JSONObject(body).toString();
	}

	@Override
	protected void write(HttpURLConnection connection) throws IOException {
		if (body != null) {
			connection.setDoOutput(true);
			connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
			try (OutputStream out = connection.getOutputStream()) {
				out.write(body.getBytes("UTF-8"));
			}
		}
	}
}
