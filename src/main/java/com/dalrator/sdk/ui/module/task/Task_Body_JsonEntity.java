package com.dalrator.sdk.ui.module.task;

import android.content.Context;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;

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
