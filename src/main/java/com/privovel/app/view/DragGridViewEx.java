/*
 * GridView subclass with only the code and layout constructors; it adds no behavior.
 */
package com.privovel.app.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * 快捷方式选择用的网格
 */
public class DragGridViewEx extends GridView {

	public DragGridViewEx(Context context) {
		super(context);
	}

	public DragGridViewEx(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
