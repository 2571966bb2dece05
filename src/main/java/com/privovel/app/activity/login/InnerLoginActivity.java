/*
 * Login screen reached with shared content from other apps. A non-guest is forwarded to
 * SystemShareActivity straight away. A guest logs in through the inherited LoginActivity flow,
 * where message 1 on MyHandler saves the account and then forwards the same share data.
 */
package com.privovel.app.activity.login;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.privovel.app.activity.SystemShareActivity;
import com.privovel.app.util.AccountUtil;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class InnerLoginActivity extends LoginActivity {
	MyHandler myHandler = new MyHandler(this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		if (!AccountUtil.isGuest()) {
			ToShare();
		}
		// Assigned before super.onCreate, so any code in the parent's onCreate already sees this
		// handler.
		super.myHandler = myHandler;
		super.onCreate(savedInstanceState);

	}

	/** This screen is the login panel itself: a guest logs in here, and its handler goes on to the share. */
	@Override
	void showLoginPanel() {
	}

	/**
	 * Static with a weak reference, so queued messages do not keep a finished activity in memory.
	 */
	static class MyHandler extends Handler {

		WeakReference<InnerLoginActivity> activity;

		public MyHandler(InnerLoginActivity activity) {
			this.activity = new WeakReference<InnerLoginActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			InnerLoginActivity innerActivity = activity.get();
			if (innerActivity != null) {
				switch (msg.what) {
				case 1:
					// Only a non-null result from getStr sets status 10, saves the account and
					// continues to the share.
					if (innerActivity.getStr() != null) {
						innerActivity.setUserStatus(10);
						AccountUtil.saveAccount(innerActivity,
								innerActivity.getStr());
						innerActivity.ToShare();
					}
				}
			}
		}
	};

	private void ToShare() {
		Intent it = new Intent(this, SystemShareActivity.class);
		Intent intent = getIntent();
		String action = intent.getAction();
		String type = intent.getType();
		it.putExtra("action", action);
		it.putExtra("type", type);
		it.putExtra("sharedText", intent.getStringExtra(Intent.EXTRA_TEXT));
		it.putExtra("sharedTitle", intent.getStringExtra(Intent.EXTRA_TITLE));
		it.putExtra("sharedSubject",
				intent.getStringExtra(Intent.EXTRA_SUBJECT));
		// Image shares copy their stream extras: multiple images go under "imgs" and a single one
		// under "img". Other types carry only the text, title and subject extras.
		if (type.startsWith("image/")
				&& Intent.ACTION_SEND_MULTIPLE.equals(action)) {
			ArrayList<Uri> imageUris = intent
					.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
			it.putParcelableArrayListExtra("imgs", imageUris);
		} else if (type.startsWith("image/")
				&& Intent.ACTION_SEND.equals(action)) {
			Uri imageUri = intent.getParcelableExtra(Intent.EXTRA_STREAM);
			it.putExtra("img", imageUri);
		}
		startActivity(it);
		// Finishing removes this screen, so going back from the share does not return to login.
		finish();
	}
}
