/*
 * Pages full-size local images in zoomable TouchImageViews, building a fresh view for each page
 * when the pager asks. setPrimaryItem hands the current view to the GalleryViewPager and fires the
 * change listener when the position changes. Clicks are relayed through the adapter, so a click
 * listener can be set or replaced after pages exist.
 */
package com.privovel.app.adapter;

import android.app.Activity;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.privovel.app.upload.mulimage.BitmapDisplay;
import com.privovel.app.upload.mulimage.ImageItem;

import java.util.List;

import ru.truba.touchgallery.GalleryWidget.GalleryViewPager;
import ru.truba.touchgallery.TouchView.TouchImageView;

/**
 * 本地图片的大图翻页（可缩放）；当前页改变时通知 OnItemChangeListener，点击图片通知 OnClickListener
 */
public class NativeSelectPagerAdapter extends PagerAdapter {

	/**
	 * Receives the newly current position together with its view.
	 */
	public interface OnItemChangeListener {
		void onItemChange(int currentPosition, TouchImageView imageView);
	}

	private final Activity activity;
	private final List<ImageItem> items;
	private OnItemChangeListener onItemChangeListener;
	private View.OnClickListener onClickListener;
	/**
	 * -1 matches no page, so the first setPrimaryItem call always notifies.
	 */
	private int currentPosition = -1;

	public NativeSelectPagerAdapter(Activity activity, List<ImageItem> items) {
		this.activity = activity;
		this.items = items;
	}

	public void setOnItemChangeListener(OnItemChangeListener listener) {
		this.onItemChangeListener = listener;
	}

	/** 点击图片 */
	public void setOnClickListener(View.OnClickListener listener) {
		this.onClickListener = listener;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		TouchImageView iv = new TouchImageView(activity);
		// The listener reads onClickListener at click time, so setOnClickListener also affects
		// pages already created.
		iv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (onClickListener != null) {
					onClickListener.onClick(v);
				}
			}
		});
		ImageItem item = items.get(position);
		// Passes no thumbnail, so only the full image at imagePath is loaded.
		BitmapDisplay.getBitmapDisplay(activity).Display(iv, null, item.imagePath);
		container.addView(iv, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		return iv;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	@Override
	public void setPrimaryItem(ViewGroup container, int position, Object object) {
		super.setPrimaryItem(container, position, object);
		// The container must be a GalleryViewPager, and its mCurrentView is kept pointing at the
		// page now shown.
		TouchImageView iv = (TouchImageView) object;
		((GalleryViewPager) container).mCurrentView = iv;
		// The pager calls setPrimaryItem again for the same page during layout, so this guard
		// limits the listener to one call per change.
		if (currentPosition != position) {
			currentPosition = position;
			if (onItemChangeListener != null) {
				onItemChangeListener.onItemChange(position, iv);
			}
		}
	}
}
