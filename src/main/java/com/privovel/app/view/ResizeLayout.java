/*
 * LinearLayout that passes each size change, new and old width and height, to one optional
 * listener.
 */
package com.privovel.app.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * 尺寸变化（如软键盘弹出/收起）时通知监听者
 */
public class ResizeLayout extends LinearLayout {
	private OnResizeListener mListener;

	public interface OnResizeListener {
		void OnResize(int w, int h, int oldw, int oldh);
	}

	public ResizeLayout(Context context) {
		super(context);
	}

	public ResizeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnResizeListener(OnResizeListener l) {
		mListener = l;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// Runs when layout changes the size, e.g. height shrinking as a soft keyboard opens in
		// adjustResize mode; with no listener nothing is called.
		if (mListener != null) {
			mListener.OnResize(w, h, oldw, oldh);
		}
	}
}
