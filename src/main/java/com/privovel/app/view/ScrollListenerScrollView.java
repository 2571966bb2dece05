/*
 * A ScrollView that reports its scroll state as 0 idle, 1 finger dragging or 2 moving after
 * release. Moves report 1 and stop polling. On release a task samples scrollY every scrollDealy
 * ms, reporting 2 and rescheduling while the value changes, then 0 once two samples match. Without
 * setHandler no polling happens and only state 1 is ever reported.
 */
package com.privovel.app.view;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

public class ScrollListenerScrollView extends ScrollView {

	private Handler mHandler;//线程事件处理器
	/**
	 * The start value lets the first sample after a release differ from any normal scroll
	 * position.
	 */
	private int currentY = -9999999; //当前ScollView的Y坐标
	private int scrollDealy = 30; //刷新滑动状态的时间
	private int scrollType = 0; //滑动状态  0正常 1正在手动滚动 2手动滚动结束后惯性滚动
	private ScrollViewListener scrollViewListener;
	
	private Runnable scrollRunnable = new Runnable() {
		@Override
		public void run() {
			// For example, if the last stop was at 400 and a drag ends at 600, the first sample
			// reports 2. Thirty ms later, if the position is still 600, it reports 0.
			if(getScrollY()==currentY){
				scrollType=0;
				if(scrollViewListener!=null){
					scrollViewListener.onScrollChanged(scrollType);
				}
				mHandler.removeCallbacks(this);
			}else{
				scrollType=2;
				if(scrollViewListener!=null){
					scrollViewListener.onScrollChanged(scrollType);
				}
				currentY=getScrollY();
				mHandler.postDelayed(this, scrollDealy);
			}
		}
	};
	
	
	public ScrollListenerScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public ScrollListenerScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ScrollListenerScrollView(Context context) {
		super(context);
	}
	
	public void setHandler(Handler handler){
		mHandler=handler;
	}
	
	public int getComputeVerticalScrollRange(){
		return computeVerticalScrollRange();
	}
	
	
	/**
	 * This starts the same polling as a release, for callers that end a scroll themselves.
	 */
	public void InterceptTouchEvent(){
		if(mHandler!=null){
			mHandler.post(scrollRunnable);
		}
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
			case MotionEvent.ACTION_UP:
				if(mHandler!=null){
					mHandler.post(scrollRunnable);
				}
				break;
			case MotionEvent.ACTION_MOVE:
				scrollType=1;
				if(scrollViewListener!=null){
					scrollViewListener.onScrollChanged(scrollType);
				}
				if(mHandler!=null){
					mHandler.removeCallbacks(scrollRunnable);
				}
				break;
			default:
				break;
		}
		return super.onTouchEvent(ev);
	}
	
	
	public void setOnScrollStateChangedListener(ScrollViewListener listener){
		scrollViewListener=listener;
	}
	
	public interface ScrollViewListener{
		void onScrollChanged(int scrollType);
	}
	
	
}
