/*
 * Ring that draws a red arc for progress over max, clockwise from the top, over a gray circle.
 * Both values are read and written under the object lock so other threads may set them, and
 * progress reaching a positive max finishes the hosting Activity on the main thread.
 */
package com.privovel.app.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;

/**
 * 告警倒计时圆环：按 progress/max 画出圆弧，可在非UI线程设置进度；走满 max 时关闭所在的页面
 */
public class RoundProgressBarAlarm extends View {
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private int max = 100;
	private int progress = 0;

	public RoundProgressBarAlarm(Context context) {
		super(context);
	}

	public RoundProgressBarAlarm(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public synchronized void setMax(int max) {
		if (max < 0) {
			throw new IllegalArgumentException("max not less than 0");
		}
		this.max = max;
	}

	public synchronized int getProgress() {
		return progress;
	}

	public synchronized void setProgress(int progress) {
		if (progress < 0) {
			throw new IllegalArgumentException("progress not less than 0");
		}
		// Larger values are capped, so they also complete the ring and trigger the finish below.
		this.progress = Math.min(progress, max);
		postInvalidate();
		// 倒计时走完关闭告警页
		if (max > 0 && this.progress == max && getContext() instanceof Activity) {
			// finish is posted to the main looper because setProgress may run on a worker thread;
			// each call that lands on max posts another finish.
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					((Activity) getContext()).finish();
				}
			});
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float stroke = Math.max(4, getWidth() / 20f);
		float r = Math.min(getWidth(), getHeight()) / 2f - stroke;
		float cx = getWidth() / 2f, cy = getHeight() / 2f;
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(stroke);
		paint.setColor(Color.LTGRAY);
		canvas.drawCircle(cx, cy, r, paint);
		paint.setColor(Color.RED);
		RectF oval = new RectF(cx - r, cy - r, cx + r, cy + r);
		// Sweep starts at -90 degrees, the top; e.g. 25 of 100 gives a 90 degree quarter arc, and
		// max 0 draws no arc.
		canvas.drawArc(oval, -90, max == 0 ? 0 : 360f * getProgress() / max, false, paint);
	}
}
