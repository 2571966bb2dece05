/*
 * Entry screen for finding new contacts. It offers three routes: a keyword search, the phone's
 * address book and nearby users, each opening its own activity.
 */
package com.privovel.app.activity.contact;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.privovel.app.R;
import com.privovel.app.activity.BasicFinalActivity;
import com.privovel.app.util.CustomMenuUtil;
import com.privovel.app.util.Utils;
import com.privovel.app.view.Dashboard_close;
import com.privovel.app.view.dialog.DialogView;

import net.tsz.afinal.annotation.view.ViewInject;

/**
 * 添加新联系人界面
 */
public class AddNewContacterActivity extends BasicFinalActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_contact_add);

		new Dashboard_close(this);

		String jsonParam ="CUSTOMTOPBAR{buttons:[{img:'glyphicons_224_chevron_left',title:'添加新好友',action:'openFun',param:'finish',type:'normal',algin:'left',enable:true}]}";  
        CustomMenuUtil.initCustomMenuBar(this, null, jsonParam);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@ViewInject(id = R.id.request_line)
	View requestLine;
	@ViewInject(id = R.id.search_text)
	EditText searchEdit;

	/**
	 * 搜索
	 */
	public void SearchOnClick(View v) {
		// The key is trimmed, so input made only of spaces counts as empty and shows the toast
		// instead of searching.
		String key = searchEdit.getText().toString().trim();
		if (key.length() == 0) {
			DialogView.toastShow(this, "搜索内容不能为空！");
		} else {
			// The soft keyboard is closed before the results screen opens.
			Utils.closeKeyboard(this, searchEdit);
			Intent i = new Intent(this, SearchContacterResultActivity.class);
			// The results activity receives the search text under the extra "Key".
			i.putExtra("Key", key);
			startActivity(i);
		}
	}

	/**
	 * 手机通讯录
	 */
	public void PhoneContactOnClick(View v) {
		Intent i = new Intent(this, PhoneUserListActivity.class);
		startActivity(i);
	}

	public void LocationCotactOnClick(View v) {
		Intent i = new Intent(this, NearUserActivity.class);
		startActivity(i);
	}
}
