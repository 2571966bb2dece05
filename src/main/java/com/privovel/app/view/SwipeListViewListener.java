package com.privovel.app.view;

/**
 * Callbacks that can be received from a SwipeListView
 */
public interface SwipeListViewListener {

	/**
	 * Called when open item
	 * @param position Position of the item opened
	 * @param toRight If open to right
	 */
	void onOpened(int position, boolean toRight);

	/**
	 * Called when close item
	 * @param position Position of the item closed
	 * @param fromRight If open to right
	 */
	void onClosed(int position, boolean fromRight);

	/**
	 * Called when choice item
	 * @param reverseSortedPositions All selected values
	 */
	void onDismiss(int[] reverseSortedPositions);
	
	/**
	 * The only callback here that returns a value; it is asked per item position.
	 */
	int onChangeSwipeMode(int position);
	
	/**
	 * Start open item
	 * @param position Position of the item to open
	 * @param action Current action
	 * @param right If swap to right
	 */
	void onStartOpen(int position, int action, boolean right);
	
	/**
	 * Start close item
	 * @param position Position of the item to close
	 * @param right If swap to right
	 */
	void onStartClose(int position, boolean right);

	/**
	 * Called when the front view of an item is clicked
	 * @param position position of the item
	 */
	void onClickFrontView(int position);

	/**
	 * Called when the back view of an item is clicked
	 * @param position position of the item
	 */
	void onClickBackView(int position);

	/**
	 * Notifies that the list has changed
	 */
	void onListChanged();

	/**
	 * Notifies that item is being moved or scrolled
	 */
	void onMove(int position, float x);

}
