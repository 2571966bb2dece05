/*
 * Hosts an InputArea in the container view and passes it the face-keyboard key events, activity
 * results, back presses and destruction. InputArea reports back through PostCallBack. postSuccess
 * returns the posted JSON as a string, together with the callback and resultCode extras copied
 * from the launching intent. postCancel closes the page, asking first when askQuit is set.
 */
package com.privovel.app.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.privovel.app.R;
import com.privovel.app.interfaces.IFaceListener;
import com.privovel.app.interfaces.OnDialogClickListener;
import com.privovel.app.view.InputArea;
import com.privovel.app.view.dialog.DialogView;

import org.json.JSONObject;

/**
 * 网页 ADD_MESSAGE / EDIT_MESSAGE 打开的输入页（文字、表情、图片由 InputArea 处理），
 * 发送成功后返回 json、callback、resultCode
 */
public class AddMessageActivity2 extends BasicFinalActivity implements InputArea.PostCallBack, IFaceListener {
	private InputArea inputArea;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_message2);
		String title = getIntent().getStringExtra("title");
		((TextView) findViewById(R.id.add_message_title)).setText(title == null ? "" : title);
		inputArea = new InputArea(this, (ViewGroup) findViewById(R.id.add_message_container), this);
	}

	@Override
	public void postSuccess(JSONObject json) {
		Intent it = new Intent();
		it.putExtra("json", json.toString());
		// Echoed unchanged so the caller can match the result to the request that opened this
		// page.
		it.putExtra("callback", getIntent().getStringExtra("callback"));
		it.putExtra("resultCode", getIntent().getStringExtra("resultCode"));
		setResult(RESULT_OK, it);
		finish();
	}

	@Override
	public void postCancel(boolean askQuit) {
		if (!askQuit) {
			// Finishing without setResult gives the caller RESULT_CANCELED and no data.
			finish();
			return;
		}
		DialogView.confirm(this, null, "放弃已输入的内容?", "放弃", "取消", new OnDialogClickListener() {
			@Override
			public void onConfirmClick(Dialog dg, View v, String editStr) {
				super.onConfirmClick(dg, v, editStr);
				finish();
			}
		}).show();
	}

	@Override
	public void keyClickedIndex(int index) {
		inputArea.keyClickedIndex(index);
	}

	@Override
	public void keyCurrentPage(int page) {
		inputArea.keyCurrentPage(page);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		inputArea.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onBackPressed() {
		// Does not call super, so back never closes the page by itself; InputArea decides.
		inputArea.onBackPressed();
	}

	@Override
	protected void onDestroy() {
		// InputArea is released before the activity's own teardown.
		inputArea.onDestroy();
		super.onDestroy();
	}
}
