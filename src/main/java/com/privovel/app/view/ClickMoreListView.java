/*
 * A ListView with a "load more" footer that is inflated once at construction. ShowClick attaches
 * the footer with its hint text showing, ShowLoading swaps the hint for the progress view, and
 * HideFootView detaches the footer.
 */
package com.privovel.app.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.privovel.app.R;

public class ClickMoreListView extends ListView{
	public View mFootView;
	private View mLoadMoreView;
	private TextView mLoadMoreTextView;
	
	public ClickMoreListView(Context context) {
		super(context);
		initDragListView(context);
	}
	
	public ClickMoreListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initDragListView(context);
    }
	
	public void HideFootView() {
        try {
            // Any exception thrown by the removal is ignored, so this call has no visible effect
            // when the footer is not attached.
            removeFooterView(mFootView);
        } catch (Exception e) {
        }
    }
	
	public void initDragListView(Context context) {
        initLoadMoreView(context);
    }
	
	private void initLoadMoreView(Context context) {
        // The footer is inflated with a null parent, so it gets its layout params when the list
        // adds it.
        mFootView = LayoutInflater.from(context).inflate(
                R.layout.xlistview_footer, null);
        mLoadMoreView = (LinearLayout) mFootView.findViewById(R.id.xlistview_footer_progressbar);
        mLoadMoreTextView = (TextView) mFootView.findViewById(R.id.xlistview_footer_hint_textview);
    }
	
	 public void ShowClick() {
		 // ShowLoading does not attach the footer, so it only shows anything after this method has
		 // run.
		 addFooterView(mFootView);
            mLoadMoreTextView.setVisibility(View.VISIBLE);
            mLoadMoreView.setVisibility(View.GONE);
	 }

	    public void ShowLoading() {
            mLoadMoreTextView.setVisibility(View.GONE);
            mLoadMoreView.setVisibility(View.VISIBLE);
    }

}
