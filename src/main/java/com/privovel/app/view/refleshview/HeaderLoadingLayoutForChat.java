/*
 * Pull-to-refresh header for a chat list that inflates message_header and shows a progress bar and
 * a bottom view. The base LoadingLayout drives the on* hooks as its state changes. This class adds
 * an isNoMoreDate flag, which onNoMoreData sets and a change to State.NONE clears. On each state
 * change, onStateChanged uses the flag to show or hide both views before delegating to super.
 * Releasing to refresh replays a vertical scale-in of the header content.
 */
package com.privovel.app.view.refleshview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.ScaleAnimation;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.privovel.app.R;
import com.privovel.app.interfaces.ILoadingLayout;

public class HeaderLoadingLayoutForChat extends LoadingLayout {
	private final static int ROTATE_ANIM_DURATION = 300;

	
	private RelativeLayout mHeaderContainer;
	private ProgressBar mProgressBar;
	private LinearLayout mContainer;
	private View viewButtom;
	
	private ScaleAnimation mScaleAnim;
	private boolean isNoMoreDate=false; 
	public HeaderLoadingLayoutForChat(Context context) {
		super(context);
		init(context);
	}
	
	public HeaderLoadingLayoutForChat(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	@Override
	protected View createLoadingView(Context context, AttributeSet attrs) {
		// Inflating with a null parent means layout params on the XML root are not applied.
		View container = LayoutInflater.from(context).inflate(R.layout.message_header, null);
		return container;
	}

	@Override
	public int getContentSize() {
		if (null != mHeaderContainer) {
			return mHeaderContainer.getHeight();
		}

		// Used when the header content view was not found: 60 dp in pixels, for example 120 at
		// density 2.0.
		return (int) (getResources().getDisplayMetrics().density * 60);
	}

	private void init(Context context) {
		mHeaderContainer = (RelativeLayout) findViewById(R.id.msg_header_content);
		mProgressBar = (ProgressBar) findViewById(R.id.xlistview_header_progressbar);
		viewButtom = findViewById(R.id.viewButtom);
		// X stays at 1 while Y grows from 0 to 1 around the default top-left pivot, so the content
		// unrolls downward over 300 ms.
		mScaleAnim = new ScaleAnimation(1.0f, 1.0f, 0.0f, 1.0f);
		mScaleAnim.setDuration(ROTATE_ANIM_DURATION);
	}

	public boolean isNoMoreDate() {
		return isNoMoreDate;
	}

	public void setNoMoreDate(boolean isNoMoreDate) {
		this.isNoMoreDate = isNoMoreDate;

	}

	@Override
	protected void onNoMoreData() {
		// Setting the flag keeps both views hidden through later state changes until the state
		// returns to NONE.
		setNoMoreDate(true);
		mProgressBar.setVisibility(View.INVISIBLE);
		viewButtom.setVisibility(View.INVISIBLE);
		
	}

	@Override
	protected void onPullToRefresh() {
	}

	@Override
	protected void onRefreshing() {
		mHeaderContainer.clearAnimation();
	}

	@Override
	protected void onReleaseToRefresh() {
		mHeaderContainer.clearAnimation();
		mHeaderContainer.startAnimation(mScaleAnim);
	}

	@Override
	protected void onReset() {
		mHeaderContainer.clearAnimation();
	}
	/**
	 * 设置状态改变
	 * 
	 * @param curState
	 * @param oldState
	 */
	@Override
	protected void onStateChanged(ILoadingLayout.State curState, ILoadingLayout.State oldState) {
		
		// Clearing the flag before the visibility check means a return to NONE shows the progress
		// bar and bottom view again.
		if(curState==ILoadingLayout.State.NONE){
			setNoMoreDate(false);
		}
		
		if (isNoMoreDate  ) {
			mProgressBar.setVisibility(View.INVISIBLE);
			viewButtom.setVisibility(View.INVISIBLE);
		} else {
			mProgressBar.setVisibility(View.VISIBLE);
			viewButtom.setVisibility(View.VISIBLE);
		}
		super.onStateChanged(curState, oldState);
	}

}
