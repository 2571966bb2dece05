/*
 * When a subclass screen resumes and CIMPushManager.isDestoryed reports true, it starts
 * TableMainActivity with CLEAR_TOP and finishes itself.
 */
package com.privovel.wsn.smarthome.ui;

import android.content.Intent;

import com.galvanix.cim.client.android.CIMPushManager;
import com.privovel.app.activity.TableMainActivity;

public class HomeBaseActivity extends BaseActivity {
	
	@Override
	protected void onResume() {
		super.onResume();
		if(CIMPushManager.isDestoryed(this)){
			Intent intent_main = new Intent(this, TableMainActivity.class);
			intent_main.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent_main);
			finish();
		}
	}
}
