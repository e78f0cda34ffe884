// Replaces com.meetme.android.horizontallistview.HorizontalListView of an outside library no
// registry serves: an AdapterView that lays its rows out side by side and scrolls sideways.
package com.meetme.android.horizontallistview;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.OverScroller;

public class HorizontalListView extends AdapterView<ListAdapter> {

	private ListAdapter adapter;
	private final OverScroller scroller;
	private final GestureDetector gestures;
	private final DataSetObserver observer = new DataSetObserver() {
		@Override
		public void onChanged() {
			fill();
		}

		@Override
		public void onInvalidated() {
			fill();
		}
	};

	public HorizontalListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		scroller = new OverScroller(context);
		gestures = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				scroller.forceFinished(true);
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
				scrollTo(clamp(getScrollX() + (int) dx), 0);
				return true;
			}

			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float vx, float vy) {
				scroller.fling(getScrollX(), 0, (int) -vx, 0, 0, maxScroll(), 0, 0);
				postInvalidateOnAnimation();
				return true;
			}

			@Override
			public boolean onSingleTapUp(MotionEvent e) {
				int x = (int) e.getX() + getScrollX();
				for (int i = 0; i < getChildCount(); i++) {
					View child = getChildAt(i);
					if (x >= child.getLeft() && x < child.getRight()) {
						performItemClick(child, i, adapter.getItemId(i));
						return true;
					}
				}
				return false;
			}
		});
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
		scrollTo(0, 0);
		fill();
	}

	@Override
	public View getSelectedView() {
		return null;
	}

	@Override
	public void setSelection(int position) {
	}

	/** Makes one child per row of the adapter. */
	private void fill() {
		removeAllViewsInLayout();
		for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
			View child = adapter.getView(i, null, this);
			LayoutParams params = child.getLayoutParams();
			if (params == null) {
				params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
			}
			addViewInLayout(child, -1, params, true);
		}
		requestLayout();
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		int height = MeasureSpec.getSize(heightMeasureSpec) - getPaddingTop() - getPaddingBottom();
		int childHeight = MeasureSpec.makeMeasureSpec(Math.max(height, 0),
				MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED ? MeasureSpec.UNSPECIFIED
						: MeasureSpec.AT_MOST);
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			int w = child.getLayoutParams().width;
			child.measure(w >= 0 ? MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY)
					: MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), childHeight);
		}
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		int x = getPaddingLeft();
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			child.layout(x, getPaddingTop(), x + child.getMeasuredWidth(), getPaddingTop() + child.getMeasuredHeight());
			x += child.getMeasuredWidth();
		}
		scrollTo(clamp(getScrollX()), 0);
	}

	/** How far the rows reach past the right edge. */
	private int maxScroll() {
		int count = getChildCount();
		int end = count == 0 ? 0 : getChildAt(count - 1).getRight() + getPaddingRight();
		return Math.max(0, end - getWidth());
	}

	private int clamp(int x) {
		return Math.max(0, Math.min(x, maxScroll()));
	}

	@Override
	public void computeScroll() {
		if (scroller.computeScrollOffset()) {
			scrollTo(clamp(scroller.getCurrX()), 0);
			postInvalidateOnAnimation();
		}
	}

	/** Every touch goes to the list itself, which scrolls on a drag and clicks the row on a tap. */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		return true;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return gestures.onTouchEvent(event);
	}

	@Override
	protected ViewGroup.LayoutParams generateDefaultLayoutParams() {
		return new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
	}
}
