/*
 * Contact picker screen built on the multi-select base: it lists the current account's USER
 * contacts and returns the user ids of the checked ones, together with every extra it was started
 * with, as an OK result.
 */
package com.privovel.app.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.privovel.app.activity.tool.MulSelectActivity;
import com.privovel.app.model.ContactBaseBean;
import com.privovel.app.model.help.ContactDBHelper;
import com.privovel.app.util.AccountUtil;

import java.util.List;

/**
 * 内容转发选择
 *
 */
public class CollectShareSelectConversationActivity extends MulSelectActivity {

	private Bundle bundle;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Kept so Confirm can pass the caller's extras back unchanged.
		bundle = this.getIntent().getExtras();
	}

	
	protected List<ContactBaseBean> getList() {
		
		List<ContactBaseBean> list = ContactDBHelper.getInstance().getContacts(AccountUtil.getUser().getNumber(),
					"USER");
		return list;
	}


	@Override
	protected void Confirm(List<ContactBaseBean> listReturn) {

		Intent intent = new Intent();
		// Ids are joined with a trailing comma, so checked contacts a and b give a,b, and no
		// checked contact gives an empty string.
		StringBuffer sb = new StringBuffer();
		for (ContactBaseBean cb : listReturn) {
			if (cb.isChecked()) {
				sb.append(cb.getUserId()).append(",");
			}
		}
		intent.putExtras(bundle);
		intent.putExtra("userNumbers",sb.toString());
		CollectShareSelectConversationActivity.this.setResult(Activity.RESULT_OK, intent);
		CollectShareSelectConversationActivity.this.finish();
	}

	/**
	 * Closes without setting a result.
	 */
	protected void Return() {
		this.finish();
	}

}
