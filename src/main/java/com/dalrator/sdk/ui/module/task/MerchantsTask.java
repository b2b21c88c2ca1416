package com.dalrator.sdk.ui.module.task;

import android.content.Context;

/**
 * Asks the server for merchants (type 4: by id, or by keywords), a category's products (type 6)
 * or products by keywords (type 7); page -1 asks for all at once. The reply is
 * {"options": "<JSON array text>"}.
 */
public class MerchantsTask extends Task_Body_JsonEntity {

	public interface MerchantsDataListener {
		void onStart();

		void onSuccess(String data);

		void onFailed();
	}

	private MerchantsDataListener dataListener;

	public MerchantsTask(String id, int type, String keywords, int page, Context context) {
		this(context, id, type, keywords, page);
	}

	public MerchantsTask(Context context, String id, int type, String keywords, int page) {
		super(context);
		setRequestUrl("/merchants", json("id", id, "type", type, "keywords", keywords, "page", page));
	}

	public void setMerchantsDataListener(final MerchantsDataListener listener) {
		dataListener = listener;
		setResponseListener(new ResponseListener() {
			public void onSuccess(String response) {
				listener.onSuccess(response);
			}

			public void onFailed(String msg) {
				listener.onFailed();
			}
		});
	}

	@Override
	public void execute() {
		if (dataListener != null) {
			dataListener.onStart();
		}
		super.execute();
	}
}
