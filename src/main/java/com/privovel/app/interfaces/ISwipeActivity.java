/*
 * Implemented by pages that MyGestureDetector notifies of horizontal flings.
 */
package com.privovel.app.interfaces;

/**
 * 左右滑动手势
 */
public interface ISwipeActivity {
	void swipe2Left();

	void swipe2Right();
}
