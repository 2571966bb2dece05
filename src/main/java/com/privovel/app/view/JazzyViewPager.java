/*
 * ViewPager whose page transformer applies the effect chosen by setTransitionEffect. Every call
 * first resets a page's rotation, scale, translation, alpha and pivots, so switching effects
 * leaves nothing behind, then sets properties from the page's offset for pages partly on screen.
 */
package com.privovel.app.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

/**
 * 带翻页动画的 ViewPager：setTransitionEffect 选定动画，翻页时按页面位置变换页面
 */
public class JazzyViewPager extends ViewPager {

	public enum TransitionEffect {
		Standard, Tablet, CubeIn, CubeOut, FlipVertical, FlipHorizontal, Stack, ZoomIn, ZoomOut, RotateUp, RotateDown, Accordion
	}

	private TransitionEffect mEffect = TransitionEffect.Standard;

	public JazzyViewPager(Context context) {
		this(context, null);
	}

	public JazzyViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
		// false keeps the normal drawing order; the transformer runs for each attached page on
		// every scroll step.
		setPageTransformer(false, new PageTransformer() {
			@Override
			public void transformPage(View page, float position) {
				animate(page, position);
			}
		});
	}

	public void setTransitionEffect(TransitionEffect effect) {
		mEffect = effect;
	}

	private void animate(View page, float position) {
		float w = page.getWidth(), h = page.getHeight();
		page.setRotation(0);
		page.setRotationX(0);
		page.setRotationY(0);
		page.setScaleX(1);
		page.setScaleY(1);
		page.setTranslationX(0);
		page.setAlpha(1);
		page.setPivotX(w / 2);
		page.setPivotY(h / 2);
		// Position is 0 for the centered page, -1 one page to the left and 1 one to the right;
		// pages a full page or more away keep the reset values.
		if (position <= -1 || position >= 1) {
			return;
		}
		float abs = Math.abs(position);
		switch (mEffect) {
		case Tablet:
			page.setRotationY(-30 * position);
			break;
		case CubeIn:
			page.setPivotX(position > 0 ? 0 : w);
			page.setRotationY(-90 * position);
			break;
		case CubeOut:
			page.setPivotX(position < 0 ? w : 0);
			page.setRotationY(90 * position);
			break;
		case FlipVertical:
			// The translation cancels the scroll so both pages turn in place, and a page is hidden
			// once past 90 degrees, which is half the scroll.
			page.setTranslationX(-position * w);
			page.setRotationX(180 * position);
			page.setAlpha(abs > 0.5f ? 0 : 1);
			break;
		case FlipHorizontal:
			page.setTranslationX(-position * w);
			page.setRotationY(180 * position);
			page.setAlpha(abs > 0.5f ? 0 : 1);
			break;
		case Stack:
			if (position > 0) {
				// Only the page on the right is held in place while the left page scrolls away
				// normally.
				page.setTranslationX(-position * w);
			}
			break;
		case ZoomIn:
			page.setScaleX(1 - abs);
			page.setScaleY(1 - abs);
			break;
		case ZoomOut:
			page.setScaleX(1 - abs / 2);
			page.setScaleY(1 - abs / 2);
			page.setAlpha(1 - abs / 2);
			break;
		case RotateUp:
			page.setPivotY(0);
			page.setRotation(-15 * position);
			break;
		case RotateDown:
			page.setPivotY(h);
			page.setRotation(15 * position);
			break;
		case Accordion:
			page.setPivotX(position < 0 ? 0 : w);
			page.setScaleX(1 - abs);
			break;
		default:
			break;
		}
	}
}
