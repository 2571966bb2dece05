/*
 * A loading dialog that back press and outside touches cannot close, showing one line of text that
 * defaults to the msg_load_ing string. The text is kept in message so it can be given before
 * onCreate, and setText updates both the field and the view.
 */
package com.privovel.wsn.smarthome.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.TextView;

import com.privovel.app.R;

/**
 * 通用场景运行对话框
 *
 */
public class SceneRunDialog extends AlertDialog {

	private String message = null;
	private TextView loadMessageTextView;

	public SceneRunDialog(Context context) {
		super(context);
		setCancelable(false);
		setCanceledOnTouchOutside(false);
		message = getContext().getResources().getString(R.string.msg_load_ing);
	}

	public SceneRunDialog(Context context, int theme, String message) {
		super(context, theme);
		this.message = message;
		setCancelable(false);
		setCanceledOnTouchOutside(false);
	}

	public SceneRunDialog(Context context, String msg) {
		super(context);
		this.message = msg;
		setCancelable(false);
		setCanceledOnTouchOutside(false);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.scene_run_dialog);
		loadMessageTextView = (TextView) findViewById(R.id.load_message_text);
		loadMessageTextView.setText(message);
	}

	/**
	 * Writes to the view directly, so it must be called only after onCreate has run; before then
	 * loadMessageTextView is still null.
	 */
	public void setText(String msg) {
		this.message = msg;
		loadMessageTextView.setText(message);
	}

	public void setText(int resId) {
		setText(getContext().getResources().getString(resId));
	}
}
