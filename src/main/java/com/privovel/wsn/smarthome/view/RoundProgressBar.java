/*
 * A view that draws a grey ring, a blue arc that runs clockwise from the top for the progress, and
 * the percentage in the centre. setProgress clamps to 0 to 100 and requests a redraw that works
 * from any thread.
 */
package com.privovel.wsn.smarthome.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * 圆环进度条，中间显示百分比
 */
public class RoundProgressBar extends View {

	private static final int MAX = 100;
	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private RectF oval = new RectF();
	private int progress;

	public RoundProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public synchronized void setProgress(int progress) {
		this.progress = Math.max(0, Math.min(progress, MAX));
		postInvalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float stroke = Math.max(getWidth() / 12f, 1f);
		// The ring sits inside the smaller side, inset by the stroke width: a 120x120 view gives
		// stroke 10 and radius 50.
		float radius = Math.min(getWidth(), getHeight()) / 2f - stroke;
		float cx = getWidth() / 2f;
		float cy = getHeight() / 2f;
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(stroke);
		paint.setColor(Color.LTGRAY);
		canvas.drawCircle(cx, cy, radius, paint);
		paint.setColor(Color.rgb(0x2e, 0x9e, 0xe8));
		oval.set(cx - radius, cy - radius, cx + radius, cy + radius);
		// -90 starts the arc at twelve o'clock; 25 percent sweeps 90 degrees.
		canvas.drawArc(oval, -90, 360f * progress / MAX, false, paint);
		paint.setStyle(Paint.Style.FILL);
		paint.setTextSize(radius / 2f);
		String text = progress + "%";
		// The text is centred horizontally by its measured width; the radius/6 offset puts the
		// baseline just below the centre.
		canvas.drawText(text, cx - paint.measureText(text) / 2f, cy + radius / 6f, paint);
	}
}
