package com.dalrator.sdk.ui.view;

import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.util.AttributeSet;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

/**
 * A horizontal strip of category tabs.
 */
public class ColumnHorizontalScrollView extends HorizontalScrollView {

	public ColumnHorizontalScrollView(Context context) {
		super(context);
	}

	public ColumnHorizontalScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * The strip scrolls by itself and keeps nothing of these.
	 */
	public void setParam(FragmentActivity activity, int mScreenWidth, LinearLayout content,
			View leftShade, View rightShade, RelativeLayout column) {
	}
}
