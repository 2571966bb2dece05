/*
 * Shows a dialog in the app's dialog style with the given message; tapping outside it does not
 * close it.
 */
package com.privovel.gitompay.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.TextView;

import com.privovel.app.R;

/**
 * 等待对话框（转圈加提示文字）
 */
public class LoadingDialog extends Dialog {
	private String message;

	public LoadingDialog(Context context, String message) {
		super(context, R.style.dialog);
		this.message = message;
		setCanceledOnTouchOutside(false);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The text view exists only after setContentView, so the message is set here rather than
		// in the constructor.
		setContentView(R.layout.i6_dialog_pay_loading);
		((TextView) findViewById(R.id.pay_loading_msg)).setText(message);
	}
}
