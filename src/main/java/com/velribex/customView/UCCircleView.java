/*
 * Draws a stroked arc on the circle given by setCenter and setRadius. The setters only store
 * values, so a change shows only after the view is next drawn, for example after a call to
 * invalidate().
 */
package com.velribex.customView;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;

/**
 * A ring arc drawn clockwise from 12 o'clock, sweepAngle degrees long.
 */
public class UCCircleView extends View {
	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private float sweepAngle;
	private float radius;
	private float centerX;
	private float centerY;

	public UCCircleView(Context context) {
		super(context);
		paint.setStyle(Paint.Style.STROKE);
	}

	public void setSweepAngle(float sweepAngle) {
		this.sweepAngle = sweepAngle;
	}

	public void setRadius(float radius) {
		this.radius = radius;
	}

	public void setCenter(float x, float y) {
		centerX = x;
		centerY = y;
	}

	public void setStrokeWidth(float width) {
		paint.setStrokeWidth(width);
	}

	public void setRgb(int r, int g, int b) {
		paint.setColor(Color.rgb(r, g, b));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// The bounds are the circle's square: center (50, 50) and radius 40 give 10,10 to 90,90.
		// The stroke straddles this outline.
		RectF oval = new RectF(centerX - radius, centerY - radius, centerX + radius, centerY + radius);
		// Canvas angles start at 3 o'clock, so -90 starts at 12. useCenter false draws no radii to
		// the center.
		canvas.drawArc(oval, -90, sweepAngle, false, paint);
	}
}
