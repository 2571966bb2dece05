package ru.truba.touchgallery.GalleryWidget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

import ru.truba.touchgallery.TouchView.TouchImageView;

/**
 * Replacement for the touch gallery's pager: a ViewPager that leaves touches to the page's image while it is
 * zoomed in. The adapter sets mCurrentView to the image of the page shown (in setPrimaryItem).
 */
public class GalleryViewPager extends ViewPager {

	public TouchImageView mCurrentView;

	public GalleryViewPager(Context context) {
		super(context);
	}

	public GalleryViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		if (mCurrentView != null && !mCurrentView.pagerCanScroll()) {
			return false;
		}
		return super.onInterceptTouchEvent(event);
	}
}
