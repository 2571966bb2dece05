/*
 * A ScrollView that stretches a given ImageView when pulled down while it is at the top. The first
 * move at scroll 0 records the start point and the image's height. Later moves set the image
 * height to that height plus half the finger travel and consume the event. On lift or cancel the
 * height is restored, and the refresh listener is called if the pull was large enough. Without an
 * image set, it behaves as a plain ScrollView.
 */
package com.privovel.wsn.smarthome.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ScrollView;

/**
 * 下拉时拉伸顶部图片的ScrollView，拉过一定距离松手后回调刷新
 */
public class DampScrollView extends ScrollView {

	public interface OnHeaderRefreshListener {
		void onHeaderRefresh(DampScrollView view);
	}

	/** 拉伸阻尼：手指移动距离的一半 */
	private static final float DAMP = 0.5f;

	private ImageView imageView;
	private int imageHeight = -1;
	/**
	 * -1 means no pull is in progress; otherwise this is the gesture's reference point.
	 */
	private float startY = -1;
	private OnHeaderRefreshListener onHeaderRefreshListener;

	public DampScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setImageView(ImageView imageView) {
		this.imageView = imageView;
	}

	public void setOnHeaderRefreshListener(OnHeaderRefreshListener listener) {
		this.onHeaderRefreshListener = listener;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (imageView != null) {
			switch (ev.getAction()) {
			case MotionEvent.ACTION_MOVE:
				if (getScrollY() == 0) {
					if (startY < 0) {
						startY = ev.getY();
						imageHeight = imageView.getHeight();
					}
					// Example: a finger 200 px below the start gives a pull of 100, so the image
					// grows by 100 px.
					float pull = (ev.getY() - startY) * DAMP;
					if (pull > 0) {
						ViewGroup.LayoutParams lp = imageView.getLayoutParams();
						lp.height = imageHeight + (int) pull;
						imageView.setLayoutParams(lp);
						// Consumed so the ScrollView does not also scroll during the stretch.
						return true;
					}
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				if (startY >= 0) {
					// The stretch amount is read before the height is restored.
					int pulled = imageView.getHeight() - imageHeight;
					ViewGroup.LayoutParams lp = imageView.getLayoutParams();
					lp.height = imageHeight;
					imageView.setLayoutParams(lp);
					// Reset so the next pull records a fresh start point and height.
					startY = -1;
					// 拉伸超过图片高度的三分之一才刷新
					if (pulled > imageHeight / 3 && onHeaderRefreshListener != null) {
						// Example: a 300 px image refreshes only after more than 100 px of
						// stretch, which takes over 200 px of finger travel.
						onHeaderRefreshListener.onHeaderRefresh(this);
					}
				}
				break;
			}
		}
		return super.onTouchEvent(ev);
	}
}
