/*
 * Renders the note page on a surface. On the first size it computes the grid layout into mDataInit
 * and sets up the three shared tool instances. A background thread then repaints without pause,
 * layering white, the ruling bitmap, the committed-text bitmap and a blinking cursor. DrawView
 * calls drawScalePath, undo and clearAllText, and each returns the cursor cell. That cell is
 * usually DrawScalePathTool's own Position object, so the write position and the cursor move
 * together. The draw thread starts in surfaceCreated and stops through the isRun flag in
 * surfaceDestroyed.
 */
package com.privovel.app.wirtedrawble;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Path;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.privovel.app.util.BitmapUtil;

/**
 
 * @description 用于整个笔记的图形绘制和显示
 **
 */
public class MySurfaceView extends SurfaceView implements SurfaceHolder.Callback, Runnable {

	private static final String TAG = "MySurfaceView";
	private boolean isRun = false;
	private long mLastFlash;
	/**
	 * The cursor is shown for about this many milliseconds, then hidden for about as long.
	 */
	private long mFlashDelay = 600;
	private boolean mIsDrawCursor = true;
	private DataInit mDataInit;
	/**
	 * (-1, -1) marks that the layout has not been computed yet.
	 */
	private Size mViewSize = new Size(-1, -1);
	private DrawRowTool mDrawRowTool;
	private DrawCursorTool mDrawCursorTool;
	private DrawScalePathTool mDrawScalePathTool;
	private SurfaceHolder mSufaceHolder ;
	
