/*
 * Shows the pending update from AppUpdateUtil.getInfo() and handles it in two passes. The first
 * tap starts UpdateVersionService to download. When the activity is opened again with a
 * "downloadFilePath" extra, the same button opens the package installer. onNewIntent refreshes the
 * screen, so an instance already running is updated in place. When forceUpdate is above the
 * installed version code, the screen stays open after update, and cancel or back exits the app.
 */
package com.privovel.app.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.privovel.app.PrivovelApp;
import com.privovel.app.R;
import com.privovel.app.model.AppUpdataInfo;
import com.privovel.app.service.UpdateVersionService;
import com.privovel.app.util.AppUpdateUtil;
import com.privovel.app.util.SystemUtil;

import java.io.File;

import net.tsz.afinal.annotation.view.ViewInject;

/**
 * 新版本提示：立即更新（后台下载，通知栏显示进度）或稍后；
 * 低于最低可用版本（forceUpdate）时不能跳过。下载完成后带 downloadFilePath 打开时安装。
 */
public class UpdateVersionActivity extends BasicFinalActivity {

	@ViewInject(id = R.id.update_version_title)
	TextView update_version_title;

	@ViewInject(id = R.id.update_version_info)
	TextView update_version_info;

	@ViewInject(id = R.id.update_version_ok, click = "update")
	Button update_version_ok;

	@ViewInject(id = R.id.update_version_cancel, click = "cancel")
	Button update_version_cancel;

	/**
	 * Null until the path of a finished download arrives; it decides both the button label and
	 * what update does.
	 */
	String downloadFilePath;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_update_version);
		showInfo(getIntent());
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// setIntent keeps getIntent in step with the newest intent.
		setIntent(intent);
		showInfo(intent);
	}

	private void showInfo(Intent intent) {
		downloadFilePath = intent.getStringExtra("downloadFilePath");
		AppUpdataInfo info = AppUpdateUtil.getInfo();
		update_version_title.setText("发现新版本 " + (info.getVersionName() == null ? "" : info.getVersionName()));
		update_version_info.setText(info.getDescription() == null ? "" : info.getDescription());
		update_version_ok.setText(downloadFilePath == null ? "立即更新" : "点击安装");
	}

	/**
	 * Parses forceUpdate as an integer and compares it with the installed version code: 5 against
	 * an installed 4 means forced. A missing or non-numeric value counts as not forced.
	 */
	private boolean isForce() {
		try {
			return Integer.parseInt(AppUpdateUtil.getInfo().getForceUpdate()) > PrivovelApp.getInstance().getVersionCode();
		} catch (Exception e) {
			return false;
		}
	}

	public void update(View v) {
		if (downloadFilePath != null) {
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.setDataAndType(Uri.fromFile(new File(downloadFilePath)), "application/vnd.android.package-archive");
			startActivity(intent);
		} else {
			// The download runs in the service, so this activity may finish while it goes on.
			startService(new Intent(this, UpdateVersionService.class));
		}
		// In a forced update the screen stays open after either install or download starts.
		if (!isForce()) {
			finish();
		}
	}

	public void cancel(View v) {
		if (isForce()) {
			SystemUtil.exit_app(this);
		}
		finish();
	}

	@Override
	public void onBackPressed() {
		// Back behaves like the cancel button, so it too exits the app in a forced update.
		cancel(null);
	}
}
