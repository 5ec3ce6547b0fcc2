/*
 * Draws one dot per ViewPager page in a centred row, filling the current page's dot and outlining
 * the rest. setViewPager registers this view as the pager's page change listener. onPageSelected
 * and setCurrentItem update currentPage and redraw. setViewPager must come before the first draw,
 * because onDraw reads the pager's adapter.
 */
package com.brinelia.widget.viewpagerindicator;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

/**
 * A row of dots, one per page of the ViewPager, centred; the current page's dot is filled.
 */
public class CirclePageIndicator extends View implements PageIndicator {
	private ViewPager viewPager;
	private int currentPage;
	private Paint paint;
	private float radius;

	public CirclePageIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		radius = 4 * getResources().getDisplayMetrics().density;
		paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setColor(Color.WHITE);
		paint.setStrokeWidth(1 * getResources().getDisplayMetrics().density);
	}

	@Override
	public void setViewPager(ViewPager view) {
		viewPager = view;
		// Takes the pager's single listener slot, replacing any earlier listener.
		viewPager.setOnPageChangeListener(this);
		invalidate();
	}

	@Override
	public void setCurrentItem(int item) {
		viewPager.setCurrentItem(item);
		currentPage = item;
		invalidate();
	}

	@Override
	public void onPageSelected(int position) {
		currentPage = position;
		invalidate();
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Asks for four radii of height, twice a dot's diameter, within what the parent allows.
		setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
				resolveSize((int) (radius * 4), heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int count = viewPager.getAdapter().getCount();
		float spacing = radius * 3;
		// Centre of the left dot that keeps the row centred. Example: width 300, three dots and
		// radius 4 give spacing 12 and centres at 138, 150 and 162.
		float x = (getWidth() - (count - 1) * spacing) / 2;
		float y = getHeight() / 2f;
		for (int i = 0; i < count; i++) {
			paint.setStyle(i == currentPage ? Paint.Style.FILL : Paint.Style.STROKE);
			canvas.drawCircle(x + i * spacing, y, radius, paint);
		}
	}
}
