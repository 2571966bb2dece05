/*
 * Contract for a refresh header or footer: it holds one State, reports its content size and
 * receives pull progress as a float.
 */
package com.privovel.app.interfaces;

/**
 * 下拉刷新头部/底部布局
 */
public interface ILoadingLayout {

	/** 刷新状态 */
	public enum State {
		NONE, RESET, PULL_TO_REFRESH, RELEASE_TO_REFRESH, REFRESHING, LOADING, NO_MORE_DATA,
	}

	void setState(State state);

	State getState();

	int getContentSize();

	void onPull(float scale);
}
