package com.velribex.activity;

/**
 * A screen that reloads its camera list on request.
 */
public interface IReload {
	void onReload();
}