	public MySurfaceView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mLastFlash = SystemClock.uptimeMillis();
		mDataInit = new DataInit();
		mSufaceHolder = this.getHolder();
		mSufaceHolder.addCallback(this);
		mDrawRowTool = DrawRowTool.getInstance();
		mDrawScalePathTool = DrawScalePathTool.getInstance();
		mDrawCursorTool = DrawCursorTool.getInstance();
	}
	
	
	public void cleanDrawingCache(){
		 setDrawingCacheEnabled(false);
	}

	/*********************************************************
	 *@description 清除所有手动输入的文字
	 *@return 光标所在的位置
	 ********************************************************* 
	 */
	public Position clearAllText(){		
		mDrawScalePathTool.clearAllText();
		Position position = mDrawScalePathTool.currentLocation();
		mDrawCursorTool.resetCursorPostion(position);
		return position;
	}
	
	/*****************************************************
	 *@description:把path按照系统统一格式处理后绘制到mCavas上
	 *@param path - 经过DrawView 根据缩放进行缩放后的路径
	 *@return  返回值为下一步要绘制的区域的左上角的坐标
	 ******************************************************
	 */
	public Position drawScalePath(Path path){
		// Commits the character and then advances; the cursor is pointed at the returned position.
		mDrawScalePathTool.setScalePath(path);
		mDrawScalePathTool.draw();
		Position position = mDrawScalePathTool.nextLocation();
		mDrawCursorTool.resetCursorPostion(position);
		return position;
	}
	
	/********************************************************************************
     * 绘制线程调用的绘制函数，光标按mFlashDelay闪烁
     *******************************************************************************
 	*/
	public void drawSufaceView(Canvas mCanvas){	
		mCanvas.drawColor(Color.WHITE);
		mCanvas.drawBitmap(mDrawRowTool.getBitmap(), 0, 0, null);
		mCanvas.drawBitmap(mDrawScalePathTool.getBitmap(), 0, 0, null);
		if(mIsDrawCursor){
			mDrawCursorTool.draw(mCanvas);
		}
		long now = SystemClock.uptimeMillis();
        // The state flips on the first frame drawn at least mFlashDelay after the last flip.
        if (now - mLastFlash >= mFlashDelay) {
        	mIsDrawCursor = !mIsDrawCursor;
        	mLastFlash = now;
        }
	}
	
 
	public AbstractInit getAbstractInit(){
		return mDataInit;
	}
	
	
	/**
	 * Turns on the drawing cache and returns a copy made by BitmapUtil.duplicateBitmap;
	 * cleanDrawingCache turns the cache off again.
	 */
	public Bitmap getCanvasSnapshot(){
		setDrawingCacheEnabled(true);  
		Bitmap bmp = getDrawingCache(true);
		if(bmp == null){
			Log.d(TAG, "Make bitmap failed.");
		}
	  return BitmapUtil.duplicateBitmap(bmp);
	}
	 

	public Bitmap getTextBitamp(){
		// The height reaches the bottom of the cursor's row: y 200 with row height 100 gives 300,
		// so only the rows up to the cursor are kept.
		Bitmap wb = Bitmap.createBitmap(mDataInit.getSize().getWidth(), 
				mDrawScalePathTool.currentLocation().getY() + mDataInit.getRowHeight(), Config.ARGB_8888);
		Canvas mCanvas = new Canvas(wb);
		mCanvas.drawColor(Color.WHITE);
		mCanvas.drawBitmap(mDrawScalePathTool.getBitmap(), 0, 0, null);
		return wb;
	}
	
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
        Log.d(TAG, "onSizeChanged w: " + w + ", h: " + h);
        // Only the first size computes the layout; later calls just record the new size.
        if(-1 == mViewSize.getHeight() && -1 == mViewSize.getWidth()){
			    mDataInit.setSize(new Size(w, h));//surface的确切大小
			    mDataInit.setRowCount(8);//行数
			    // With w 1030 and h 800, the row height is 100, the scale 8, the cell width 128,
			    // with 8 cells and 6 pixels left over. A height under 8 makes the row height 0,
			    // and the next division throws ArithmeticException.
			    mDataInit.setRowHeight(h/mDataInit.getRowCount());//每一行的高度
			    mDataInit.setScale(h/mDataInit.getRowHeight());//每一行的长度是格子的长度的倍数
			    mDataInit.setRowRectWidth(w/mDataInit.getScale());//每一小格的横向长度
			    mDataInit.setRowRectCount(w/mDataInit.getRowRectWidth());//横向有多少小格
			    mDataInit.setRowModWidth(w%mDataInit.getRowRectWidth());//不足整数小格的宽度
			    mDrawRowTool.init(mDataInit);
			    mDrawScalePathTool.init(mDataInit);
			    mDrawCursorTool.init(mDataInit);
			    // Uses a new Position, so the cursor shares the path tool's position only after
			    // the first commit, undo or clear-all.
			    mDrawCursorTool.resetCursorPostion(new Position(0,0));
			    // The rules are drawn once here into the row tool's bitmap.
			    mDrawRowTool.draw();
        } 
        mViewSize.setWidth(w);
        mViewSize.setHeight(h);
	}
	
	@Override
	public void run() {
		Log.d(TAG, "Thread start...");
		while (isRun) {
			Canvas c = null;
			try {
				synchronized (mSufaceHolder) {	
					// lockCanvas can return null while the surface is not ready. That frame is
					// skipped, and the canvas is posted in finally only when it was locked.
					c = mSufaceHolder.lockCanvas();
						if(c != null){
							drawSufaceView(c);
						}
				}
				
				if(!isRun){
					break;
				}
				
			} catch (Exception e) {
				// Errors are printed, and the loop keeps drawing.
				e.printStackTrace();
			} finally {
				if (c != null) {
					mSufaceHolder.unlockCanvasAndPost(c);
				}
			}
		}
		Log.d(TAG, "Thread stop...");
	}
	
	public void startDrawThread(){
		isRun = true;	    
        Thread t = new Thread(this);  
        t.start();	
	}
	
	public void stopDrawThread(){
		isRun = false;
	}
	
	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		 Log.d(TAG, "surfaceChanged...");
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		Log.d(TAG, "surfaceCreated..." + isRun);
		// Avoids starting a second draw thread while one is still running.
		if(!isRun){
			Log.d(TAG, "start draw thread...");
		   startDrawThread();
		}
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		Log.d(TAG, "surfaceDestroyed...");
		// Only clears the flag; the thread ends after its current frame.
		stopDrawThread();
	}
	
	public Position undo(){
		Position postion;
		 if(mDrawScalePathTool.undo()){
			 postion = mDrawScalePathTool.preLocation();
			 mDrawCursorTool.resetCursorPostion(postion);
		 }else{
			 // When there was nothing to undo, the position stays where it is.
			 postion = mDrawScalePathTool.currentLocation();
		 }
		 return postion;
	}
 
}//end class
