/*
 * Bottom-aligned text span whose image is whatever the wrapped AnimatedGifDrawable's getDrawable
 * returns.
 */
package com.privovel.app.view.giftext;

import android.graphics.drawable.Drawable;
import android.text.style.DynamicDrawableSpan;

/**
 * 动态表情文字块：每次绘制取 AnimatedGifDrawable 的当前帧
 */
public class AnimatedImageSpan extends DynamicDrawableSpan {
	private final AnimatedGifDrawable mDrawable;

	public AnimatedImageSpan(AnimatedGifDrawable drawable) {
		super(ALIGN_BOTTOM);
		mDrawable = drawable;
	}

	@Override
	public Drawable getDrawable() {
		return mDrawable.getDrawable();
	}
}
