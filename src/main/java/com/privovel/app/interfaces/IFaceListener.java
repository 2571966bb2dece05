/*
 * Reports the current page and the clicked index, both as plain ints.
 */
package com.privovel.app.interfaces;

/**
 * 表情翻页
 */
public interface IFaceListener {
	void keyCurrentPage(int page);

	void keyClickedIndex(int index);
}
