/*
 * Contract for an indicator bound to one ViewPager that also receives its page change callbacks.
 */
package com.brinelia.widget.viewpagerindicator;

import android.support.v4.view.ViewPager;

/**
 * Indicator that follows the page of a ViewPager.
 */
public interface PageIndicator extends ViewPager.OnPageChangeListener {

	void setViewPager(ViewPager view);

	void setCurrentItem(int item);
}
