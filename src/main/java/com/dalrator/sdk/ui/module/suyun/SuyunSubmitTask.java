/*
 * Sends an OrderSubmitItem as the JSON body of a request and turns the reply into a callback.
 * setRequestUrl attaches the body, setSuyunSubmitSuccessListener adapts the response listener,
 * then execute sends the request.
 */
package com.dalrator.sdk.ui.module.suyun;

import android.content.Context;

import com.dalrator.sdk.ui.module.suyun.order.OrderSubmitItem;
import com.dalrator.sdk.ui.module.task.Task_Body_JsonEntity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Submits an order; the server answers {"orderNumber", "totalDue"}.
 */
public class SuyunSubmitTask extends Task_Body_JsonEntity {

	public interface SuyunSubmitSuccessListener {
		void onSuccess(String result, double needPayPrice);

		void onFailed();
	}

	private final OrderSubmitItem order;

	public SuyunSubmitTask(Context context, OrderSubmitItem order) {
		super(context);
		this.order = order;
	}

	public void setRequestUrl(String url) {
		setRequestUrl(url, order.toJson());
	}

	public void setSuyunSubmitSuccessListener(final SuyunSubmitSuccessListener listener) {
		setResponseListener(new ResponseListener() {
			public void onSuccess(String response) {
				try {
					// The whole reply text goes on as result; a missing totalDue gives NaN from
					// optDouble, while a reply that is not a JSON object counts as failure.
					listener.onSuccess(response, new JSONObject(response).optDouble("totalDue"));
				} catch (JSONException e) {
					listener.onFailed();
				}
			}

			public void onFailed(String msg) {
				listener.onFailed();
			}
		});
	}

	public void execute(String[] params) {
		execute();
	}
}
