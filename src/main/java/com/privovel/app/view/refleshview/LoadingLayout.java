package com.privovel.app.view.refleshview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.privovel.app.interfaces.ILoadingLayout;

/**
 * 下拉刷新的头部布局：子类给出视图（createLoadingView），状态变化时回调 onReset、onPullToRefresh 等
 */
public abstract class LoadingLayout extends FrameLayout implements ILoadingLayout {
	private State mCurState = State.NONE;
	private State mPreState = State.NONE;

	public LoadingLayout(Context context) {
		this(context, null);
	}

	public LoadingLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		View container = createLoadingView(context, attrs);
		addView(container, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
	}

	protected abstract View createLoadingView(Context context, AttributeSet attrs);

	/** 头部内容按自身高度测量、贴底摆放，露出多少由本布局的高度（下拉距离）决定 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		View child = getChildAt(0);
		child.measure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec),
				resolveSize(child.getMeasuredHeight(), heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		View child = getChildAt(0);
		int h = bottom - top;
		child.layout(0, h - child.getMeasuredHeight(), right - left, h);
	}

	@Override
	public void setState(State state) {
		if (mCurState != state) {
			mPreState = mCurState;
			mCurState = state;
			onStateChanged(state, mPreState);
		}
	}

	@Override
	public State getState() {
		return mCurState;
	}

	@Override
	public void onPull(float scale) {
	}

	protected void onStateChanged(State curState, State oldState) {
		switch (curState) {
		case RESET:
			onReset();
			break;
		case RELEASE_TO_REFRESH:
			onReleaseToRefresh();
			break;
		case PULL_TO_REFRESH:
			onPullToRefresh();
			break;
		case REFRESHING:
			onRefreshing();
			break;
		case NO_MORE_DATA:
			onNoMoreData();
			break;
		default:
			break;
		}
	}

	protected void onReset() {
	}

	protected void onPullToRefresh() {
	}

	protected void onReleaseToRefresh() {
	}

	protected void onRefreshing() {
	}

	protected void onNoMoreData() {
	}
}
