/*
 * Shows a forced-logout message taken from the "txt" extra and, on the button, returns to the
 * login entry screen. The button reaches reLogin through the ViewInject click value, so renaming
 * the method means changing that value too.
 */
package com.privovel.app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.privovel.app.R;
import com.privovel.app.activity.login.AppFirstActivity;

import net.tsz.afinal.annotation.view.ViewInject;

/**
 * 账号被迫下线的提示（extra txt），确定后重新进入登录
 */
public class QuitInfoActivity extends BasicFinalActivity {

	@ViewInject(id = R.id.quitInfo_txt)
	TextView quitInfo_txt;

	@ViewInject(id = R.id.quitInfo_btn, click = "reLogin")
	Button quitInfo_btn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_quit_info);
		String txt = getIntent().getStringExtra("txt");
		// Without the extra, the text set in the layout stays.
		if (txt != null) {
			quitInfo_txt.setText(txt);
		}
	}

	public void reLogin(View v) {
		Intent intent = new Intent(this, AppFirstActivity.class);
		// CLEAR_TOP with NEW_TASK starts the login screen fresh, clearing any activities above an
		// existing instance; this screen then finishes itself.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);
		finish();
	}
}
