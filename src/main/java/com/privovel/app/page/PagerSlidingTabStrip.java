/*
 * A horizontally scrolling row of tab titles linked to a ViewPager. setViewPager must come after
 * the pager has an adapter; it installs PageListener and builds one TextView per page.
 * PageListener tracks the position and scroll offset, recolors titles on selection and forwards
 * every event to a listener set by the caller. onDraw paints a full-width underline, an indicator
 * that slides between adjacent tabs and dividers between tabs.
 */
package com.privovel.app.page;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * ViewPager 的标签栏：每页一个标题（adapter.getPageTitle），点击切换，当前页标题变色并画下划线指示
 */
public class PagerSlidingTabStrip extends HorizontalScrollView {
	private final LinearLayout tabsContainer;
	private ViewPager pager;
	/**
	 * The pager's own listener is replaced by PageListener, so callers register here to keep
	 * getting page events.
	 */
	private ViewPager.OnPageChangeListener delegatePageListener;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private int currentPosition = 0;
	private float currentPositionOffset = 0f;
	private int indicatorColor = 0xFF666666;
	private int underlineColor = 0x1A000000;
	private int dividerColor = 0x1A000000;
	private int indicatorHeight;
	private int underlineHeight;
	private int textColor = 0xFF666666;
	/**
	 * Starts equal to textColor, so the selected tab looks the same until setSelectedTextColor is
	 * called.
	 */
	private int selectedTextColor = 0xFF666666;
	private boolean shouldExpand = false;

	public PagerSlidingTabStrip(Context context) {
		this(context, null);
	}

	public PagerSlidingTabStrip(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Stretches the tab container to the view's width when the tabs are narrower, which the
		// weighted layout of shouldExpand needs.
		setFillViewport(true);
		// ViewGroups skip onDraw by default; without this line no underline or indicator would
		// appear.
		setWillNotDraw(false);
		tabsContainer = new LinearLayout(context);
		tabsContainer.setOrientation(LinearLayout.HORIZONTAL);
		addView(tabsContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		indicatorHeight = dp(3);
		underlineHeight = dp(1);
	}

	private int dp(float v) {
		// The cast truncates: at a density of 1.5, dp(3) is 4.5 and becomes 4 pixels.
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, v, getResources().getDisplayMetrics());
	}

	public void setViewPager(ViewPager pager) {
		this.pager = pager;
		// The pager field is set before this check, so a failed call still leaves it pointing at
		// the pager.
		if (pager.getAdapter() == null) {
			throw new IllegalStateException("ViewPager does not have adapter instance.");
		}
		pager.setOnPageChangeListener(new PageListener());
		currentPosition = pager.getCurrentItem();
		notifyDataSetChanged();
	}

	/**
	 * Rebuilds every tab from the adapter; call it after the page count or titles change. It needs
	 * setViewPager to have run first.
	 */
	public void notifyDataSetChanged() {
		tabsContainer.removeAllViews();
		int count = pager.getAdapter().getCount();
		for (int i = 0; i < count; i++) {
			final int position = i;
			TextView tab = new TextView(getContext());
			CharSequence title = pager.getAdapter().getPageTitle(i);
			tab.setText(title == null ? "" : title);
			tab.setGravity(Gravity.CENTER);
			tab.setSingleLine();
			tab.setPadding(dp(12), 0, dp(12), 0);
			tab.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					pager.setCurrentItem(position);
				}
			});
			// In expand mode each tab gets width 0 and weight 1, so all tabs share the width
			// equally.
			LinearLayout.LayoutParams lp = shouldExpand ? new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1.0f)
					: new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
			tabsContainer.addView(tab, lp);
		}
		updateTabStyles();
	}

	private void updateTabStyles() {
		for (int i = 0; i < tabsContainer.getChildCount(); i++) {
			// Assumes every child is a TextView, which holds because only notifyDataSetChanged
			// adds children.
			TextView tab = (TextView) tabsContainer.getChildAt(i);
			tab.setTextColor(i == currentPosition ? selectedTextColor : textColor);
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Skipped in the layout editor and when there are no tabs.
		if (isInEditMode() || tabsContainer.getChildCount() == 0) {
			return;
		}
		int height = getHeight();
		paint.setColor(underlineColor);
		canvas.drawRect(0, height - underlineHeight, tabsContainer.getWidth(), height, paint);
		View currentTab = tabsContainer.getChildAt(currentPosition);
		float left = currentTab.getLeft(), right = currentTab.getRight();
		// Between pages the indicator is blended toward the next tab. With the current tab
		// spanning 0 to 100, the next spanning 100 to 220 and an offset of 0.25, the indicator
		// spans 25 to 130.
		if (currentPositionOffset > 0f && currentPosition < tabsContainer.getChildCount() - 1) {
			View nextTab = tabsContainer.getChildAt(currentPosition + 1);
			left = currentPositionOffset * nextTab.getLeft() + (1f - currentPositionOffset) * left;
			right = currentPositionOffset * nextTab.getRight() + (1f - currentPositionOffset) * right;
		}
		paint.setColor(indicatorColor);
		canvas.drawRect(left, height - indicatorHeight, right, height, paint);
		paint.setColor(dividerColor);
		// Dividers sit on each tab's right edge except the last, inset 12dp at top and bottom.
		for (int i = 0; i < tabsContainer.getChildCount() - 1; i++) {
			View tab = tabsContainer.getChildAt(i);
			canvas.drawLine(tab.getRight(), dp(12), tab.getRight(), height - dp(12), paint);
		}
	}

	private class PageListener implements ViewPager.OnPageChangeListener {
		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			// While scrolling, position is the page on the left and positionOffset runs from 0
			// toward 1.
			currentPosition = position;
			currentPositionOffset = positionOffset;
			invalidate();
			if (delegatePageListener != null) {
				delegatePageListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
			}
		}

		@Override
		public void onPageScrollStateChanged(int state) {
			if (delegatePageListener != null) {
				delegatePageListener.onPageScrollStateChanged(state);
			}
		}

		@Override
		public void onPageSelected(int position) {
			currentPosition = position;
			currentPositionOffset = 0f;
			// Title colors change only when a page is selected, not during a scroll.
			updateTabStyles();
			invalidate();
			if (delegatePageListener != null) {
				delegatePageListener.onPageSelected(position);
			}
		}
	}

	public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
		this.delegatePageListener = listener;
	}

	public void setIndicatorColor(int indicatorColor) {
		this.indicatorColor = indicatorColor;
		invalidate();
	}

	public void setDividerColor(int dividerColor) {
		this.dividerColor = dividerColor;
		invalidate();
	}

	/**
	 * Values are in pixels, not dp.
	 */
	public void setUnderlineHeight(int underlineHeightPx) {
		this.underlineHeight = underlineHeightPx;
		invalidate();
	}

	public void setIndicatorHeight(int indicatorLineHeightPx) {
		this.indicatorHeight = indicatorLineHeightPx;
		invalidate();
	}

	public void setSelectedTextColor(int selectedTextColor) {
		this.selectedTextColor = selectedTextColor;
		updateTabStyles();
	}

	public void setTextColor(int textColor) {
		this.textColor = textColor;
		updateTabStyles();
	}

	public void setShouldExpand(boolean shouldExpand) {
		this.shouldExpand = shouldExpand;
		// Without a pager the new mode is used when setViewPager builds the tabs.
		if (pager != null) {
			notifyDataSetChanged();
		}
	}
}
