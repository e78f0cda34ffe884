// Replaces com.allthelucky.common.view.ImageIndicatorView of an outside library no registry
// serves: a picture slider showing one added view at a time, with a row of position dots;
// a sideways swipe moves to the next or previous picture, a tap reports the shown one.
package com.allthelucky.common.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

public class ImageIndicatorView extends FrameLayout {

	public interface OnItemChangeListener {
		void onPosition(int position, int total);
	}

	public interface OnItemClickListener {
		void OnItemClick(View view, int position);
	}

	private final List<View> items = new ArrayList<View>();
	private final FrameLayout pages;
	private final LinearLayout dots;
	private final GestureDetector gestures;
	private int position;
	private OnItemChangeListener onItemChangeListener;
	private OnItemClickListener onItemClickListener;

	public ImageIndicatorView(Context context, AttributeSet attrs) {
		super(context, attrs);
		pages = new FrameLayout(context);
		addView(pages, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		dots = new LinearLayout(context);
		int pad = dp(6);
		dots.setPadding(pad, pad, pad, pad);
		addView(dots, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
				Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));
		gestures = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				return true;
			}

			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float vx, float vy) {
				if (Math.abs(vx) < Math.abs(vy)) {
					return false;
				}
				select(vx < 0 ? Math.min(position + 1, items.size() - 1) : Math.max(position - 1, 0));
				return true;
			}

			@Override
			public boolean onSingleTapUp(MotionEvent e) {
				if (onItemClickListener != null && position < items.size()) {
					onItemClickListener.OnItemClick(items.get(position), position);
				}
				return true;
			}
		});
	}

	public void addViewItem(View view) {
		items.add(view);
	}

	/** Puts the added views and one dot each on screen, showing the first. */
	public void show() {
		pages.removeAllViews();
		dots.removeAllViews();
		for (View item : items) {
			pages.addView(item, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
			View dot = new View(getContext());
			GradientDrawable circle = new GradientDrawable();
			circle.setShape(GradientDrawable.OVAL);
			dot.setBackground(circle);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(dp(8), dp(8));
			params.setMargins(dp(3), 0, dp(3), 0);
			dots.addView(dot, params);
		}
		if (!items.isEmpty()) {
			select(0);
		}
	}

	private void select(int p) {
		position = p;
		for (int i = 0; i < items.size(); i++) {
			items.get(i).setVisibility(i == p ? VISIBLE : GONE);
			((GradientDrawable) dots.getChildAt(i).getBackground()).setColor(i == p ? Color.WHITE : Color.GRAY);
		}
		if (onItemChangeListener != null) {
			onItemChangeListener.onPosition(p, items.size());
		}
	}

	public void setOnItemChangeListener(OnItemChangeListener listener) {
		onItemChangeListener = listener;
	}

	public void setOnItemClickListener(OnItemClickListener listener) {
		onItemClickListener = listener;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		return true;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return gestures.onTouchEvent(event);
	}

	private int dp(int value) {
		return Math.round(value * getResources().getDisplayMetrics().density);
	}
}
