package com.dalrator.sdk.ui.view.horizontallistview;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;

/**
 * A fixed-height strip that lays out every view of its adapter from left to right. When they are
 * wider than the strip, a drag scrolls them, no further than either end.
 */
public class HorizontalListView extends AdapterView<ListAdapter> {
	private ListAdapter adapter;
	/** Set when the adapter or its data changed, so the next layout asks it for views again. */
	private boolean dataChanged;
	/** The right edge of the last view, and where the last touch was. */
	private int contentRight;
	private float lastX;

	private final DataSetObserver observer = new DataSetObserver() {

		@Override
		public void onChanged() {
			dataChanged = true;
			requestLayout();
			invalidate();
		}

		@Override
		public void onInvalidated() {
			onChanged();
		}
	};

	public HorizontalListView(Context context) {
		super(context);
	}

	public HorizontalListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public ListAdapter getAdapter() {
		return adapter;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		if (this.adapter != null) {
			this.adapter.unregisterDataSetObserver(observer);
		}
		this.adapter = adapter;
		if (adapter != null) {
			adapter.registerDataSetObserver(observer);
		}
		dataChanged = true;
		requestLayout();
	}

	@Override
	public View getSelectedView() {
		return null;
	}

	@Override
	public void setSelection(int position) {
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		if (dataChanged) {
			dataChanged = false;
			fillFromAdapter();
		}
		// Views are only re-created when the data changes. An image arriving in a thumbnail asks
		// for a layout, and re-creating the views then would start the image loads over again.
		int height = Math.max(0, bottom - top - getPaddingTop() - getPaddingBottom());
		int childTop = getPaddingTop();
		int x = getPaddingLeft();
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			ViewGroup.LayoutParams lp = child.getLayoutParams();
			int widthSpec = lp != null && lp.width > 0
					? MeasureSpec.makeMeasureSpec(lp.width, MeasureSpec.EXACTLY)
					: MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
			child.measure(widthSpec, MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
			int width = child.getMeasuredWidth();
			child.layout(x, childTop, x + width, childTop + height);
			x += width;
		}
		contentRight = x + getPaddingRight();
	}

	/** Takes the touches only when there is something to scroll, so a tap still reaches the row. */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int max = contentRight - getWidth();
		if (event.getAction() == MotionEvent.ACTION_MOVE) {
			scrollTo(Math.max(0, Math.min(max, getScrollX() + (int) (lastX - event.getX()))), 0);
		}
		lastX = event.getX();
		return max > 0;
	}

	/**
	 * Replaces the children with one view per adapter item, handing the old views back to the
	 * adapter for reuse when it has only one view type.
	 */
	private void fillFromAdapter() {
		int oldCount = getChildCount();
		View[] old = new View[oldCount];
		for (int i = 0; i < oldCount; i++) {
			old[i] = getChildAt(i);
		}
		removeAllViewsInLayout();
		scrollTo(0, 0);
		if (adapter == null) {
			return;
		}
		boolean reuse = adapter.getViewTypeCount() == 1;
		int count = adapter.getCount();
		for (int i = 0; i < count; i++) {
			View convertView = reuse && i < oldCount ? old[i] : null;
			View child = adapter.getView(i, convertView, this);
			ViewGroup.LayoutParams lp = child.getLayoutParams();
			if (lp == null) {
				lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
						ViewGroup.LayoutParams.MATCH_PARENT);
			}
			addViewInLayout(child, -1, lp, true);
		}
	}
}
