/*
 * Draws a vertical brightness strip for one color. The top half fades from black to the current
 * color and the bottom half fades from the current color to white. Callers set the color with
 * setCurrentColor and read it back with getCurrentColor.
 */
package com.privovel.wsn.smarthome.colorpicker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;

public class ColorBrightnessBar extends View {
    
	private static final int level = 10;
	
    private final int[] colors=new int[level];
    
    private final float[] positions=new float[level];
    
    private int barHeight;

    private int startColor = 0xFF000000, endColor = 0xFFFFFFFF;   // 默认背景色

    private int currentColor; // 当前选择的颜色
    
    private int barWidth;
    
    public ColorBrightnessBar(Context context){
        this(context,null);
    }

    public ColorBrightnessBar(Context context,AttributeSet attrs){
        this(context,attrs,0);
    }

    /**
     * Starts at mid gray. Puts black at position 0 and white at position 1 in the first and last
     * slots of the gradient arrays; the slots between stay zero.
     */
    public ColorBrightnessBar(Context context,AttributeSet attrs,int defStyle){
        super(context,attrs,defStyle);
        currentColor = 0xFF808080;
        colors[0] = startColor;
        positions[0] = 0;
        colors[level-1] = endColor;
        positions[level-1] = 1;
    }
    
    @Override
    protected synchronized void onDraw(Canvas canvas) {
    	// The size is read again on every draw, so both halves follow layout changes. With a
    	// height of 201, integer division gives rows 0 to 100 for the top and 100 to 201 for the
    	// bottom.
    	barWidth = getMeasuredWidth();
    	barHeight = getMeasuredHeight();
        LinearGradient shader = new LinearGradient(0,0,0, barHeight / 2, 
        		0xFF000000, 
        		currentColor,
        		Shader.TileMode.CLAMP);
        Paint p1 = new Paint();
        p1.setShader(shader);
        canvas.drawRect(0, 0, barWidth,barHeight/2, p1);
        
        shader = new LinearGradient(0, barHeight / 2, 0,barHeight, currentColor, 0xffffffff,Shader.TileMode.MIRROR);  
        Paint p2 = new Paint();  
        p2.setShader(shader);  
        canvas.drawRect(0, barHeight / 2, barWidth, barHeight, p2);     
        super.onDraw(canvas);
    }

	public int getCurrentColor()
	{
		return currentColor;
	}

	/**
	 * The new color appears on the next draw; this method does not request one.
	 */
	public void setCurrentColor(int currentColor)
	{
		this.currentColor = currentColor;
	}
}
