/*
 * Commits finished characters: each scaled path is drawn into this tool's bitmap and kept in an
 * undo list. The write position moves one cell right per character and wraps to the next row at
 * the right edge. Undo drops the last path and repaints the rest onto a fresh bitmap, and
 * preLocation steps the position back. The single mPosition object is handed out by reference, so
 * callers see every later move.
 */
package com.privovel.app.wirtedrawble;

import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;

import java.util.ArrayList;
import java.util.List;

public class DrawScalePathTool extends DrawTool{

	private static DrawScalePathTool instance;
	private List<Path> mScalePathUndoStack;
	private Path mCurScalePath;
	private Position mPosition;
	
	private DrawScalePathTool(){
		
	}
	
	public static DrawScalePathTool getInstance(){
		if(null == instance){
			instance = new DrawScalePathTool();
		}
		return instance;
	}
	public void clearAllText(){
		mScalePathUndoStack.clear();
		mPosition = new Position(0,0);
		reset();
	}
	public  Position currentLocation(){
		return mPosition;
	}
	
	@Override
	public void draw() {
		 // Needs setScalePath first; the path is cleared after painting, so each path is drawn
		 // once.
		 mCanvas.drawPath(mCurScalePath, mPaint);
		 mCurScalePath = null;
	}

	@Override
	public void init(AbstractInit abstractInit) {
		super.init(abstractInit);
		mScalePathUndoStack = new ArrayList<Path>();
		mPosition = new Position(0,0);
		mPaint = new Paint();
		mPaint.setAntiAlias(true);
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setStrokeWidth(2);
		mPaint.setColor(Color.BLACK);
	}
	
	public Position nextLocation(){
		mPosition.setX(mPosition.getX() + mAbstractInit.getRowRectWidth());
		// Wraps when the next cell would cross the edge. With width 1030 and cell width 128, x
		// goes from 896 to 1024; 1024 + 128 > 1030, so x becomes 0 and y grows by one row.
		if(mPosition.getX() + mAbstractInit.getRowRectWidth() > mAbstractInit.getSize().getWidth()){
			mPosition.setX(0);
			mPosition.setY(mPosition.getY() + mAbstractInit.getRowHeight());
		}
		return mPosition;
	}
	
	public Position preLocation(){
		mPosition.setX(mPosition.getX() - mAbstractInit.getRowRectWidth());
		// With width 1030 and cell width 128, the new x is 1030 - 6 - 128 = 896.
		if(mPosition.getX() < 0){
			// Wrapping back lands on the last full cell of the previous row.
			mPosition.setX(mAbstractInit.getSize().getWidth() - mAbstractInit.getSize().getWidth() % mAbstractInit.getRowRectWidth() - mAbstractInit.getRowRectWidth());
			mPosition.setY(mPosition.getY() - mAbstractInit.getRowHeight());
		}
		return mPosition;
	}
	
	/**
	 * Reads the size before recycling, then swaps in a blank bitmap and a canvas bound to it,
	 * which erases all drawn text.
	 */
	private void reset(){
		int width = mBitmap.getWidth();
		int height = mBitmap.getHeight();
		if(!mBitmap.isRecycled()){
			mBitmap.recycle();
		}
		mBitmap = Bitmap.createBitmap(width, height, Config.ARGB_8888);
		mCanvas = new Canvas(mBitmap);
	}
	
	public void setScalePath(Path path){
		mScalePathUndoStack.add(path);
		mCurScalePath = path;
	}
	
	/**
	 * Returns false and changes nothing when the list is empty; otherwise the remaining paths are
	 * redrawn, oldest first.
	 */
	public boolean undo(){
        boolean result = true;
		if(mScalePathUndoStack.isEmpty())
        {
			result = false;
       }else{
            mScalePathUndoStack.remove(mScalePathUndoStack.size() - 1);
       	    reset();
            for(int i=0;i<mScalePathUndoStack.size();i++)
            {
                 mCanvas.drawPath(mScalePathUndoStack.get(i), mPaint);
             }       
       }
		return result;
	}
}
