/*
 * Lets the user pick several contacts from the local contact store and passes the checked ones on,
 * either as a broadcast limited to this package or by opening ShareDialogActivity. onCreate keeps
 * the starting intent's extras in bundle. Confirm then reads the type from it, adds the picked
 * list and forwards it.
 */
package com.privovel.app.activity;

import android.content.Intent;
import android.os.Bundle;

import com.privovel.app.activity.tool.MulSelectActivity;
import com.privovel.app.interfaces.IContactDataRefreshListener;
import com.privovel.app.model.ContactBaseBean;
import com.privovel.app.model.help.ContactDBHelper;
import com.privovel.app.util.AccountUtil;

import java.util.ArrayList;
import java.util.List;

public class MulSelectConversationActivity extends MulSelectActivity {
	/**
	 * Extras of the starting intent; null until onCreate runs, and Confirm reuses it as the
	 * outgoing extras.
	 */
	Bundle bundle;
	@Override
	protected void Return() {
		this.finish();
	}

	@Override
	protected void Confirm(List<ContactBaseBean> listReturn) {
		String type = bundle.getString("type");
		ArrayList<ContactBaseBean> listSelect = new ArrayList<ContactBaseBean>();
		for (ContactBaseBean contactSampleBean : listReturn) {
			if (contactSampleBean.isChecked()) {
				ContactBaseBean csb = contactSampleBean;
				listSelect.add(csb);
			}
		}
		// The checked contacts go under "Numbers", alongside every extra the activity was started
		// with.
		bundle.putSerializable("Numbers",listSelect);
		if("transmit".equals(type)){
			// For type "transmit" the result is broadcast with an empty etContent, limited by
			// setPackage to this app's receivers; any other type, or none, opens
			// ShareDialogActivity.
			Intent it = new Intent("com.privovel.apptestshare_resuinitlt");
			it.putExtras(bundle);
			it.putExtra("etContent", "");
			it.setPackage(getPackageName());
			sendBroadcast(it);
		}else{
			Intent it = new Intent(this, ShareDialogActivity.class);
			it.putExtras(bundle);
			startActivity(it);
		}
		this.finish();
	}

	@Override
	protected List<ContactBaseBean> getList() {
		// Contacts of type "USER" for the signed-in user's number.
		List<ContactBaseBean> list = ContactDBHelper.getInstance().getContacts(AccountUtil.getUser().getNumber(),"USER");
		return list;
	}

	@Override
	protected void refreshCache() {
		// Refreshes the contact store in the background and reports the outcome to the base class
		// through onFail or onSuccess.
		ContactDBHelper.getInstance().asynRefreshContacts(AccountUtil.getUser().getNumber(),new IContactDataRefreshListener() {
			@Override
			public void refreshFaile(Throwable t, String strMsg) {
				onFail();
			}
			@Override
			public void refreshSuccess() {
				getList();
				onSuccess();
			}
		});
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		bundle=this.getIntent().getExtras();
	}
}
