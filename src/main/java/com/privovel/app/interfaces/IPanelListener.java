/*
 * Reports the clicked panel index and the current page as plain ints.
 */
package com.privovel.app.interfaces;

/**
 * 聊天功能面板点击
 */
public interface IPanelListener {
	void panelClickedIndex(int index);

	void panelCurrentPage(int page);
}
