/*
 * A LinearLayout that keeps an inflated loading header as its first child, hidden until
 * ShowLoading is called.
 */
package com.privovel.app.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.privovel.app.R;

public class LoadMoreLayout extends LinearLayout{
	
	private View mTopView;
	public LoadMoreLayout(Context context) {
		super(context);
		initTop(context);
	}
	public LoadMoreLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		initTop(context);
	}
	
	
	private LinearLayout mLayLoad;
	private Button mLoadAgain;
	public void HideLoading(){
		mTopView.setVisibility(View.GONE);
	}
	private void initTop(Context mContext){
		if(!isInEditMode()){
			// Outside the layout editor the header is inflated, hidden and inserted at index 0,
			// ahead of any views added later.
			mTopView = LayoutInflater.from(mContext).inflate(R.layout.lay_load_more, null);
			mLayLoad=(LinearLayout) mTopView.findViewById(R.id.lineay_layout_loading);
			mLoadAgain=(Button)mTopView.findViewById(R.id.btnLoadAgain);
			mTopView.setVisibility(View.GONE);
			super.addView(mTopView, 0);
		}
	}
	public void removeAllViewsNoLoad()
	{
		// The header is put back after clearing, so ShowLoading and HideLoading keep working on a
		// cleared layout.
		super.removeAllViews();
		super.addView(mTopView, 0);
		HideLoading();
	}
	public void ShowLoading(){
		mTopView.setVisibility(View.VISIBLE);
		// The retry button is hidden and the loading row is shown.
		mLoadAgain.setVisibility(View.GONE);
		mLayLoad.setVisibility(View.VISIBLE);
	}
}
