package com.dalrator.sdk.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

/**
 * A list that asks for a refresh when pulled down at the top and for more rows when scrolled to
 * the last row, showing a "正在加载..." footer while more rows are loading.
 */
public class RefreshListView extends ListView implements AbsListView.OnScrollListener {

	/**
	 * Called when the list is pulled down at the top.
	 */
	public interface OnRefreshListener {
		void onRefresh();
	}

	/**
	 * Called when the list is scrolled to its last row.
	 */
	public interface OnLoadMoreListener {
		void onLoadingMore();
	}

	private OnRefreshListener onRefreshListener;
	private OnLoadMoreListener onLoadMoreListener;
	private TextView footerText;
	private boolean refreshing;
	private boolean loadingMore;
	private float downY;
	private boolean downAtTop;

	public RefreshListView(Context context) {
		this(context, null);
	}

	public RefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// The footer row stays in the list; only its text is hidden, so the row has no height
		// until more rows are loading.
		LinearLayout footer = new LinearLayout(context);
		footerText = new TextView(context);
		footerText.setText("正在加载...");
		footerText.setGravity(Gravity.CENTER);
		int pad = dp(12);
		footerText.setPadding(pad, pad, pad, pad);
		footerText.setVisibility(View.GONE);
		footer.addView(footerText, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		addFooterView(footer, null, false);
		setFooterDividersEnabled(false);
		setOnScrollListener(this);
	}

	public void setOnRefreshListener(OnRefreshListener listener) {
		onRefreshListener = listener;
	}

	public void setOnLoadMoreListener(OnLoadMoreListener listener) {
		onLoadMoreListener = listener;
	}

	public boolean isRefreshing() {
		return refreshing;
	}

	public void onRefreshComplete() {
		refreshing = false;
	}

	public void hideFooterView() {
		footerText.setVisibility(View.GONE);
		loadingMore = false;
	}

	/**
	 * The pull is watched here rather than in onTouchEvent because a clickable row or header
	 * takes the ACTION_DOWN, and the list would then never see where the finger started.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downY = ev.getY();
			downAtTop = isAtTop();
			break;
		case MotionEvent.ACTION_UP:
			// Checked before the list handles the ACTION_UP, so the refresh flag is already set
			// when the list reports the scroll as idle and load-more is not started as well.
			if (downAtTop && isAtTop() && ev.getY() - downY > pullThreshold()) {
				startRefresh();
			}
			downAtTop = false;
			break;
		case MotionEvent.ACTION_CANCEL:
			downAtTop = false;
			break;
		default:
			break;
		}
		return super.dispatchTouchEvent(ev);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (scrollState != SCROLL_STATE_IDLE || loadingMore || refreshing
				|| onLoadMoreListener == null) {
			return;
		}
		// The footer row has no height while hidden and may not be laid out, so reaching the
		// last data row is enough.
		if (getLastVisiblePosition() >= getCount() - 1 - getFooterViewsCount()) {
			loadingMore = true;
			footerText.setVisibility(View.VISIBLE);
			setSelection(getCount() - 1);
			onLoadMoreListener.onLoadingMore();
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
			int totalItemCount) {
	}

	private void startRefresh() {
		if (refreshing || onRefreshListener == null) {
			return;
		}
		refreshing = true;
		onRefreshListener.onRefresh();
	}

	private boolean isAtTop() {
		return getFirstVisiblePosition() == 0
				&& (getChildCount() == 0 || getChildAt(0).getTop() >= getPaddingTop());
	}

	/**
	 * An eighth of the list height, but never less than 48dp so a short list does not refresh
	 * on a small slip of the finger.
	 */
	private int pullThreshold() {
		return Math.max(getHeight() / 8, dp(48));
	}

	private int dp(int value) {
		return (int) (value * getResources().getDisplayMetrics().density + 0.5f);
	}
}
