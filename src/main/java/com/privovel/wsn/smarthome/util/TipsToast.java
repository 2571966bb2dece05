/*
 * A Toast whose view is a plain TextView created in makeText, so setText can change the message of
 * a toast that is already showing.
 */
package com.privovel.wsn.smarthome.util;

import android.content.Context;
import android.widget.TextView;
import android.widget.Toast;

/**
 * 可更新文字的提示：同一个提示显示期间可以换文字
 */
public class TipsToast extends Toast {

	private TextView textView;

	public TipsToast(Context context) {
		super(context);
	}

	public static TipsToast makeText(Context context, CharSequence text, int duration) {
		TipsToast toast = new TipsToast(context);
		toast.textView = new TextView(context);
		toast.textView.setText(text);
		toast.setView(toast.textView);
		toast.setDuration(duration);
		return toast;
	}

	@Override
	public void setText(CharSequence s) {
		// Needs a toast made by makeText; one built with the public constructor has no textView
		// and throws here.
		textView.setText(s);
	}
}
