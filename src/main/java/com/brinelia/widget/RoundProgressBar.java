/*
 * Draws a light grey full ring, then a blue arc that starts at twelve o'clock and sweeps clockwise
 * by the progress percent. setProgress stores the value and requests a redraw; onDraw works
 * everything out from the current size.
 */
package com.brinelia.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * Circular progress: a grey ring with an arc from the top, clockwise, for progress out of 100.
 */
public class RoundProgressBar extends View {
	private Paint paint;
	private float strokeWidth;
	private int progress;

	public RoundProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		strokeWidth = 4 * getResources().getDisplayMetrics().density;
		paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(strokeWidth);
	}

	public void setProgress(int progress) {
		this.progress = progress;
		postInvalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float cx = getWidth() / 2f;
		float cy = getHeight() / 2f;
		// Pulls the ring in by a stroke width so the stroke, which is centred on the path, stays
		// inside the view.
		float radius = Math.min(cx, cy) - strokeWidth;
		paint.setColor(Color.LTGRAY);
		canvas.drawCircle(cx, cy, radius, paint);
		paint.setColor(Color.rgb(0x33, 0x99, 0xe6));
		// The float maths avoids integer truncation: 25 gives a 90 degree sweep.
		canvas.drawArc(new RectF(cx - radius, cy - radius, cx + radius, cy + radius), -90, 360f * progress / 100, false, paint);
	}
}
