/*
 * Paints the text cursor as a one-pixel black vertical line inside the current cell, inset by
 * PADDING. One shared instance is used. init must run before draw(Canvas), and MySurfaceView moves
 * the cursor with resetCursorPostion.
 */
package com.privovel.app.wirtedrawble;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

public class DrawCursorTool extends DrawTool{

	private static final int CURSOR_WIDTH = 1;
	private static final int PADDING = 4;
	private static DrawCursorTool instance;
	private Position mLeftTopPostion;
	
	private DrawCursorTool(){
		
	}
	
	public static DrawCursorTool getInstance(){
		if(null == instance){
			instance = new DrawCursorTool();
		}
		return instance;
	}
	
	@Override
	public void draw() {
	}
 
	@Override
	public void init(AbstractInit abstractInit){
		super.init(abstractInit);
		mPaint.setFlags(Paint.ANTI_ALIAS_FLAG);		
		mPaint.setColor(Color.BLACK);	
		mPaint.setStrokeWidth(CURSOR_WIDTH);
		mLeftTopPostion = new Position(PADDING,PADDING);
	}

	@Override
	public void draw(Canvas canvas) {
		// For example, a cell at (128, 100) with row height 100 gives a line from (132, 104) to
		// (132, 196).
		canvas.drawLine(mLeftTopPostion.getX() + PADDING,  mLeftTopPostion.getY() + PADDING, 
				        mLeftTopPostion.getX() + PADDING, mLeftTopPostion.getY() + mAbstractInit.getRowHeight() - PADDING, mPaint);
	}
	
	/**
	 * Stores the reference, not a copy, so a Position that DrawScalePathTool changes later moves
	 * the cursor too.
	 */
	public void resetCursorPostion(Position position){
		this.mLeftTopPostion = position;
	}
}
