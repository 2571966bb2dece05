/*
 * Single callback that lets a tab page close its refresh bar.
 */
package com.privovel.app.interfaces;

/**
 * 主界面的标签页
 */
public interface ItableFragment {
	void closeRefreshBar();
}
