/*
 * Draws the gray ruling lines of the page into this tool's bitmap. MySurfaceView calls draw() once
 * after init and copies that bitmap on every frame.
 */
package com.privovel.app.wirtedrawble;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Style;

public class DrawRowTool extends DrawTool{
	private  static DrawRowTool instance;
	
	private DrawRowTool(){		
		
	}
	
	public static DrawRowTool getInstance(){
		if(null == instance){
			instance = new DrawRowTool();
		}
		return instance;
	}
	
	@Override
	public void draw() {
		draw(mCanvas);
	}

	@Override
	public void draw(Canvas canvas) {
		// Each line sits at the bottom of a row: a row height of 100 and 8 rows give y = 100, 200,
		// up to 800.
		for(int i=1;i<=mAbstractInit.getRowCount();i++) {
			 float y = mAbstractInit.getRowHeight()*i;
			 canvas.drawLine(0, y, mAbstractInit.getSize().getWidth(), y, mPaint);
		}	
	}

	@Override
	public void init(AbstractInit abstractInit){
		super.init(abstractInit);
		mPaint.setStyle(Style.STROKE);
		mPaint.setColor(Color.GRAY);	
	}
}
