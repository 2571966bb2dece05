/*
 * A ScrollView that turns a clamped vertical over-scroll into a bottom or top callback.
 */
package com.privovel.app.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

public class ScrollViewListenerBorder extends ScrollView{
	
	public ScrollViewListenerBorder(Context context) {
		super(context);
	}
	public ScrollViewListenerBorder(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
	
	public interface OnMyScrollListener{
		public void onScrollBottom();
		public void onScrollTop();
	}
	
	private OnMyScrollListener onMyScrollListener;
	
	@Override
	protected void onOverScrolled(int scrollX, int scrollY, boolean clampedX, boolean clampedY) {
		
		if(onMyScrollListener!=null){
			if(clampedY){
				// The view is at the bottom when the visible bottom edge reaches the scroll range.
				// Any other clamped over-scroll is reported as the top, and an over-scroll that is
				// not clamped reports nothing.
				if(getScrollY()+getHeight()>=computeVerticalScrollRange()){
					onMyScrollListener.onScrollBottom();
				}else{
					onMyScrollListener.onScrollTop();
				}
			}
		}
		super.onOverScrolled(scrollX, scrollY, clampedX, clampedY);
	}
	
	public void setOnMyScrollListener(OnMyScrollListener listener) {
		onMyScrollListener = listener;
    }
	
}
