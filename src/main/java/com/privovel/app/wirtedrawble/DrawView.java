/*
 * Captures handwriting on an overlay bitmap. Each touch-down starts a new DrawPathTool for the
 * stroke, and on lift its scaled path is added to mScalePath and a 700 ms timer task is scheduled.
 * If no new touch cancels that task, the handler passes the gathered path to
 * MySurfaceView.drawScalePath as one character. It then stores the returned cell position and
 * clears the overlay. setMySurfaceView must be called before the first touch.
 */
package com.privovel.app.wirtedrawble;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.Timer;
import java.util.TimerTask;

/*************************************************************************************************
 *@description 用于响应用户的手写操作，并将操作记录传递给SufaceView进行绘制显示
 *************************************************************************************************
 */
public class DrawView extends View {

	private static final String TAG = "DrawView";
	
	private static final int CUT_BITMAP = 1;
	/**
	 * Bound to the thread that builds the view, so commits run there and not on the Timer thread.
	 */
	private Handler handler = new Handler() {
		
		@Override
		public void handleMessage(Message msg) {
			if(msg.what == CUT_BITMAP){
				mScaleOffsetPostion = mMySurfaceView.drawScalePath(mScalePath);
				clear();
			}
			super.handleMessage(msg);
		}
		
	};
	private Bitmap mBitmap;
	private Canvas mCanvas;
	private Timer mTimer;
	private TimerTask mTask;
	private Path mScalePath;
	private Paint mBitmapPaint;
	private MySurfaceView mMySurfaceView;
	private DrawPathTool mCurDrawPathTool;
	/**
	 * Top-left of the cell the next character goes into; it is updated by every commit, undo and
	 * clear-all.
	 */
	private Position mScaleOffsetPostion = new Position(0, 0);
 
	public DrawView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mBitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mScalePath = new Path();
	}
	
	/**
	 * Cancelling the task here means the repeating 700 ms schedule fires only once per pause.
	 */
	public void clear(){
		 if(mTimer != null){
			 mTask.cancel();
		 }
        resetCanvas();
		invalidate();
	}
	
	public void createCanvas(int width,int height) {
        mBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);  
        mCanvas = new Canvas(mBitmap);  
	}
	
	private void createTimeTask() {
		       mTask = new TimerTask() {
				@Override
				public void run() {
				    Message message = new Message();
				    message.what = CUT_BITMAP;
				    handler.sendMessage(message);
			}
		};
	}

	public DrawPathTool getDrawPathTool(){
		 return mCurDrawPathTool;
	}
	
	public void onClearAllText(){
		mScaleOffsetPostion = mMySurfaceView.clearAllText();
	}
	
	@Override  
	protected void onDraw(Canvas canvas) {  
          if(mBitmap != null){
        	  canvas.drawBitmap(mBitmap, 0, 0, mBitmapPaint);
          }
          if(null != mCurDrawPathTool){
        	  mCurDrawPathTool.draw(canvas);
          }   
	}
	
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) 
	{
	    super.onSizeChanged(w, h, oldw, oldh);
	    // Only the first size creates the overlay bitmap; later size changes keep it.
	    if(mBitmap == null){
	    	  createCanvas(w, h);  
	    	  this.setPadding(0, 0, 0, 0);
	    }
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		 switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				mCurDrawPathTool = new DrawPathTool(mCanvas, mBitmap);
				mCurDrawPathTool.init(mMySurfaceView.getAbstractInit());
				mCurDrawPathTool.setScaleOffset(mScaleOffsetPostion);
				mCurDrawPathTool.touchDown(event);
				invalidate();
				// A new touch cancels a pending commit, and the fresh task stays unscheduled until
				// the finger lifts.
				if(mTask != null){
					mTask.cancel();
					createTimeTask();
				}
				break;
		
			case MotionEvent.ACTION_MOVE:
				mCurDrawPathTool.touchMove(event);
				invalidate();
				if(mTask != null){
					mTask.cancel();
					createTimeTask();
				}
				break;
			case MotionEvent.ACTION_UP:
				mCurDrawPathTool.draw();
				// Strokes pile up here until the timer commits them, so several strokes make one
				// character.
				mScalePath.addPath(mCurDrawPathTool.getScalePath());
				if(mTimer == null){
					mTimer = new Timer(true);
					createTimeTask();
				    mTimer.schedule(mTask, 700, 700); 
				}else{
					if(mTask != null){
						mTask.cancel();
						createTimeTask();
					}
				    mTimer.schedule(mTask, 700, 700); 
				}
				break;
			default:
				 break; 
		}
         return true;
	}

	/**
	 * With no stroke pending, undoes the last committed character; otherwise it drops only the
	 * pending strokes.
	 */
	public void onUndo(){
		if(mCurDrawPathTool == null || mCurDrawPathTool.isEmpty()){
			mScaleOffsetPostion = mMySurfaceView.undo();
		}else{
			clear();
		}
	}
	
	/**
	 * Needs a bitmap and a stroke tool, so it must follow at least one touch-down. The canvas is
	 * rebound to the new blank bitmap, and mScalePath starts empty.
	 */
	public void resetCanvas(){
		int width = mBitmap.getWidth();
		int height = mBitmap.getHeight();
		if(!mBitmap.isRecycled()){
			mBitmap.recycle();
		}
		mBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		mCanvas.setBitmap(mBitmap);
		mCurDrawPathTool.reset();
		mScalePath = new Path();
	}
	
	@Override
	protected void onDetachedFromWindow() {
		// Stops the timer so that no commit message arrives after the view is detached.
		if(mTimer != null){
			mTimer.cancel();
			mTimer = null;
		}
		super.onDetachedFromWindow();
	}
	
	public void setMySurfaceView(MySurfaceView view){
		mMySurfaceView = view;
	}
}//end class
