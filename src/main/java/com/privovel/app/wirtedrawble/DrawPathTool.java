/*
 * Records one handwritten stroke from touch events as a smoothed Path and paints it onto the pad's
 * own canvas when the pen lifts. It also keeps a copy shrunk by the scale from AbstractInit and
 * shifted to the cell offset. Call init before any touch, then touchDown, any number of touchMove
 * calls, then draw(). draw(Canvas) paints the stroke still in progress, and reset clears both
 * paths for the next stroke.
 */
package com.privovel.app.wirtedrawble;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.MotionEvent;

/******** DrawPathTool.class **************
 *@Description:手写的一笔：按触摸轨迹画到手写板的画布上，并给出缩小到当前格子（scale 倍、偏移到格子左上角）的路径
 ***************************/
public class DrawPathTool extends DrawTool {
	private static final float STROKE_WIDTH = 12;

	private final Canvas mDrawCanvas;
	private final Bitmap mDrawBitmap;
	private Path mPath;
	private Path mScalePath;
	private Position mScaleOffset = new Position(0, 0);
	private float mX, mY;

	public DrawPathTool(Canvas canvas, Bitmap bitmap) {
		mDrawCanvas = canvas;
		mDrawBitmap = bitmap;
	}

	@Override
	public void init(AbstractInit abstractInit) {
		super.init(abstractInit);
		// 画到手写板自己的画布上
		mCanvas = mDrawCanvas;
		mBitmap = mDrawBitmap;
		mPaint.setAntiAlias(true);
		mPaint.setColor(Color.BLACK);
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setStrokeJoin(Paint.Join.ROUND);
		mPaint.setStrokeCap(Paint.Cap.ROUND);
		mPaint.setStrokeWidth(STROKE_WIDTH);
		mPath = new Path();
		mScalePath = new Path();
	}

	public void setScaleOffset(Position position) {
		mScaleOffset = position;
	}

	public void touchDown(MotionEvent event) {
		mX = event.getX();
		mY = event.getY();
		mPath.moveTo(mX, mY);
	}

	public void touchMove(MotionEvent event) {
		float x = event.getX(), y = event.getY();
		// Curves from the last touch point toward the midpoint of the last and new points, which
		// smooths the line. For example, last (10,10) and new (20,30) end this segment at (15,20).
		mPath.quadTo(mX, mY, (x + mX) / 2, (y + mY) / 2);
		mX = x;
		mY = y;
	}

	/** 抬笔：把这一笔画到画布上，并算出缩小后的路径 */
	@Override
	public void draw() {
		// Ends at the last touch point, which the midpoint curves stop short of.
		mPath.lineTo(mX, mY);
		mCanvas.drawPath(mPath, mPaint);
		Matrix matrix = new Matrix();
		// max(1, …) keeps the factor at most 1 and avoids dividing by zero. With scale 4 and
		// offset (50,60), the point (400,200) maps to (150,110).
		float s = 1f / Math.max(1, mAbstractInit.getScale());
		matrix.setScale(s, s);
		matrix.postTranslate(mScaleOffset.getX(), mScaleOffset.getY());
		mPath.transform(matrix, mScalePath);
	}

	/** 画出正在书写的这一笔 */
	@Override
	public void draw(Canvas updateCanvas) {
		updateCanvas.drawPath(mPath, mPaint);
	}

	public Path getScalePath() {
		return mScalePath;
	}

	public boolean isEmpty() {
		return mPath.isEmpty();
	}

	public void reset() {
		mPath.reset();
		mScalePath.reset();
	}
}
