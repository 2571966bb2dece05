/*
 * An ImageButton whose background is a solid blue oval drawable, so it shows as a filled circle.
 * The one-argument constructor passes null attributes to the two-argument one.
 */
package com.privovel.wsn.smarthome.view.floatingactionbutton;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.widget.ImageButton;

/**
 * 圆形悬浮按钮
 */
public class FloatingActionButton extends ImageButton {

	public FloatingActionButton(Context context) {
		this(context, null);
	}

	public FloatingActionButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		GradientDrawable circle = new GradientDrawable();
		circle.setShape(GradientDrawable.OVAL);
		circle.setColor(0xFF2E9EE8);
		setBackground(circle);
	}
}
