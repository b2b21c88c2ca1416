package com.dalrator.sdk.ui.view;

import android.content.Context;
import android.widget.ListView;

public class RefreshListView extends ListView {

	public RefreshListView(Context context) {
		super(context);
	}
}
