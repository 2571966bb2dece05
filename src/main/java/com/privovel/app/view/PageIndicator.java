/*
 * A contract for a page indicator that follows a ViewPager: it is a page-change listener itself,
 * binds to a pager and accepts a further listener.
 */
package com.privovel.app.view;

import android.support.v4.view.ViewPager;

public interface PageIndicator extends ViewPager.OnPageChangeListener {
	public void setViewPager(ViewPager viewPager);

	public void setViewPager(ViewPager viewPager, int initialPosition);

	public void notifyDataSetChanged();

	public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener);

	public void setCurrentItem(int item);
}
