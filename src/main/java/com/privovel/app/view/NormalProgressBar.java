/*
 * Horizontal bar drawn as a light gray track with a green fill whose width is the value's share of
 * 100.
 */
package com.privovel.app.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * 横向进度条，进度为 0-100
 */
public class NormalProgressBar extends View {
	private static final long MAX_COUNT = 100;
	private long currentCount = 0;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public NormalProgressBar(Context context) {
		super(context);
	}

	public NormalProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setCurrentCount(long currentCount) {
		// Clamped to 0 to 100, so 150 shows full and -5 empty.
		this.currentCount = Math.max(0, Math.min(MAX_COUNT, currentCount));
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		paint.setColor(Color.LTGRAY);
		canvas.drawRect(0, 0, getWidth(), getHeight(), paint);
		paint.setColor(Color.rgb(0x43, 0xA0, 0x47));
		// Long arithmetic multiplies before dividing, so width 300 and count 37 give 11100 / 100 =
		// 111 px instead of 0.
		canvas.drawRect(0, 0, getWidth() * currentCount / MAX_COUNT, getHeight(), paint);
	}
}
