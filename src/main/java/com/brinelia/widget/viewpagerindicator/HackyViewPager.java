/*
 * Same as ViewPager, except an IllegalArgumentException from its intercept check is swallowed. It
 * then reports no interception, so the event passes on to the page instead of ending the gesture.
 */
package com.brinelia.widget.viewpagerindicator;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * ViewPager that ignores the IllegalArgumentException that multi-touch zoom gestures on its pages
 * cause while it decides whether to intercept.
 */
public class HackyViewPager extends ViewPager {

	public HackyViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		try {
			return super.onInterceptTouchEvent(ev);
		} catch (IllegalArgumentException e) {
			return false;
		}
	}
}
