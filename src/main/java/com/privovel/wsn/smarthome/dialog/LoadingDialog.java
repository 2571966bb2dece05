/*
 * Lays out a centered vertical column in code, the spinner above the message.
 */
package com.privovel.wsn.smarthome.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * 加载中对话框：转圈加提示文字
 */
public class LoadingDialog extends Dialog {

	public LoadingDialog(Context context, String message) {
		super(context);
		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setGravity(Gravity.CENTER);
		// Converts 16 dp to pixels: at density 2.0 this is 32 px, and the cast drops any fraction.
		int padding = (int) (16 * context.getResources().getDisplayMetrics().density);
		layout.setPadding(padding, padding, padding, padding);
		layout.addView(new ProgressBar(context));
		TextView text = new TextView(context);
		text.setText(message);
		layout.addView(text);
		setContentView(layout);
		// Outside taps no longer dismiss it; the back key still can, since cancelable keeps its
		// default.
		setCanceledOnTouchOutside(false);
	}
}
