package com.dalrator.sdk.ui.view;

import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.util.AttributeSet;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

/**
 * A horizontal strip of category tabs that can show shades at its left and right edges while
 * more tabs are hidden on that side.
 */
public class ColumnHorizontalScrollView extends HorizontalScrollView {
	private FragmentActivity activity;
	private int mScreenWidth;
	private LinearLayout content;
	private View leftShade;
	private View rightShade;
	private RelativeLayout column;

	public ColumnHorizontalScrollView(Context context) {
		super(context);
	}

	public ColumnHorizontalScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * content is the row of tabs inside this view. Either shade may be null, and then it is
	 * simply not shown or hidden.
	 */
	public void setParam(FragmentActivity activity, int mScreenWidth, LinearLayout content,
			View leftShade, View rightShade, RelativeLayout column) {
		this.activity = activity;
		this.mScreenWidth = mScreenWidth;
		this.content = content;
		this.leftShade = leftShade;
		this.rightShade = rightShade;
		this.column = column;
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		if (content == null) {
			return;
		}
		// A shade shows only while tabs are hidden beyond that edge.
		boolean moreLeft = l > 0;
		boolean moreRight = content.getWidth() > l + getWidth();
		if (leftShade != null) {
			leftShade.setVisibility(moreLeft ? View.VISIBLE : View.GONE);
		}
		if (rightShade != null) {
			rightShade.setVisibility(moreRight ? View.VISIBLE : View.GONE);
		}
	}
}
