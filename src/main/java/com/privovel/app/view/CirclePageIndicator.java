/*
 * Draws one small circle per ViewPager page, dark for the current page and light gray for the
 * rest. setViewPager makes this view the pager's page-change listener, so onPageSelected updates
 * the current index and repaints, and every event is forwarded to the listener given through
 * setOnPageChangeListener. Measured width, height and dot positions all derive from a radius of 3
 * dp.
 */
package com.privovel.app.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

/**
 * 翻页圆点指示器：每页一个圆点，当前页实心
 */
public class CirclePageIndicator extends View implements PageIndicator {
	private final Paint paintPage = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint paintFill = new Paint(Paint.ANTI_ALIAS_FLAG);
	private ViewPager mViewPager;
	private ViewPager.OnPageChangeListener mListener;
	private int mCurrentPage;
	private float mRadius;

	public CirclePageIndicator(Context context) {
		this(context, null);
	}

	public CirclePageIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Dots sit four radii apart, so each takes 12 dp of width at this radius.
		mRadius = 3 * getResources().getDisplayMetrics().density;
		paintPage.setColor(Color.LTGRAY);
		paintFill.setColor(Color.DKGRAY);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int count = mViewPager == null || mViewPager.getAdapter() == null ? 0 : mViewPager.getAdapter().getCount();
		// Wanted width is four radii per page plus padding, e.g. 5 pages at density 2 give 5 * 4 *
		// 6 = 120 px; height is one diameter plus padding plus one pixel.
		int w = (int) (count * 4 * mRadius) + getPaddingLeft() + getPaddingRight();
		int h = (int) (2 * mRadius) + getPaddingTop() + getPaddingBottom() + 1;
		setMeasuredDimension(resolveSize(w, widthMeasureSpec), resolveSize(h, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (mViewPager == null || mViewPager.getAdapter() == null) {
			return;
		}
		int count = mViewPager.getAdapter().getCount();
		if (count == 0) {
			return;
		}
		float step = 4 * mRadius;
		// The dot row is centered and the first center lies half a step in, e.g. width 200, 5
		// dots, step 24 gives (200 - 120) / 2 + 12 = 52, then 76, 100, 124, 148.
		float left = (getWidth() - count * step) / 2 + step / 2;
		float cy = getHeight() / 2f;
		for (int i = 0; i < count; i++) {
			canvas.drawCircle(left + i * step, cy, mRadius, i == mCurrentPage ? paintFill : paintPage);
		}
	}

	@Override
	public void setViewPager(ViewPager view) {
		if (mViewPager == view) {
			return;
		}
		// The adapter is required because the page count comes from it.
		if (view.getAdapter() == null) {
			throw new IllegalStateException("ViewPager does not have adapter instance.");
		}
		mViewPager = view;
		// This replaces any listener already on the pager; callers get events only through
		// setOnPageChangeListener on this view.
		mViewPager.setOnPageChangeListener(this);
		mCurrentPage = mViewPager.getCurrentItem();
		requestLayout();
		invalidate();
	}

	@Override
	public void setViewPager(ViewPager view, int initialPosition) {
		setViewPager(view);
		setCurrentItem(initialPosition);
	}

	@Override
	public void notifyDataSetChanged() {
		requestLayout();
		invalidate();
	}

	@Override
	public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
		mListener = listener;
	}

	@Override
	public void setCurrentItem(int item) {
		if (mViewPager == null) {
			throw new IllegalStateException("ViewPager has not been bound.");
		}
		mViewPager.setCurrentItem(item);
		// The index is set here as well because the pager does not report a selection when it is
		// already on that item.
		mCurrentPage = item;
		invalidate();
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		if (mListener != null) {
			mListener.onPageScrollStateChanged(state);
		}
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		if (mListener != null) {
			mListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
		}
	}

	@Override
	public void onPageSelected(int position) {
		mCurrentPage = position;
		invalidate();
		if (mListener != null) {
			mListener.onPageSelected(position);
		}
	}
}
