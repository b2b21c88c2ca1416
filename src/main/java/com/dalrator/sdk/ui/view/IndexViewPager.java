/*
 * Swipe paging is switched off by making both touch hooks return false while the flag is clear;
 * paging from code is not affected.
 */
package com.dalrator.sdk.ui.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * A pager that can be kept from turning pages by swiping.
 */
public class IndexViewPager extends ViewPager {
	/**
	 * True at start, so the pager swipes normally until told otherwise.
	 */
	private boolean scanScroll = true;

	public IndexViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setScanScroll(boolean scanScroll) {
		this.scanScroll = scanScroll;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		return scanScroll && super.onInterceptTouchEvent(event);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return scanScroll && super.onTouchEvent(event);
	}
}
