/*
 * A ListView that reports each over-scroll to a listener with the clampedY flag. That flag is set
 * when the vertical scroll hits either end of its range, so the listener can receive true at the
 * top as well as at the bottom.
 */
package com.privovel.app.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.ListView;

public class ListViewListenBorder extends ListView{
	
	public interface OnScrollToBottomListener {
		public void onScrollBottomListener(boolean isBottom);
	}
	
	private OnScrollToBottomListener onScrollToBottom;
	
	
	public ListViewListenBorder(Context context) {
		super(context);
	}
	
	public ListViewListenBorder(Context context, AttributeSet attrs) {
        super(context, attrs);
    }	
	
	@Override
	protected void onOverScrolled(int scrollX, int scrollY, boolean clampedX, boolean clampedY) {
		Log.i("aaa", getScrollY()+getHeight()+"--"+computeVerticalScrollRange());
		if(getScrollY()+getHeight()>=computeVerticalScrollRange()){}
		// The listener is called on every over-scroll, including ones where the flag is false.
		if(onScrollToBottom!=null){
			onScrollToBottom.onScrollBottomListener(clampedY);
		}
		super.onOverScrolled(scrollX, scrollY, clampedX, clampedY);
	}
	
	public void setOnScrollToBottomLintener(OnScrollToBottomListener listener) {
        onScrollToBottom = listener;
    }

}
