/*
 * Each time the screen resumes, if CIMPushManager reports that its state is destroyed, the app
 * returns to TableMainActivity, clears the activities above it, and closes this screen.
 */
package com.privovel.wsn.smarthome.ui;

import android.content.Intent;

import com.galvanix.cim.client.android.CIMPushManager;
import com.privovel.app.activity.TableMainActivity;

/**
 * 家居Http请求基类
 * 
 */
public class HomeHttpBaseActivity extends HttpBaseActivity {

	@Override
	protected void onResume() {
		super.onResume();
		// 是否退出
		if (CIMPushManager.isDestoryed(HomeHttpBaseActivity.this)) {
			Intent intent = new Intent(HomeHttpBaseActivity.this, TableMainActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			finish();
		}
	}

}
