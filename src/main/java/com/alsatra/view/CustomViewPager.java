package com.alsatra.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * A ViewPager that ignores swipes: pages change only through setCurrentItem, and touches go to
 * the page itself (the map pans instead of switching tabs).
 */
public class CustomViewPager extends ViewPager {

	public CustomViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// Never intercepting leaves every touch to the child page.
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// Returning false drops the pager's own dragging, so swipes never change pages.
		return false;
	}
}
