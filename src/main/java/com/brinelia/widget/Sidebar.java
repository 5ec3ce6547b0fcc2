/*
 * Draws 27 index labels, A to Z and #, evenly down its height, and scrolls an attached ListView
 * when one is touched. The list's adapter must implement SectionIndexer with String sections.
 * select picks the first section whose name starts with the touched label. setListView must be
 * called before the first touch.
 */
package com.brinelia.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.SectionIndexer;

/**
 * A–Z index bar beside a list. Touching a letter moves the list to the first section, as the
 * list's adapter gives them through SectionIndexer, that starts with that letter.
 */
public class Sidebar extends View {
	private static final String[] LETTERS = { "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K",
			"L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z", "#" };
	private Paint paint;
	private ListView listView;

	public Sidebar(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setColor(Color.DKGRAY);
		paint.setTextAlign(Paint.Align.CENTER);
		paint.setTextSize(12 * getResources().getDisplayMetrics().scaledDensity);
	}

	public void setListView(ListView listView) {
		this.listView = listView;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float letterHeight = (float) getHeight() / LETTERS.length;
		for (int i = 0; i < LETTERS.length; i++) {
			// Centres each label in its band; adding a third of the text size lowers the baseline
			// so the glyphs sit near the middle.
			canvas.drawText(LETTERS[i], getWidth() / 2f, letterHeight * i + letterHeight / 2 + paint.getTextSize() / 3, paint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Example: with height 540, y 30 gives 30/540*27 = 1.5, so index 1, which is B. Indexes
		// out of range are ignored.
		int index = (int) (event.getY() / getHeight() * LETTERS.length);
		if (index >= 0 && index < LETTERS.length) {
			select(LETTERS[index]);
		}
		// Always consuming the event keeps moves arriving, so dragging steps through the letters.
		return true;
	}

	private void select(String letter) {
		SectionIndexer indexer = (SectionIndexer) listView.getAdapter();
		// 列表数据尚未加载
		if (indexer == null) {
			return;
		}
		Object[] sections = indexer.getSections();
		// If no section matches, the list stays where it is.
		for (int i = 0; i < sections.length; i++) {
			if (((String) sections[i]).startsWith(letter)) {
				listView.setSelection(indexer.getPositionForSection(i));
				return;
			}
		}
	}
}
