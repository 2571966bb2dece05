/*
 * Pages through a fixed list of prebuilt views, adding each one to the JazzyViewPager when it is
 * shown and removing it when the pager drops it. Each page's view is also its key object, hence
 * the identity check in isViewFromObject.
 */
package com.privovel.app.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.privovel.app.view.JazzyViewPager;

import java.util.List;

/**
 * 表情/面板的翻页：每页一个已建好的视图
 */
public class FacePageAdeapter extends PagerAdapter {
	private final List<View> lists;
	private final JazzyViewPager mJazzy;

	public FacePageAdeapter(List<View> lists, JazzyViewPager mJazzy) {
		this.lists = lists;
		this.mJazzy = mJazzy;
	}

	@Override
	public int getCount() {
		return lists.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View view = lists.get(position);
		// The parent check stops a view that is still attached from being added twice, which
		// addView would reject with an exception.
		if (view.getParent() == null) {
			mJazzy.addView(view);
		}
		return view;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		mJazzy.removeView((View) object);
	}
}
