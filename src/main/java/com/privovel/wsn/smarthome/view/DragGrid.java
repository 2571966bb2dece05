/*
 * A GridView sorted by dragging. A long press marks the pressed cell; after that, each move over
 * another cell asks the DragAbstractAdapter to exchange the two, and the mark follows the finger.
 * Lifting or cancelling clears the mark, tells the adapter to show the dropped item and notifies
 * the listener. It also measures tall enough to show every row, so it can sit inside scrolling
 * parents. Touches are handled as normal when no cell is marked or the adapter is of another type.
 */
package com.privovel.wsn.smarthome.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.privovel.wsn.smarthome.adapter.DragAbstractAdapter;

/**
 * 长按格子后拖动排序的GridView（全部展开，可放在列表中）
 */
public class DragGrid extends GridView {

	public interface SortInterfaceListen {
		/**
		 * 拖动放下
		 * @param showItemWithoutAnimation 放下后直接显示格子
		 */
		void showDropItem(boolean showItemWithoutAnimation);
	}

	/**
	 * INVALID_POSITION means no drag is active.
	 */
	private int dragPosition = INVALID_POSITION;
	private SortInterfaceListen sortInterfaceListen;

	public DragGrid(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOnItemLongClickListener(new OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				dragPosition = position;
				// Returning true consumes the long press, so no item click follows it.
				return true;
			}
		});
	}

	public void setSortInterfaceListen(SortInterfaceListen sortInterfaceListen) {
		this.sortInterfaceListen = sortInterfaceListen;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (dragPosition != INVALID_POSITION && getAdapter() instanceof DragAbstractAdapter) {
			DragAbstractAdapter<?> adapter = (DragAbstractAdapter<?>) getAdapter();
			switch (ev.getAction()) {
			case MotionEvent.ACTION_MOVE:
				int position = pointToPosition((int) ev.getX(), (int) ev.getY());
				// Swapping step by step with the cell under the finger moves the item one place at
				// a time: dragging from 0 over 1 and then 2 swaps 0 with 1, then 1 with 2.
				if (position != INVALID_POSITION && position != dragPosition) {
					adapter.exchange(dragPosition, position);
					dragPosition = position;
				}
				// Every move is consumed while dragging, so the grid does not scroll.
				return true;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				dragPosition = INVALID_POSITION;
				adapter.setShowDropItem(true);
				if (sortInterfaceListen != null) {
					sortInterfaceListen.showDropItem(true);
				}
				return true;
			}
		}
		return super.onTouchEvent(ev);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// An AT_MOST spec with a huge height lets GridView measure every row; it is shifted right
		// by 2 because a MeasureSpec keeps its mode in the top two bits.
		int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
		super.onMeasure(widthMeasureSpec, expandSpec);
	}
}
