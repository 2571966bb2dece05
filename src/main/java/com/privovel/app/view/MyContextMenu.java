/*
 * A dialog-based menu with a colored title and a list of text rows. Each addMenu call adds a row;
 * tapping it cancels the dialog and sends a message to the supplied Handler. The message's what is
 * the row's handlerIndex and its arg1 is the stored position, so one handler can tell which action
 * was chosen and for which item.
 */
package com.privovel.app.view;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.privovel.app.R;
import com.privovel.app.util.AccountUtil;
import com.privovel.app.util.DensityUtil;

public class MyContextMenu {

	private Dialog dg;
	private View v;
	private TextView tvTitle;
	private LinearLayout layContainer;
	private Handler mHandler;
	private Context mContent;
	/**
	 * With the two-argument constructor this stays 0, so arg1 is 0 in every message.
	 */
	private int position;
	
	public MyContextMenu(Context context,Handler handler){
		mContent=context;
		mHandler=handler;
		dg = new Dialog(context, R.style.dialog);
		v = LayoutInflater.from(context).inflate(
				R.layout.layout_mycontextmenu, null);
		
		layContainer = (LinearLayout) v.findViewById(R.id.layContainer);
		tvTitle = (TextView) v.findViewById(R.id.tvTitle);
		// The title background follows the current user's menu color, read once when the menu is
		// built.
		tvTitle.setBackgroundColor(AccountUtil.getUser().getMenuColorBG());
		layContainer.setBackgroundColor(context.getResources().getColor(
				android.R.color.white));
		dg.setCanceledOnTouchOutside(true);
		dg.setCancelable(true);
	}
	
	public MyContextMenu(Context context,Handler handler,int position){
		mContent=context;
		mHandler=handler;
		this.position=position;
		dg = new Dialog(context, R.style.dialog);
		v = LayoutInflater.from(context).inflate(
				R.layout.layout_mycontextmenu, null);
		
		layContainer = (LinearLayout) v.findViewById(R.id.layContainer);
		tvTitle = (TextView) v.findViewById(R.id.tvTitle);
		tvTitle.setBackgroundColor(AccountUtil.getUser().getMenuColorBG());
		layContainer.setBackgroundColor(context.getResources().getColor(
				android.R.color.white));
		dg.setCanceledOnTouchOutside(true);
		dg.setCancelable(true);
	}
	
	public void addMenu(String tvText,final int handlerIndex){
		TextView tvItem = new TextView(mContent);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		tvItem.setLayoutParams(lp);
		tvItem.setText(tvText);
		Resources r = mContent.getResources();
		tvItem.setTextColor(r.getColor(R.color.B_black_85));
		tvItem.setTextSize(17);
		int padding = DensityUtil.dip2px(r, 8);
		tvItem.setPadding(padding, padding, padding, padding);
		tvItem.setGravity(Gravity.CENTER_VERTICAL);
		tvItem.setLayoutParams(lp);
		tvItem.setBackgroundResource(R.drawable.item_selected);
		layContainer.addView(tvItem);
		
		tvItem.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The dialog is cancelled before the message is sent, so the handler runs with the
				// menu already dismissed.
				dg.cancel();
				// obtainMessage sets what to the row's index, and arg1 then carries the position
				// given at construction.
				Message msg=mHandler.obtainMessage(handlerIndex);
				msg.arg1=position;
				mHandler.sendMessage(msg);
			}
		});
	}

	public String getTitle() {
		return (String) tvTitle.getText();
	}

	public void setTitle(String title) {
		tvTitle.setText(title);
	}
	
	public void setCancelable(boolean b){
		dg.setCancelable(b);
	}
	
	public void setCanceledOnTouchOutside(boolean b){
		dg.setCanceledOnTouchOutside(b);
	}
	
	public void Show(){
		// The content view is attached only here, and rows added through addMenu go into that same
		// view tree.
		dg.setContentView(v);
		dg.show();
	}
	
}
