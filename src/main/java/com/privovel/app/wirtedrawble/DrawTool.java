/*
 * Base class of the drawing tools. init stores the layout and builds a page-sized ARGB bitmap, a
 * canvas on it and a plain Paint; subclasses call super.init first and then style the paint.
 * draw() paints into that bitmap, while draw(Canvas) paints onto a caller's canvas.
 */
package com.privovel.app.wirtedrawble;

import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.Canvas;
import android.graphics.Paint;

/******** DrawTool.class **************
 *@Description:抽象工具类
 ***************************/
public abstract class DrawTool {
	
	protected AbstractInit mAbstractInit;//基础图形的初始化信息
	protected Bitmap mBitmap;
	protected Canvas mCanvas;
	protected Paint mPaint;
	
	/**
	 * 图形绘制(绘制到mCanvas)
	 */
	public abstract void draw();
	
	/**
	 * 图形绘制
	 * @param updateCanvas -用于绘制的画布
	 */
	public void draw(Canvas updateCanvas){
	}
	
	public Bitmap getBitmap(){
		return mBitmap;
	}
	
	public void init(AbstractInit abstractInit){
		mAbstractInit = abstractInit;
		// The layout's size must be set before init is called.
		mBitmap = Bitmap.createBitmap(mAbstractInit.getSize().getWidth(), mAbstractInit.getSize().getHeight(), Config.ARGB_8888);
		mCanvas = new Canvas(mBitmap);
		mPaint = new Paint();
	}

}
