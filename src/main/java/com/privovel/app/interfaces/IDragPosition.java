/*
 * Callbacks for a dragged item's position, whether it is inside, and its swap offsets.
 */
package com.privovel.app.interfaces;

/**
 * 拖动表格项时的位置回调
 */
public interface IDragPosition {
	void setPosition(int position);

	void change(int position, boolean inside);

	void onSwapItem(int moveX, int moveY);
}
