/*
 * Turns a horizontal fling into swipe2Left or swipe2Right on the given ISwipeActivity, and ignores
 * flings that are too short, too slow or too vertical.
 */
package com.privovel.app.listener;

import android.view.GestureDetector;
import android.view.MotionEvent;

import com.privovel.app.interfaces.ISwipeActivity;

/**
 * 水平快速滑动：向左滑调 swipe2Left，向右滑调 swipe2Right
 */
public class MyGestureDetector extends GestureDetector.SimpleOnGestureListener {
	private static final int SWIPE_MIN_DISTANCE = 120;
	private static final int SWIPE_MAX_OFF_PATH = 250;
	private static final int SWIPE_THRESHOLD_VELOCITY = 200;
	private final ISwipeActivity activity;

	public MyGestureDetector(ISwipeActivity activity) {
		this.activity = activity;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		// e1 can be null when the down event was not seen, and vertical drift over 250 pixels
		// rejects the fling.
		if (e1 == null || e2 == null || Math.abs(e1.getY() - e2.getY()) > SWIPE_MAX_OFF_PATH) {
			return false;
		}
		// Example: moving from x=500 to x=350 covers 150 > 120, so it counts as a left swipe if
		// |velocityX| > 200.
		if (e1.getX() - e2.getX() > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
			activity.swipe2Left();
			return true;
		}
		if (e2.getX() - e1.getX() > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
			activity.swipe2Right();
			return true;
		}
		return false;
	}
}
